/*
 * Tests the playback controls from end to end: a first row is played from the main screen, then
 * the bar player, the full player screen and the player's end-of-video callback are driven and
 * checked against MusicPlayerManager, DataCenter and AppSettings. Each test begins from
 * AppTestCase's reset. Overlay drawing is allowed before playing, as
 * FloatViewManager.hasPermission reads that setting. The sleep-mode flag is static and outside
 * that reset, so it is cleared after each test.
 */
package com.yy.adam.yplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.PlayerActivity;
import com.yy.adam.yplayer.player.floatview.FloatWindowManager;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static com.yy.adam.yplayer.PlayTest.SECOND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends AppTestCase {

    @After
    public void clearSleepMode() {
        // Without this, a test that fails before the flag turns itself off would leave it set for
        // the next test.
        AppSettings.closeAfterCurrentMusic = false;
    }

    /** Taps the view and runs the main looper, where the player reports its new state. */
    private static void tap(View root, int id) {
        // performClick runs the listener at once, but the player's new state arrives through the
        // looper, hence the idle.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity playFirstRow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // After this the list's first song is the current one and is playing, as the assertions
        // below rely on.
        MainActivity main = PlayTest.openMain();
        PlayTest.tapRow(main, 0);
        return main;
    }

    @Test
    public void barPlayerControlsThePlayer() throws Exception {
        MainActivity main = playFirstRow();
        View bar = main.getSupportFragmentManager().findFragmentById(R.id.id_bar_player).getView();
        assertEquals(MusicPlayerManager.getTitle(), text(bar, R.id.id_title));
        ImageView play = bar.findViewById(R.id.id_play_btn);
        // While playing, the button shows the pause icon, the action a tap will take.
        assertEquals(R.drawable.bar_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advances the looper clock two seconds; the bar's progress counts whole seconds, so it
        // reads 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((ProgressBar) bar.findViewById(R.id.id_progress)).getProgress());

        // Each tap flips the state: the first pauses, the second resumes.
        tap(bar, R.id.id_play_btn);
        assertFalse(MusicPlayerManager.isPlaying());
        tap(bar, R.id.id_play_btn);
        assertTrue(MusicPlayerManager.isPlaying());

        // Favorite toggles without idling, so DataCenter changes inside the click itself.
        bar.findViewById(R.id.id_favor_btn).performClick();
        assertTrue(DataCenter.instance.isFavorite(MusicPlayerManager.INSTANCE.getCurrentMusic()));
        bar.findViewById(R.id.id_favor_btn).performClick();
        assertFalse(DataCenter.instance.isFavorite(MusicPlayerManager.INSTANCE.getCurrentMusic()));

        // Next moves from the first row to SECOND, and after the idle the bar's title follows the
        // new song.
        bar.findViewById(R.id.id_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECOND, MusicPlayerManager.getCurrentMusicId());
        assertEquals(MusicPlayerManager.getTitle(), text(bar, R.id.id_title));

        // A tap on the bar itself, away from its buttons, starts PlayerActivity.
        bar.performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerScreenControls() throws Exception {
        playFirstRow();
        // Built with no extras; the title check below shows the screen takes its song from
        // MusicPlayerManager.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity player = controller.get();
        View root = player.findViewById(R.id.id_player_fragment); // the fragment's root (id_root in its layout)
        assertEquals(MusicPlayerManager.getTitle(), text(root, R.id.id_title));

        tap(root, R.id.id_play_btn);
        assertFalse(MusicPlayerManager.isPlaying());
        tap(root, R.id.id_play_btn);
        assertTrue(MusicPlayerManager.isPlaying());

        // Only a user's move of the seek bar seeks the player.
        SeekBar seekBar = root.findViewById(R.id.id_seek_bar);
        // The listener is called directly with fromUser true: progress 30 seeks to 30 s and the
        // time label reads "00:30"; the call with false and 5 leaves the player at 30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        assertEquals(30f, MusicPlayerManager.INSTANCE.getCurrentSecond(), 0f);
        assertEquals("00:30", text(root, R.id.id_progress_time));
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5, false);
        assertEquals(30f, MusicPlayerManager.INSTANCE.getCurrentSecond(), 0f);

        root.findViewById(R.id.id_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECOND, MusicPlayerManager.getCurrentMusicId());
        assertEquals(MusicPlayerManager.getTitle(), text(root, R.id.id_title));

        // all -> shuffle -> single -> all
        for (int expected : new int[]{1, 2, 0}) {
            // The loop type starts at 0, so three taps give 1, 2 and back to 0, leaving the
            // setting as it was found.
            root.findViewById(R.id.id_loop_btn).performClick();
            assertEquals(expected, AppSettings.instance.getLoopType());
        }

        root.findViewById(R.id.id_favor_btn).performClick();
        assertTrue(DataCenter.instance.isFavorite(MusicPlayerManager.INSTANCE.getCurrentMusic()));
        root.findViewById(R.id.id_favor_btn).performClick();
        assertFalse(DataCenter.instance.isFavorite(MusicPlayerManager.INSTANCE.getCurrentMusic()));

        root.findViewById(R.id.id_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text links the song that is current after the earlier next tap, SECOND.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=" + SECOND));

        float brightness = player.getWindow().getAttributes().screenBrightness;
        // The battery button sets window brightness to 0; a tap anywhere on the root puts back the
        // value read before.
        root.findViewById(R.id.id_battery_btn).performClick();
        assertEquals(0f, player.getWindow().getAttributes().screenBrightness, 0f);
        root.performClick();
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0f);

        // Asking for landscape does not change the configuration here, so the test supplies a
        // landscape one, after which the player view sits as the first child of id_land_player.
        root.findViewById(R.id.id_full_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        ViewGroup landPlayer = root.findViewById(R.id.id_land_player);
        assertEquals(View.VISIBLE, landPlayer.getVisibility());
        assertTrue(landPlayer.getChildAt(0) instanceof YouTubePlayerView);

        root.findViewById(R.id.id_back).performClick();
        // Back finishes the activity rather than only hiding the screen.
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEndedVideoPlaysTheNextOneUnlessTheSleepTimerWaitsForIt() throws Exception {
        MainActivity main = playFirstRow();
        // Read by reflection, so the test can report states the player would otherwise send.
        YouTubePlayerListener listener = playerListener();

        // State 0 is a video's end; with the default setting the next song, SECOND, starts
        // playing.
        listener.onStateChange(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECOND, MusicPlayerManager.getCurrentMusicId());
        assertTrue(MusicPlayerManager.isPlaying());

        // The sleep timer's "play the last one to the end" mode.
        AppSettings.closeAfterCurrentMusic = true;
        // In sleep mode an end stops playback, leaves no current id, closes the floating window,
        // removes the bar player and clears the flag, so the mode takes effect only once.
        listener.onStateChange(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerManager.isPlaying());
        assertEquals("", MusicPlayerManager.getCurrentMusicId());
        assertTrue(FloatWindowManager.getInstance().isClosed());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.id_bar_player));
        assertFalse(AppSettings.closeAfterCurrentMusic);
    }
}
