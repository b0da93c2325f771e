/*
 * Screen that shows one music list, chosen by an int type and a title from the launching intent,
 * above a bar player fragment that appears once music plays. onCreate reads the extras and
 * registers with EventBus, and onDestroy unregisters. onResume replaces the list fragment every
 * time and, if music is playing, places the bar player at once. A MusicChangeEvent creates the bar
 * player on first use and places it, and a CloseEvent removes it.
 */
package com.yy.adam.yplayer.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.event.CloseEvent;
import com.yy.adam.yplayer.event.MusicChangeEvent;
import com.yy.adam.yplayer.player.BarPlayerFragment;
import com.yy.adam.yplayer.player.MusicPlayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HostActivity extends AppCompatActivity {
    private Fragment fragment;
    /**
     * Stays -1 when the intent has no "arg_type" extra.
     */
    private int argType = -1;
    private String argTitle;

    /**
     * Starts this activity with its two extras filled in.
     */
    public static final HostActivity.Launcher Companion = new HostActivity.Launcher();

    private final void showListFragment() {
        MusicListFragment listFragment = MusicListFragment.Companion.newInstance(this.argType, this.argTitle);
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state has been saved.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.id_frag, listFragment).commitAllowingStateLoss();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onClose(CloseEvent event) {
        // The fragment field keeps its instance after removal, so the next MusicChangeEvent puts
        // the same fragment back.
        if (this.fragment != null) {
            this.getSupportFragmentManager().beginTransaction().remove(this.fragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_host);
        this.argType = this.getIntent().getIntExtra("arg_type", -1);
        this.argTitle = this.getIntent().getStringExtra("arg_title");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onMusicChange(MusicChangeEvent event) {
        if (this.fragment == null) {
            this.fragment = BarPlayerFragment.factory.newInstance();
        }

        if (this.fragment != null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.id_bar_player, this.fragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.showListFragment();
        if (MusicPlayerManager.isPlaying()) {
            // Takes the same path as a real MusicChangeEvent, so a song already playing shows the
            // bar player on return.
            this.onMusicChange(new MusicChangeEvent());
        }

    }

    public static final class Launcher {
        public final void start(Activity act, int argType, String argTitle) {
            // A null activity makes start() do nothing.
            if (act != null) {
                Intent intent = new Intent(act, HostActivity.class);
                intent.putExtra("arg_type", argType);
                intent.putExtra("arg_title", argTitle);
                act.startActivity(intent);
            }

        }

        private Launcher() {
        }
    }
}
