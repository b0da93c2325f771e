/*
 * Drives the floating player window of a running Robolectric app with made-up finger touches and
 * checks what each gesture leads to. play() must run first: it starts playback from the main list
 * and fills the app and window fields that the other helpers read. touch() sends each MotionEvent
 * straight to the window's stubView, and idleFor() moves the paused main looper ahead so delayed
 * callbacks run. The tests cover a single tap, double taps, and drags that drop the player in open
 * space, on the top target or on the bottom target. They then assert on the started activity, the
 * playback state and the stopped service.
 */
package com.yy.adam.yplayer.player.floatview;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.MainActivity;
import com.yy.adam.yplayer.PlayTest;
import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.PlayerActivity;
import com.yy.adam.yplayer.player.control.MediaPlaybackService;
import com.yy.adam.yplayer.util.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating window through touches on its PlayerStubView, as a finger would give them. */
public class FloatWindowTest extends AppTestCase {

    private Application app;
    private FloatWindowManager window;
    /**
     * Set on each ACTION_DOWN and reused for the MOVE and UP that follow, so every event of one
     * gesture carries the same down time.
     */
    private long downTime;

    private MainActivity play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Makes the overlay permission read as granted, so the floating window can be added before
        // FloatWindowManager.getInstance() is read.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = PlayTest.openMain();
        PlayTest.tapRow(main, 0);
        window = FloatWindowManager.getInstance();
        return main;
    }

    private void touch(int action, long at, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = at;
        }
        MotionEvent event = MotionEvent.obtain(downTime, at, action, x, y, 0);
        window.stubView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The main looper is paused under Robolectric, so posted or delayed runnables run only when
     * its clock is moved forward like this.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the player so that its center lands on (x, y) of the screen, checks the targets show, and lets go. */
    private void dragCenterTo(int x, int y) {
        // Offset from the player's current center to the target. For example, with playerParams.x
        // 500, width 200 and target x 270, the center is 600 and dx is -330. The move then ends at
        // x -230, since the touch starts at 100.
        int dx = x - (window.playerParams.x + window.stubView.getWidth() / 2);
        int dy = y - (window.playerParams.y + window.stubView.getHeight() / 2);
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, 100, 100);
        touch(MotionEvent.ACTION_MOVE, now + 50, 100 + dx, 100 + dy);
        assertEquals(View.VISIBLE, window.bottomView.getVisibility());
        assertEquals(View.VISIBLE, window.topView.getVisibility());
        touch(MotionEvent.ACTION_UP, now + 100, 100 + dx, 100 + dy);
        // Idling after the UP lets any delayed work run before the two targets are checked as
        // hidden again.
        idleFor(1000);
        assertEquals(View.GONE, window.bottomView.getVisibility());
        assertEquals(View.GONE, window.topView.getVisibility());
    }

    @Test
    public void tapOpensThePlayerAndDoubleTapTogglesPlay() throws Exception {
        play();
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, 50, 50);
        touch(MotionEvent.ACTION_UP, now + 50, 50, 50);
        // One second of idling lets whatever delay separates a single tap from a double tap pass
        // before the started activity is read.
        idleFor(1000);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.getBooleanExtra("intent_params_power_save", true));

        // Two double taps in a row: the first is expected to pause playback and the second to
        // resume it. Each pair's downs are 150 ms apart.
        for (boolean playing : new boolean[]{false, true}) {
            now = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, now, 50, 50);
            touch(MotionEvent.ACTION_UP, now + 50, 50, 50);
            touch(MotionEvent.ACTION_DOWN, now + 150, 50, 50);
            touch(MotionEvent.ACTION_UP, now + 200, 50, 50);
            idleFor(1000);
            assertEquals(playing, MusicPlayerManager.isPlaying());
        }
        // The single tap's intent was already taken from the queue above, so a null here means no
        // double tap started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dropElsewhereKeepsPlayingAndDropOnTopOpensThePlayerDimmed() throws Exception {
        play();
        int startX = window.playerParams.x;
        // A quarter of the width and a third of the height is open space, off both targets, and
        // left of where the player starts.
        dragCenterTo(AppHelper.screenWidth() / 4, AppHelper.screenHeight() / 3);
        assertTrue(window.playerParams.x < startX);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(MusicPlayerManager.isPlaying());

        // Puts the center on the vertical middle of topView, measured from a 48-pixel offset at
        // the top of the screen.
        dragCenterTo(AppHelper.screenWidth() / 2, 48 + window.topView.getHeight() / 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        // A brightness of 0 in the player's window attributes is the dimmed state this test
        // expects after a drop on the top target.
        assertEquals(0f, player.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(MusicPlayerManager.isPlaying());
    }

    @Test
    public void dropOnBottomClosesPlayback() throws Exception {
        MainActivity main = play();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_bar_player) != null);

        // Centers the player on the bottom target: the middle of the width, half the target's
        // height above the screen's bottom edge.
        dragCenterTo(AppHelper.screenWidth() / 2, AppHelper.screenHeight() - window.bottomView.getHeight() / 2);
        assertTrue(window.isClosed());
        assertFalse(window.floatView.isAttachedToWindow());
        assertFalse(MusicPlayerManager.isPlaying());
        assertEquals("", MusicPlayerManager.getCurrentMusicId());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.id_bar_player));
        assertEquals(MediaPlaybackService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
