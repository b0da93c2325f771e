// Stand-in for the YouTube player library's YouTubePlayerView: an empty FrameLayout that
// hands its (silent) YouTubePlayer to the init listener at once. No WebView, no network.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    private final YouTubePlayer player = new YouTubePlayer();
    private final PlayerUIController uiController = new PlayerUIController();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        initListener.onInitSuccess(player);
        player.notifyReady();
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }
}
