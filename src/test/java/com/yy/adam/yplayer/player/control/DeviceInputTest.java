/*
 * Sends system broadcasts to the app and checks how the player and the lock screen respond. send()
 * posts a broadcast and runs the main looper so the receivers handle it before any assertion. The
 * lock screen activity is then built from the intent the screen-off broadcast started.
 */
package com.yy.adam.yplayer.player.control;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.player.LockScreenActivity;
import com.yy.adam.yplayer.player.MusicPlayerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInputTest extends AppTestCase {

    /**
     * Broadcasts the intent and runs the main looper so registered receivers handle it before
     * returning.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetUnplugPausesAndScreenOffShowsLockScreenOnlyWhilePlaying() {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerManager.INSTANCE.playMusic(song("kd8Fh2LmQw1"));
        MusicPlayerManager.INSTANCE.loadCurrentVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayerManager.isPlaying());

        // A headset-plug broadcast with state 1 leaves playback on, while state 0 pauses it.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(MusicPlayerManager.isPlaying());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(MusicPlayerManager.isPlaying());

        // Turning the screen off while paused starts no activity.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(app).getNextStartedActivity());

        // playOrPause(false) puts the player back to playing, which the lock-screen start below
        // depends on.
        MusicPlayerManager.playOrPause(false);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // The lock screen opens with a tips dialog, and dismissing that dialog finishes the
        // activity.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertFalse(lock.isFinishing());
        tips.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }
}
