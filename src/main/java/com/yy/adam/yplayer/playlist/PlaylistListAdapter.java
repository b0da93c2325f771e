/*
 * RecyclerView adapter listing saved playlists with their names and song counts. It copies the
 * lists passed to setPlaylists, and deletes by index, both on screen and through DataCenter.
 * Tapping a playlist with songs opens it in HostActivity with type 3 and the playlist name as
 * title; an empty playlist only shows a toast.
 */
package com.yy.adam.yplayer.playlist;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistListAdapter extends RecyclerView.Adapter {
    /**
     * May be null; HostActivity's launcher ignores a null activity, so taps then open nothing.
     */
    private FragmentActivity activity;
    private final ArrayList<PlayList> playLists = new ArrayList<>();

    private final void openPlaylist(PlayList playList) {
        HostActivity.Companion.start(this.activity, 3, playList.getName());
    }

    public final void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    public PlaylistViewHolder createPlaylistHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_item, parent, false);
        return new PlaylistViewHolder(itemView);
    }

    /**
     * index must be in range. The row is removed and announced before the deletion is stored,
     * matching MusicListAdapter.removeMusic.
     */
    public final void removePlaylist(int index) {
        PlayList removedPlayList = this.playLists.remove(index);
        this.notifyItemRemoved(index);
        DataCenter.instance.removePlayList(removedPlayList);
    }

    public void bindPlaylist(PlaylistViewHolder holder, int position) {
        final PlayList playList = this.playLists.get(position);
        holder.getTitleView().setText(playList.getName());
        // Count is read at bind time; a list of 12 songs shows "12 Songs".
        holder.getCountView().setText(String.valueOf(playList.getMusicList().size()) + " Songs");
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Emptiness is checked at tap time, so songs added after binding are seen.
                if (playList.getMusicList().isEmpty()) {
                    Toaster.instance.showToastResId(R.string.empty_play_list);
                } else {
                    PlaylistListAdapter.this.openPlaylist(playList);
                }
            }
        });
    }

    /**
     * Null is ignored, but unlike MusicListAdapter an empty list is accepted and clears all rows.
     */
    public final void setPlaylists(List<PlayList> playlistsList) {
        if (playlistsList != null) {
            this.playLists.clear();
            this.playLists.addAll(playlistsList);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return this.playLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates PlaylistViewHolder, so the cast holds.
        this.bindPlaylist((PlaylistViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPlaylistHolder(parent, viewType);
    }


    public static final class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView titleView;
        private final TextView countView;

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getCountView() {
            return this.countView;
        }

        public PlaylistViewHolder(View itemview) {
            super(itemview);
            // itemView is the field set by super(itemview), the same view as the parameter.
            this.rootView = itemView.findViewById(R.id.id_root);
            this.titleView = (TextView) itemView.findViewById(R.id.id_title);
            this.countView = (TextView) itemView.findViewById(R.id.id_count);
        }
    }
}
