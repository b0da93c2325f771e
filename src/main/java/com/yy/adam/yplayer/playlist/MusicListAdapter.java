/*
 * RecyclerView adapter for the songs of one list, identified by name, which is passed to
 * DataCenter so deletions hit that list. It keeps its own copy of the songs. Tapping a row plays
 * that song, hands this list to MusicPlayerManager and rebinds every row. The add button opens the
 * playlist picker. Each bind colours the currently playing title, and the first row can show an
 * animated swipe hint.
 */
package com.yy.adam.yplayer.playlist;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class MusicListAdapter extends RecyclerView.Adapter {
    private String name = "";
    /**
     * Needed for colours and dialogs. setActivity ignores null, so once set it is never cleared.
     */
    private FragmentActivity activity;
    /**
     * Filled only by setMusicList and shrunk only by removeMusic.
     */
    private final ArrayList<Music> musicList = new ArrayList<>();

    public MusicListAdapter(String name) {
        this.name = name;
    }

    public final void setActivity(FragmentActivity activity) {
        if (activity != null) {
            this.activity = activity;
        }

    }


    public MusicViewHolder createMusicHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
        return new MusicViewHolder(itemView);
    }

    /**
     * index must be in range. The row is removed and announced with the same index so RecyclerView
     * animates the right row, then the removal is stored. Removing index 2 of 5 moves rows 3 and 4
     * up to 2 and 3.
     */
    public final void removeMusic(int index) {
        Music removedMusic = this.musicList.remove(index);
        this.notifyItemRemoved(index);
        DataCenter.instance.removeMusic(removedMusic, this.name);
    }

    public void bindMusic(MusicViewHolder holder, int position) {
        final Music music = this.musicList.get(position);

        Music.Snippet snippet;
        String title;
        // With no music or snippet the title is null, and setText(null) shows empty text.
        if (music != null && (snippet = music.getSnippet()) != null) {
            title = snippet.getTitle();
        } else {
            title = null;
        }
        holder.getTitleView().setText(title);
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppHelper.INSTANCE.playMusic(MusicListAdapter.this.activity, music);
                // Hands the player this adapter's own list after the tapped song is started.
                MusicPlayerManager.INSTANCE.setPlaylist(MusicListAdapter.this.musicList);
                // Rebinds every row so the old and new playing titles change colour.
                MusicListAdapter.this.notifyDataSetChanged();
            }
        });
        holder.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PlaylistDialogs.INSTANCE.addToPlaylist(MusicListAdapter.this.activity, music);
            }
        });
        String currentMusicId = MusicPlayerManager.getCurrentMusicId();
        String musicId = music.getId();
        // Null-aware comparison, so two null ids also count as the playing song.
        if (currentMusicId == null ? musicId == null : currentMusicId.equals(musicId)) {
            // Colours are set only once an activity is known. Otherwise a recycled holder keeps
            // its previous colour.
            if (this.activity != null) {
                holder.getTitleView().setTextColor(ContextCompat.getColor(this.activity, R.color.playing_color));
            }
        } else {
            if (this.activity != null) {
                holder.getTitleView().setTextColor(ContextCompat.getColor(this.activity, R.color.music_title_color));
            }
        }

        // The swipe guide appears only on the first row. The hint slides 200 px right and back
        // once per second, and an infinite repeat count makes it repeat until the holder is bound
        // again, which ends it and puts the hint back.
        if (holder.guideAnimator != null) {
            holder.guideAnimator.end();
        }
        if (AppSettings.instance.getNeedShowGuide() && position == 0) {
            holder.getGuideView().setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(holder.getSwipeGuideView(), "translationX", new float[]{holder.getSwipeGuideView().getTranslationX(), 200F, holder.getSwipeGuideView().getTranslationX()});
            anim.setDuration(1000L);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.RESTART);
            anim.start();
            holder.guideAnimator = anim;
        } else {
            holder.getGuideView().setVisibility(View.GONE);
        }

    }

    /**
     * Null or empty input is ignored, so the current rows stay; this method never empties the
     * adapter.
     */
    public final void setMusicList(List<Music> musicList) {
        if (musicList != null) {
            if (!musicList.isEmpty()) {
                this.musicList.clear();
                this.musicList.addAll(musicList);
                this.notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getItemCount() {
        return this.musicList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates MusicViewHolder, so the cast holds.
        this.bindMusic((MusicViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMusicHolder(parent, viewType);
    }

    public static final class MusicViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView titleView;
        private final ImageView addButton;
        private final View guideView;
        private final ImageView swipeGuideView;
        /**
         * The swipe-hint animation running on this holder, kept so the next bind can end it.
         */
        private ObjectAnimator guideAnimator;

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final ImageView getAddButton() {
            return this.addButton;
        }

        public final View getGuideView() {
            return this.guideView;
        }

        public final ImageView getSwipeGuideView() {
            return this.swipeGuideView;
        }

        /**
         * Each id must exist in music_list_item; a view of another type would fail the casts.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.id_root);
            this.titleView = (TextView) itemView.findViewById(R.id.id_title);
            this.addButton = (ImageView) itemView.findViewById(R.id.id_add_tolist);
            this.guideView = itemView.findViewById(R.id.id_guide);
            this.swipeGuideView = (ImageView) itemView.findViewById(R.id.id_swipe_guide);
        }
    }

}
