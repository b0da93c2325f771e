package com.yy.adam.yplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.adam.yplayer.player.floatview.FloatWindowManager;
import com.yy.adam.yplayer.util.AppSettings;

public final class SleepTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only when music is playing and play-last-one-to-end is on does it skip closing and set
        // AppSettings.closeAfterCurrentMusic instead.
        if (MusicPlayerManager.isPlaying() && AppSettings.instance.getPlayLastOneToEnd()) {
            AppSettings.closeAfterCurrentMusic = true;
        } else {
            FloatWindowManager.getInstance().close();
        }
    }
}
