// Stand-in for the YouTube player library's (obfuscated) player listener interface.
// a() = ready, a(int) = state (0 ended, 1 playing, 2 paused), a(float) = current second.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface a_2 {

    void a();

    void a(int state);

    void a(float seconds);
}
