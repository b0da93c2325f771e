/*
 * Acts on broadcasts only while MusicPlayerManager reports playback: a headset unplug pauses the
 * song and screen-off opens LockScreenActivity.
 */
package com.yy.adam.yplayer.player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.adam.yplayer.player.LockScreenActivity;
import com.yy.adam.yplayer.player.MusicPlayerManager;

/**
 * While music plays, unplugging the headset pauses it and turning the screen off shows
 * LockScreenActivity.
 */
public final class DeviceInputReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here also drops a screen-off or headset event that arrives while paused, so
        // this receiver never opens the lock screen over idle playback.
        if (!MusicPlayerManager.isPlaying()) {
            return;
        }
        String action = intent.getAction();
        // An unplug carries state 0; a missing extra also defaults to 0 and so also pauses.
        if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 0) == 0) {
            // playOrPause(true) pauses.
            MusicPlayerManager.playOrPause(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LockScreenActivity.launcher.start(context);
        }
    }
}
