// Stand-in for the YouTube player library's YouTubePlayer. It plays nothing but reports the
// states a real player would: load/play -> onStateChange(1), pause -> onStateChange(2), and
// while playing the current second about once a second through a Handler on the main looper.
// As a real player's, state reports come later, posted to the main looper, not inside the call.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private static final long TICK_MILLIS = 1000;

    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position += 1f;
            reportPosition();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private float position;

    YouTubePlayer() {
    }

    /** Adds a listener. */
    public void addListener(YouTubePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener. */
    public void removeListener(YouTubePlayerListener listener) {
        listeners.remove(listener);
    }

    /** Loads a video and starts it at the given second (nothing is actually loaded). */
    public void loadVideo(String videoId, float startSeconds) {
        position = startSeconds;
        startPlaying();
    }

    /** Pauses. */
    public void pause() {
        handler.removeCallbacks(tick);
        reportState(2);
    }

    /** Plays from the current position. */
    public void play() {
        startPlaying();
    }

    /** Seeks to the given second. */
    public void seekTo(int seconds) {
        position = seconds;
        reportPosition();
    }

    void notifyReady() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    private void startPlaying() {
        handler.removeCallbacks(tick);
        reportState(1);
        reportPosition();
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void reportState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onStateChange(state);
                }
            }
        });
    }

    private void reportPosition() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentSecond(position);
        }
    }
}
