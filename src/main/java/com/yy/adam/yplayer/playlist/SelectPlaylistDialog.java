/*
 * A dialog that lists the playlists so the current music can be added to one, with a button that
 * opens playlist creation. onCreate registers it on the default EventBus and builds the adapter,
 * so the adapter already exists when onCreateView attaches it to the RecyclerView. The list is
 * filled from DataCenter when the view is built and again on each PlaylistChangeEvent, and
 * onDestroy unregisters from the bus.
 */
package com.yy.adam.yplayer.playlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.event.PlaylistChangeEvent;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class SelectPlaylistDialog extends DialogFragment {

    /**
     * Holds the create factory; the marker constructor is called with null.
     */
    public static final Companion Companion = new Companion(null);

    private RecyclerView mRecyclerView;
    private ImageView mCreate;
    private PlaylistAdapter mAdapter;
    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps events arriving for the fragment's
        // whole life, even while its view is gone, which works because refreshList touches only
        // the adapter.
        EventBus.getDefault().register(this);

        this.mAdapter = new PlaylistAdapter();
        // Giving the adapter this dialog lets a row tap close it after a successful add.
        this.mAdapter.setDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_list, container, false);

        this.mCreate = (ImageView) view.findViewById(R.id.id_create);
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mRecyclerView.setAdapter(this.mAdapter);

        this.mCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View it)
            {
                // A playlist made here appears in this list only when a PlaylistChangeEvent
                // triggers refreshList.
                PlaylistDialogs.INSTANCE.showCreateDialog(SelectPlaylistDialog.this.getActivity());
            }
        });

        refreshList();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViewCache();
    }

    private final void refreshList()
    {
        this.mAdapter.setPlayLists(DataCenter.instance.getPlayLists());
    }

    @Subscribe
    public final void onPlaylistChange(PlaylistChangeEvent event)
    {
        refreshList();
    }


    public static final class Companion
        {
            private Companion() {}

            public Companion(DefaultConstructorMarker marker)
            {
                this();
            }

            public final SelectPlaylistDialog create()
            {
                return new SelectPlaylistDialog();
            }
        }
}
