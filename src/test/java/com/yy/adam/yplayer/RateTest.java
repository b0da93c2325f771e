/*
 * Tests the rate prompt. The drawer's rate item opens the store page. The rate dialog appears only
 * on a launch after the first, two seconds after a song starts, and it appears once. The shown
 * flag is stored so a later start still skips it. Time moves forward only by idling the main
 * looper for set durations, so delayed posts fire in order.
 */
package com.yy.adam.yplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTestCase {

    private static void assertOpensMarket(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is addressed by a market URI carrying this app's package id.
        assertEquals("market://details?id=com.yy.adam.yplayer", intent.getDataString());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void drawerRateOpensTheMarket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertOpensMarket(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateDialogShowsOnceTwoSecondsAfterASongStartsOnALaterLaunch() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First launch (MainApp counted it): no dialog.
        AppHelper.INSTANCE.playMusic(main, song("kd8Fh2LmQw1"));
        // Three seconds pass with no dialog, so the first launch never prompts.
        idleFor(3000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The stored launch count rises as a second start would raise it.
        AppSettings.instance.incrementRateLaunchTimes();
        AppHelper.INSTANCE.playMusic(main, song("Zp0rT7vXc3a"));
        // No dialog at 1900 ms but one at 2100 ms puts the delay between those two times, about
        // two seconds.
        idleFor(1900);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        idleFor(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppSettings.instance.getRateDialogShown());

        // The positive button opens the store page and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertOpensMarket(shadowOf(main).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        AppSettings.instance.init(); // a later start reads the stored flag
        AppHelper.INSTANCE.playMusic(main, song("Hq5nW2sYe8b"));
        idleFor(3000);
        // getShownDialogs counts every dialog shown in this test, so a size of one means no second
        // rate dialog appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
