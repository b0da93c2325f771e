// Stand-in for the YouTube player library's YouTubePlayerListener.
// onStateChange gets 0 ended, 1 playing, 2 paused.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {

    void onReady();

    void onStateChange(int state);

    void onCurrentSecond(float seconds);
}
