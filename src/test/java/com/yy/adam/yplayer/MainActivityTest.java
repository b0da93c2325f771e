/*
 * Robolectric tests of the main screen. The splash starts MainActivity, which shows a three-page
 * pager, a drawer with four menu items and a search button. The drawer's exit item stops playback
 * and closes the floating window. A MainActivity recreated while a song plays shows that song in
 * its new bar player. Back only moves the task to the back. Each test builds its activities
 * through Robolectric's controller and runs the main looper by hand, because posted work,
 * including the playback start, runs only when the test idles the looper.
 */
package com.yy.adam.yplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.floatview.FloatWindowManager;
import com.yy.adam.yplayer.search.SearchActivity;
import com.yy.adam.yplayer.util.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void splashOpensMainWithThreePagesDrawerAndSearch() {
        // During setup SplashActivity starts MainActivity and finishes itself; the intent it
        // started is reused below so MainActivity is launched exactly as the splash asked.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        main.findViewById(R.id.id_drawer_btn).performClick();
        DrawerLayout drawer = main.findViewById(R.id.id_drawer);
        // Twenty frames of 50 ms step one second of looper time, calling computeScroll each frame
        // so the drawer's slide can finish before isDrawerOpen is checked.
        for (int frame = 0; frame < 20; frame++) {
            // Nothing draws under Robolectric, so the drawer's slide is stepped as drawing would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        assertEquals(4, nav.getMenu().size());

        main.findViewById(R.id.id_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerExitFinishesAndClosesTheFloatingWindow() {
        // Playing needs the overlay permission; without it the app asks for the settings screen
        // instead of playing, as PlayTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHelper.INSTANCE.playMusic(main, song("kd8Fh2LmQw1"));
        // playMusic posts work to the main looper, so isPlaying is only true after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayerManager.isPlaying());

        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        // performIdentifierAction runs the drawer item's handler directly, without opening the
        // drawer first.
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(FloatWindowManager.getInstance().isClosed());
        assertFalse(MusicPlayerManager.isPlaying());
    }

    @Test
    public void createdAgainWhilePlayingTheNewBarShowsTheSong() {
        ShadowSettings.setCanDrawOverlays(true);
        // The controller is kept so recreate() can destroy and rebuild the activity while the
        // player keeps playing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHelper.INSTANCE.playMusic(controller.get(), song("kd8Fh2LmQw1"));
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment bar = controller.get().getSupportFragmentManager().findFragmentById(R.id.id_bar_player);
        // song() gives each song its id as title, so the id is also the title the new bar must
        // show.
        assertEquals("kd8Fh2LmQw1", text(bar.getView(), R.id.id_title));
    }

    @Test
    public void backMovesTaskToBackAndDrawerSettingOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back does not finish the activity; it only sends the task to the back, so isFinishing
        // stays false.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        NavigationView nav = main.findViewById(R.id.id_left_drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
