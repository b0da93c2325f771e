/*
 * Checks that the remove-confirmation switch in SettingActivity mirrors and changes the persisted
 * AppSettings flag. Calling init() stands in for a restart, proving each toggle was saved rather
 * than only held in memory. A second activity built after the change must show the saved state.
 */
package com.yy.adam.yplayer;

import android.support.v7.widget.SwitchCompat;

import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestCase {

    @Test
    public void switchShowsAndTogglesConfirmBeforeRemoveKeptAcrossRestart() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat confirm = setting.findViewById(R.id.id_remove_music_switch);
        // The flag starts on, so the switch is checked when the screen opens.
        assertTrue(confirm.isChecked());
        confirm.performClick();
        assertFalse(AppSettings.instance.getShowDialogWhenRemoveMusic());

        AppSettings.instance.init(); // a restart reloads the settings from preferences
        assertFalse(AppSettings.instance.getShowDialogWhenRemoveMusic());
        // A newly built activity has to read the saved false and show the switch unchecked.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        confirm = setting.findViewById(R.id.id_remove_music_switch);
        assertFalse(confirm.isChecked());
        confirm.performClick();
        AppSettings.instance.init();
        assertTrue(AppSettings.instance.getShowDialogWhenRemoveMusic());

        // The back button finishes the activity.
        setting.findViewById(R.id.id_back).performClick();
        assertTrue(setting.isFinishing());
    }
}
