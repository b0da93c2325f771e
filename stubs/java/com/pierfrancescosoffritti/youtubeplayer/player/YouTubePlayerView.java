// Stand-in for the YouTube player library's YouTubePlayerView: an empty FrameLayout that
// hands its (silent) player c to the init listener at once. No WebView, no network.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    private final c player = new c();
    private final PlayerUIController uiController = new PlayerUIController();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void a(f initListener, boolean handleNetworkEvents) {
        initListener.a(player);
        player.notifyReady();
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }
}
