// Stand-in for the YouTube player library's YouTubePlayerInitListener: receives the player
// once it is ready. One abstract method, so Kotlin can create it as a SAM lambda.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer player);
}
