// Stand-in for the YouTube player library's AbstractYouTubePlayerListener:
// implements YouTubePlayerListener with empty methods so callers override only what they need.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {

    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void onCurrentSecond(float seconds) {
    }
}
