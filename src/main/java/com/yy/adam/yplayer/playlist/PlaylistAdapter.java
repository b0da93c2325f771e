/*
 * Shows each playlist as a row with its name and song count, and adds the current music to a
 * playlist when its row is tapped. setPlayLists replaces the backing list and refreshes the rows,
 * and the RecyclerView overrides hand off to createHolder and bindHolder, which inflate the row
 * layout and fill it from that list. If a dialog was set through setDialog and the add succeeds,
 * the tap closes that dialog.
 */
package com.yy.adam.yplayer.playlist;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>
{
    /**
     * Rows come from this adapter's own list, which setPlayLists refills, so later changes to the
     * caller's list show only after another setPlayLists call.
     */
    private final ArrayList<PlayList> playLists = new ArrayList<>();
    /**
     * Optional; while null, a tap still adds the music but closes nothing.
     */
    private DialogFragment dialog;

    public PlaylistViewHolder createHolder(ViewGroup parent, int viewType)
    {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it there, since the RecyclerView attaches rows itself.
        View localView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_item, parent, false);
        return new PlaylistViewHolder(localView);
    }

    public void bindHolder(PlaylistViewHolder holder, final int position)
    {
        final PlayList playList = this.playLists.get(position);
        holder.getTitle().setText(playList.getName());
        // The text is built from the list size, e.g. a playlist holding 3 entries shows "3 Songs".
        holder.getCount().setText(String.valueOf(playList.getMusicList().size()) + " Songs");
        // The listener captures this position's playlist, so a recycled holder gets a fresh
        // listener on each bind and never adds to the playlist it showed before.
        holder.getRoot().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View it)
            {
                // Dismiss the dialog only when the current music was added to the chosen playlist
                if (DataCenter.instance.addMusicToPlayList(playList, DataCenter.instance.getCurrentMusic())) {
                    if (PlaylistAdapter.this.dialog != null) {
                        PlaylistAdapter.this.dialog.dismiss();
                    }
                }
            }
        });
    }

    public final void setDialog(DialogFragment dialog)
    {
        this.dialog = dialog;
    }

    public final void setPlayLists(List<PlayList> playLists)
    {
        // A null list is ignored, keeping the current rows and skipping the refresh.
        if (playLists != null)
        {
            this.playLists.clear();
            this.playLists.addAll(playLists);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return this.playLists.size();
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position)
    {
        bindHolder(holder, position);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup group, int viewType)
    {
        return createHolder(group, viewType);
    }

    public static final class PlaylistViewHolder extends RecyclerView.ViewHolder
        {
            private View root;

            public final View getRoot()
            {
                return this.root;
            }

            private TextView title;

            public final TextView getTitle()
            {
                return this.title;
            }

            private TextView count;

            public final TextView getCount()
            {
                return this.count;
            }

            public PlaylistViewHolder(View itemview)
            {
                super(itemview);
                // Reads the itemView field set by super, which is the same view as the constructor
                // argument.
                this.root = itemView.findViewById(R.id.id_root);
                this.title = (TextView) itemView.findViewById(R.id.id_title);
                this.count = (TextView) itemView.findViewById(R.id.id_count);
            }
        }
}
