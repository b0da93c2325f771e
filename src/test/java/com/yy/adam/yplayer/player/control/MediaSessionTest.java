/*
 * Checks that MediaPlaybackService's media session and notification follow the player, and that
 * session commands drive the player. The service is built from the intent that AppHelper.playMusic
 * started, and its private mediaSession field is read by reflection. command() calls the framework
 * session's callback stub directly to deliver transport commands. After the service is destroyed,
 * its notification is gone and commands have no effect.
 */
package com.yy.adam.yplayer.player.control;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.util.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaSessionTest extends AppTestCase {

    /**
     * Adds a title and channel title, which become the notification's title and text.
     */
    private static Music song(String id, String title) {
        Music music = song(id);
        music.getSnippet().setTitle(title);
        music.getSnippet().setChannelTitle("Lantern Bay");
        return music;
    }

    /**
     * Sends a transport command the way the system does for a controller: Robolectric's framework
     * MediaController does not forward transport controls to the session.
     */
    private static void command(MediaSessionCompat session, String name) throws Exception {
        // Reads the framework MediaSession's private mCbStub, the object that receives controller
        // commands.
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session.getMediaSession());
        // Each command method takes a caller package string and two ints. A made-up controller
        // package and 1, 1 are passed.
        Method method = stub.getClass().getMethod(name, String.class, int.class, int.class);
        method.setAccessible(true);
        method.invoke(stub, "com.example.controller", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionFollowsThePlayerAndItsControlsReachIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Music first = song("kd8Fh2LmQw1", "Summer Rain on Harbor Street");
        Music second = song("Zp0rT7vXc3a", "Midnight Bicycle");
        MusicPlayerManager.INSTANCE.setPlaylist(Arrays.asList(first, second));
        // A first play: the system creates the service the tap starts before the looper runs on.
        AppHelper.INSTANCE.playMusic(Robolectric.buildActivity(Activity.class).setup().get(), first);
        // Creates the service from the intent the play call started, which gives access to its
        // session.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MediaPlaybackService> service =
                Robolectric.buildService(MediaPlaybackService.class, started).create();
        Field field = MediaPlaybackService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSessionCompat session = (MediaSessionCompat) field.get(service.get());
        MediaControllerCompat controller = new MediaControllerCompat(
                RuntimeEnvironment.getApplication(), session.getSessionToken());
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // Running the looper lets the service publish its state: playing, with one notification
        // for the first song.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals(1, notifications.getAllNotifications().size());
        Bundle shown = notifications.getAllNotifications().get(0).extras;
        assertEquals("Summer Rain on Harbor Street", shown.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("Lantern Bay", shown.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // Masks the actions so that only pause and skip-to-next are required to be on offer.
        long actions = controller.getPlaybackState().getActions();
        assertEquals(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
                actions & (PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        // Pausing through the session pauses the player, sets the paused state and offers the play
        // action.
        command(session, "onPause");
        assertFalse(MusicPlayerManager.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertTrue((controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PLAY) != 0);
        command(session, "onPlay");
        assertTrue(MusicPlayerManager.isPlaying());

        // Skipping moves to the second song, keeps playing and updates the foreground notification
        // title.
        command(session, "onNext");
        assertEquals("Zp0rT7vXc3a", MusicPlayerManager.getCurrentMusicId());
        assertTrue(MusicPlayerManager.isPlaying());
        assertEquals("Midnight Bicycle", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());

        // Destroying the service removes every notification.
        service.destroy();
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The released session no longer reaches the player.
        command(session, "onPause");
        assertTrue(MusicPlayerManager.isPlaying());
    }
}
