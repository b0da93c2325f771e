/*
 * A compact player bar that shows the current track's cover, title, playback progress and favorite
 * state, with play/pause, next and favorite buttons. It registers a player listener with
 * MusicPlayerManager and subscribes to EventBus in onCreate, then undoes both in onDestroy.
 * Updates therefore arrive for the whole fragment lifetime, including before onCreateView has
 * inflated any view, which is why most view fields are null-checked. Position callbacks drive the
 * progress bar and state callbacks swap the play icon. FavorEvent and MusicChangeEvent re-read the
 * current track from the manager and DataCenter, and tapping the bar opens PlayerActivity without
 * power-save.
 */
package com.yy.adam.yplayer.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.event.FavorEvent;
import com.yy.adam.yplayer.event.MusicChangeEvent;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.Toaster;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BarPlayerFragment extends Fragment {

    private SimpleDraweeView  coverView;
    private ProgressBar       progressBar;
    private ImageView         favorButton;
    private ImageView         playButton;
    private ImageView         nextButton;
    private TextView          titleView;
    private View              rootView;

    /**
     * onReady is a no-op, and only position and state callbacks update the bar.
     */
    private YouTubePlayerListener playerListener = new YouTubePlayerListener() {
        public void onReady() {
        }

        public void onCurrentSecond(float progress) {
            updateProgress(progress);
        }

        public void onStateChange(int state) {
            // state 1 shows the pause icon, state 2 the play icon
            switch (state) {
                case 1:
                    setPlayIcon(true);
                    return;
                case 2:
                    setPlayIcon(false);
                    return;
                // Any state other than 1 or 2 leaves the icon as it was.
                default:
                    return;
            }
        }
    };

    /**
     * The max is recomputed on every position tick from the manager's duration, which is
     * normalized to text and parsed back. This keeps the bar in step when the track changes. The
     * bar compares progress against this max, so both need the unit parseDuration yields, and the
     * cast truncates, for example 12.9 to 12.
     */
    private void updateProgress(float progress) {
        String durationText = AppHelper.INSTANCE.normalizeDuration(MusicPlayerManager.INSTANCE.getDuration());
        int duration = (int) AppHelper.INSTANCE.parseDuration(durationText);
        if (progressBar != null) progressBar.setMax(duration);
        if (progressBar != null) progressBar.setProgress((int) progress);
    }

    /**
     * The icon shows the action available, so playing=true sets the pause image and false sets the
     * play image.
     */
    private void setPlayIcon(boolean playing) {
        if (playing) {
            if (playButton == null) return;
            playButton.setImageResource(R.drawable.bar_pause);
        } else {
            if (playButton == null) return;
            playButton.setImageResource(R.drawable.bar_play);
        }
    }

    private void updateFavorIcon() {
        if (favorButton == null) return;
        Music music = MusicPlayerManager.INSTANCE.getCurrentMusic();
        // The current music is read fresh each time, so the icon follows whatever track the
        // manager holds now.
        if (DataCenter.instance.isFavorite(music)) {
            favorButton.setImageResource(R.drawable.player_favor_selected);
        } else {
            favorButton.setImageResource(R.drawable.bar_favor);
        }
    }

    /**
     * The icon is changed only when DataCenter reports success. On failure a toast is shown and
     * the icon keeps its old state. favorButton is not null-checked here because this runs only
     * from that button's own click listener.
     */
    private void toggleFavor() {
        Music music = MusicPlayerManager.INSTANCE.getCurrentMusic();
        if (DataCenter.instance.isFavorite(music)) {
            if (DataCenter.instance.removeFavorite(music)) {
                Toaster.instance.showToastResId(R.string.removed_from_favor_list);
                favorButton.setImageResource((R.drawable.bar_favor));
            } else {
                Toaster.instance.showToastResId(R.string.unfavor_fail);
            }
        } else {
            if (DataCenter.instance.addFavorite(music)) {
                Toaster.instance.showToastResId(R.string.added_to_favor_list);
                favorButton.setImageResource(R.drawable.player_favor_selected);
            } else {
                Toaster.instance.showToastResId(R.string.favor_fail);
            }
        }
    }

    private void togglePlayback() {
        // Passes the current playing flag to playOrPause.
        MusicPlayerManager.playOrPause(MusicPlayerManager.isPlaying());
    }

    private void updateMusicInfo() {
        if (coverView != null) coverView.setImageURI(MusicPlayerManager.INSTANCE.getThumbnailUrl());
        if (titleView != null) titleView.setText(MusicPlayerManager.getTitle());
        // Selecting the title lets a TextView set up for marquee ellipsizing scroll its text.
        if (titleView != null) titleView.setSelected(true);
        updateFavorIcon();
    }

    /**
     * Public hook that re-reads cover, title and favorite state from the manager.
     */
    public void refresh() {
        updateMusicInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so callbacks can fire while view fields are
        // still null.
        MusicPlayerManager.INSTANCE.addPlayerListener(playerListener);
        EventBus.getDefault().register(this);
    }

    private HashMap viewCache;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_player, container, false);
        rootView = view.findViewById(R.id.id_root);
        coverView = (SimpleDraweeView) view.findViewById(R.id.id_cover);
        progressBar = (ProgressBar) view.findViewById(R.id.id_progress);
        favorButton = (ImageView) view.findViewById(R.id.id_favor_btn);
        nextButton = (ImageView) view.findViewById(R.id.id_next_btn);
        playButton = (ImageView) view.findViewById(R.id.id_play_btn);
        titleView = (TextView) view.findViewById(R.id.id_title);
        // Tapping anywhere on the bar opens the full player with power-save off.
        rootView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                PlayerActivity.launcher.start(false, getActivity());
            }
        });
        favorButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                toggleFavor();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                togglePlayback();
            }
        });
        // One shared listener instance serves every bar, since it holds no state.
        nextButton.setOnClickListener(NextClickListener.instance);
        // Fills the new views immediately instead of waiting for the next MusicChangeEvent.
        updateMusicInfo();
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate so the manager and EventBus no longer hold this fragment.
        MusicPlayerManager.INSTANCE.removePlayerListener(playerListener);
        EventBus.getDefault().unregister(this);
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread whatever thread posted the event, so views can be
     * touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onFavorChange(FavorEvent event) {
        updateFavorIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMusicChange(MusicChangeEvent event) {
        updateMusicInfo();
    }

    /**
     * The private constructor means the static factory field is the only instance.
     */
    public static final class BarPlayerFragmentFactory {
        private BarPlayerFragmentFactory() {
        }

        public final BarPlayerFragment newInstance() {
            return new BarPlayerFragment();
        }
    }

    public static final BarPlayerFragmentFactory factory = new BarPlayerFragmentFactory();

}
