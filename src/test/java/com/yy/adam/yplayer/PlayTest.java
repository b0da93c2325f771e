/*
 * Tests what tapping a row of the billboard page does. Without the overlay permission, the app
 * opens the overlay settings screen and nothing plays. With it, the song plays and the playback
 * service starts. The floating window then holds the YouTube player view, the play is recorded in
 * memory and in RecentPlayDao, the bar player shows the title, and the tapped list becomes the
 * queue. With notifications off, a dialog offers the notification settings. openMain must run
 * before tapRow: the page fills its rows asynchronously, and tapRow binds a row through the page's
 * adapter because nothing is laid out.
 */
package com.yy.adam.yplayer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.yy.adam.yplayer.dao.RecentPlayDao;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.player.BarPlayerFragment;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.control.MediaPlaybackService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestCase {

    // The billboard page's first two rows (PLbillboard in stubs/server/playlists.tsv).
    public static final String FIRST = "Ob3kH9fCu6p";
    /**
     * FIRST is row 0 and SECOND is row 1, so tapping row 0 plays FIRST and moving on from it
     * reaches SECOND.
     */
    public static final String SECOND = "Wx4eP1iLs5g";

    /** Opens MainActivity and waits until the billboard page (page 0) shows its rows. */
    public static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = page.getView().findViewById(R.id.id_recycler_view);
        // More than one row is awaited so tests can tap row 1 as well as row 0.
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        return main;
    }

    /** Binds a billboard row through the page's own adapter and taps it. */
    public static void tapRow(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = page.getView().findViewById(R.id.id_recycler_view);
        // The click goes to the bound row's id_root view; the idle then runs the playback work it
        // posts.
        bindRow(list, position).findViewById(R.id.id_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenIsRequestedAndNothingPlays() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = openMain();
        tapRow(main, 0);

        Intent asked = shadowOf(main).getNextStartedActivity();
        // The request must be ACTION_MANAGE_OVERLAY_PERMISSION with data "package:" plus the
        // package name, the form that opens this app's own overlay setting.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + main.getPackageName(), asked.getDataString());
        assertFalse(MusicPlayerManager.isPlaying());
        // An empty current id and no started service show that the tap stopped before any player
        // state changed.
        assertEquals("", MusicPlayerManager.getCurrentMusicId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void tappingAHotListRowPlaysTheSongEverywhere() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain();
        tapRow(main, 0);

        assertEquals(FIRST, MusicPlayerManager.getCurrentMusicId());
        assertTrue(MusicPlayerManager.isPlaying());
        assertEquals(MediaPlaybackService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The floating window is on screen and holds the mini player.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ViewGroup stub = null;
        // Every window the WindowManager holds is searched for id_player_stub; the ternary keeps
        // the first match so later windows cannot overwrite it.
        for (View window : windows.getViews()) {
            stub = stub != null ? stub : (ViewGroup) window.findViewById(R.id.id_player_stub);
        }
        assertTrue(stub.isAttachedToWindow() && stub.getChildAt(0) instanceof YouTubePlayerView);

        // The in-memory recent list updates at once, but the database write runs off the main
        // thread, so the DAO is polled.
        assertEquals(FIRST, DataCenter.instance.getRecentlyPlayed().getFirst().getId());
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().contains(DataCenter.instance.getRecentlyPlayed().getFirst()));

        Fragment bar = main.getSupportFragmentManager().findFragmentById(R.id.id_bar_player);
        assertTrue(bar instanceof BarPlayerFragment);
        TextView title = bar.getView().findViewById(R.id.id_title);
        assertEquals(MusicPlayerManager.getTitle(), title.getText().toString());

        // The tapped list is the play queue.
        MusicPlayerManager.playNext(true);
        assertEquals(SECOND, MusicPlayerManager.getCurrentMusicId());

        // Tapping the row of the song already playing only shows a toast; the current id stays
        // SECOND.
        tapRow(main, 1);
        assertEquals("Playing this music, please choose others", ShadowToast.getTextOfLatestToast());
        assertEquals(SECOND, MusicPlayerManager.getCurrentMusicId());
    }

    @Test
    public void withNotificationsDisabledPlayingOffersTheNotificationSettings() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are switched off through the shadow NotificationManager before the tap, so
        // the check happens on this play.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = openMain();
        tapRow(main, 0);

        // Playback still starts; the dialog only offers the settings and does not block playing.
        assertTrue(MusicPlayerManager.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must open the app's notification settings, naming the package in
        // EXTRA_APP_PACKAGE.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
