// Stand-in for the YouTube player library's (obfuscated) init listener: receives the player
// once it is ready. One abstract method, so Kotlin can create it as a SAM lambda.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface f {

    void a(c player);
}
