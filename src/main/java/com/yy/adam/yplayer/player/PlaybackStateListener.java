/*
 * Callback contract notified with the new PlaybackStateCompat on each playback state change.
 */
package com.yy.adam.yplayer.player;

import android.support.v4.media.session.PlaybackStateCompat;

public interface PlaybackStateListener {
    void onPlaybackStateChanged(PlaybackStateCompat state);
}
