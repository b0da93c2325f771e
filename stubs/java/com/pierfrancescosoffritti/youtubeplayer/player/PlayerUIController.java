// Stand-in for the YouTube player library's UI controller: only keeps whether the
// player controls are shown.
package com.pierfrancescosoffritti.youtubeplayer.player;

public class PlayerUIController {

    private boolean controlsShown = true;

    public void showUI(boolean show) {
        controlsShown = show;
    }
}
