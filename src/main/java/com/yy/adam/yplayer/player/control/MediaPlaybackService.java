/*
 * Links MusicPlayerManager to a system media session for as long as the service lives. onCreate
 * makes the notification channel, activates a session whose callback turns play, pause and
 * skip-next into player calls, and registers itself as the player's playback-state listener. Each
 * reported state is copied to the session and moves the service into or out of the foreground with
 * a notification. onDestroy unregisters the listener before releasing the session. Callers use
 * start and stop rather than building intents.
 */
package com.yy.adam.yplayer.player.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.PlaybackStateListener;

/**
 * Keeps a media session while music plays: the session shows the state MusicPlayerManager reports,
 * and its play, pause and next reach the player. A notification with the song's title and channel
 * is shown while playing.
 */
public final class MediaPlaybackService extends Service {

    /**
     * One fixed id means each new playing state replaces the notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    private MediaSessionCompat mediaSession;

    public static void start(Context context) {
        context.startService(new Intent(context, MediaPlaybackService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MediaPlaybackService.class));
    }

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        // playOrPause(true) pauses and playOrPause(false) plays.
        @Override
        public void onPlay() {
            MusicPlayerManager.playOrPause(false);
        }

        @Override
        public void onPause() {
            MusicPlayerManager.playOrPause(true);
        }

        @Override
        public void onSkipToNext() {
            MusicPlayerManager.playNext(true);
        }
    };

    private final PlaybackStateListener stateListener = new PlaybackStateListener() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // mediaSession is created in onCreate before this listener is registered, so it is set
            // whenever the player calls here.
            mediaSession.setPlaybackState(state);
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Title and channel are read at the moment playing is reported, so a song change
                // shows up with the next playing state.
                startForeground(NOTIFICATION_ID, buildNotification());
            } else {
                // Any other state, such as paused or buffering, removes the notification as well
                // because of the true argument.
                stopForeground(true);
            }
        }
    };

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(MusicPlayerManager.getTitle())
                .setContentText(MusicPlayerManager.getChannelTitle())
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O; below it the builder's channel id goes
        // unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
        }
        mediaSession = new MediaSessionCompat(this, "MediaPlaybackService");
        mediaSession.setCallback(sessionCallback);
        mediaSession.setActive(true);
        // Registered last, after the session exists, because the listener writes to mediaSession.
        MusicPlayerManager.setPlaybackStateListener(stateListener);
    }

    @Override
    public void onDestroy() {
        // Cleared before release so a state reported during teardown cannot reach a released
        // session.
        MusicPlayerManager.setPlaybackStateListener(null);
        mediaSession.release();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
