// Stand-in for the YouTube player library's (obfuscated) abstract player listener:
// implements a_2 with empty methods so callers override only what they need.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class a implements a_2 {

    @Override
    public void a() {
    }

    @Override
    public void a(int state) {
    }

    @Override
    public void a(float seconds) {
    }
}
