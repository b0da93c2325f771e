/*
 * Checks the sleep timer, both from the drawer item in MainActivity and through
 * SleepTimerReceiver. Choosing a row of the timer dialog schedules or cancels one AlarmManager
 * alarm aimed at the receiver and saves the checkbox as the play-last-one-to-end flag. When the
 * alarm fires, the receiver either stops playback at once or marks the current song as the last
 * one. openTimerAndClick() needs main to be set before it runs.
 */
package com.yy.adam.yplayer.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.MainActivity;
import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.player.floatview.FloatWindowManager;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepTimerTest extends AppTestCase {

    private MainActivity main;

    /** Picks the drawer's sleep item and clicks row `row` of the dialog it shows. */
    @SuppressWarnings("unchecked")
    private Dialog openTimerAndClick(int row, boolean checkBox) {
        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_sleep, 0);
        // The sleep item shows a dialog with a checkbox and a list of seven rows. Row 0 cancels,
        // row 2 means 20 minutes and row 6 opens a time picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.id_checkbox)).setChecked(checkBox);
        RecyclerView list = dialog.findViewById(R.id.id_recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        // bindRow creates the row view, then its id_root is clicked, and running the looper lets
        // the dialog close.
        bindRow(list, row).findViewById(R.id.id_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Expects exactly one scheduled alarm, aimed at SleepTimerReceiver, set to fire within five
     * seconds of now plus delay.
     */
    private static void assertAlarmIn(long delay) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(SleepTimerReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Math.abs(System.currentTimeMillis() + delay - alarm.triggerAtTime) < 5000);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void drawerItemSetsAndCancelsTheTimerOnlyWhilePlaying() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        // Before anything is playing, the sleep item only shows a toast and opens no dialog.
        nav.getMenu().performIdentifierAction(R.id.nav_sleep, 0);
        assertEquals(main.getString(R.string.please_set_timer_when_playing),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The overlay permission is granted before playMusic is called, and the player must then
        // report playing.
        ShadowSettings.setCanDrawOverlays(true);
        AppHelper.INSTANCE.playMusic(main, song("kd8Fh2LmQw1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayerManager.isPlaying());

        // 20 minutes, with the box ticked: the box is saved when the row closes the dialog.
        openTimerAndClick(2, true);
        assertAlarmIn(20 * 60 * 1000L);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Succeed. Will stop play"));
        assertTrue(AppSettings.instance.getPlayLastOneToEnd());
        AppSettings.instance.init();
        // The flag survives a reload from preferences.
        assertTrue(AppSettings.instance.getPlayLastOneToEnd());

        // Row 0 removes the alarm, shows the cancel toast and clears the flag, because the box is
        // unchecked.
        openTimerAndClick(0, false);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Sleep Timer Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.instance.getPlayLastOneToEnd());

        // The custom row opens a time picker; the picked hours and minutes are the delay.
        openTimerAndClick(6, false);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 1 hour 30 minutes gives a delay of 90 × 60 × 1000 = 5,400,000 ms.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAlarmIn(90 * 60 * 1000L);
        assertEquals("Succeed. Will stop play 1 hour 30 minutes later",
                ShadowToast.getTextOfLatestToast());

        // The alarm going off closes playback.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerManager.isPlaying());
        // Firing the alarm stops the player and closes the floating window.
        assertTrue(FloatWindowManager.getInstance().isClosed());
    }

    @Test
    public void receiverLetsTheLastSongEndWhenAsked() throws Exception {
        // Setting the static flag false first shows that the receiver is what turns it on.
        AppSettings.closeAfterCurrentMusic = false;
        MusicPlayerManager.INSTANCE.playMusic(song("kd8Fh2LmQw1"));
        MusicPlayerManager.INSTANCE.loadCurrentVideo();
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings.instance.setPlayLastOneToEnd(true);

        // The receiver is called directly with a null intent. Because play-last-one-to-end is set,
        // playback goes on and closeAfterCurrentMusic is raised.
        new SleepTimerReceiver().onReceive(RuntimeEnvironment.getApplication(), null);
        assertTrue(MusicPlayerManager.isPlaying());
        assertTrue(AppSettings.closeAfterCurrentMusic);

        // When that song ends, playback closes instead of going on to the next one.
        playerListener().onStateChange(0);
        assertFalse(MusicPlayerManager.isPlaying());
        assertTrue(FloatWindowManager.getInstance().isClosed());
        // After closing, the flag is cleared again.
        assertFalse(AppSettings.closeAfterCurrentMusic);
    }
}
