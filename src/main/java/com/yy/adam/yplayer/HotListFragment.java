/*
 * Shows one of two remote music charts in a pull-to-refresh list, chosen by an integer type passed
 * through the fragment arguments: 1 loads the trending list, any other value loads the billboard
 * list. onCreateView fills the list from MusicCache when a cached list exists and goes to MusicApi
 * when the cache is missing, expired or the user pulls to refresh. Successful fetches are written
 * back to the cache before the adapter is updated. The adapter highlights the row whose id matches
 * the player's current music id, and EventBus music events repaint the rows so that highlight
 * follows playback.
 */
package com.yy.adam.yplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.adam.yplayer.api.ResultCallback;
import com.yy.adam.yplayer.api.playlist.MusicApi;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.MusicList;
import com.yy.adam.yplayer.event.CloseEvent;
import com.yy.adam.yplayer.event.MusicChangeEvent;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.playlist.PlaylistDialogs;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class HotListFragment extends Fragment {

    /**
     * Single shared factory holder, so callers write HotListFragment.Companion.newInstance(type).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Puts the type under "arg_type" so onCreate can read it back, including after the system
         * recreates the fragment from its saved arguments.
         */
        public final HotListFragment newInstance(int type) {
            HotListFragment fragment = new HotListFragment();
            Bundle arg = new Bundle();
            arg.putInt("arg_type", type);
            fragment.setArguments(arg);
            return fragment;
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private MusicAdapter adapter;

    private View emptyView;

    /**
     * 1 selects the trending source, tips text and cache slot; any other value selects the
     * billboard ones. It keeps 1 only when the fragment has no arguments at all.
     */
    private int type = 1;

    private TextView tipsView;

    /**
     * A user pull always forces a network fetch and skips the cache.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            loadData(true);
        }
    };

    /**
     * Turning refresh off is also the moment a load has ended, so the empty view is re-evaluated
     * only here and never while the spinner is shown.
     */
    private final void updateRefreshState(boolean refresh) {
        if (refresh) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            updateEmptyView();
        }
    }

    /**
     * force 为 true 时直接从网络加载；否则先读缓存，缓存为空或过期时再从网络加载
     */
    private final void loadData(boolean force) {
        // Forced path: show the spinner, then fall through to the fetch at the end.
        if (force) {
            updateRefreshState(true);
        } else {
            MusicList cacheList;
            if (1 == type) {
                cacheList = MusicCache.instance.getList();
            } else {
                cacheList = MusicCache.instance.getBillboardList();
            }
            // No cached list: show the spinner and fetch; the return avoids a second fetch below.
            if (cacheList == null) {
                updateRefreshState(true);
                fetchMusicList();
                return;
            } else {
                // Cached list exists: show it at once and stop the spinner, even if it will be
                // refreshed in the background.
                if (adapter != null) {
                    adapter.setItems(cacheList.getItems());
                }
                updateRefreshState(false);
                // isCacheExpired takes no type. When it reports fresh data the network is skipped;
                // otherwise the fetch below runs with the spinner already off, so the user sees
                // stale rows quietly replaced.
                if (!MusicCache.instance.isCacheExpired()) {
                    return;
                }
            }
        }
        // Example: force false, cache present but expired → cached items shown, spinner off, then
        // fetchMusicList replaces them on success.
        fetchMusicList();
    }

    /**
     * 真实加载数据的方法
     */
    private final void fetchMusicList() {
        // Both branches have the same shape and differ only in the API call and the cache slot
        // written.
        if (1 == type) {
            MusicApi.INSTANCE.fetchTrendingList(new ResultCallback<MusicList>() {

                @Override
                public void onError(int errCode, String errMsg) {
                    updateRefreshState(false);
                    Toaster.instance.showToast(errMsg);
                }

                @Override
                public void onSuccess(MusicList musicList) {
                    // save cache
                    MusicCache.instance.saveList(musicList);
                    // update list
                    if (adapter != null) {
                        // A null result passes null to setItems, which ignores it, so the
                        // previously shown rows remain.
                        adapter.setItems(musicList == null ? null : musicList.getItems());
                    }
                    updateRefreshState(false);
                }
            });
        } else {
            // Billboard results go to their own cache slot, kept apart from the trending list.
            MusicApi.INSTANCE.fetchBillboardList(new ResultCallback<MusicList>() {

                @Override
                public void onError(int errCode, String errMsg) {
                    updateRefreshState(false);
                    Toaster.instance.showToast(errMsg);
                }

                @Override
                public void onSuccess(MusicList musicList) {
                    // save cache
                    MusicCache.instance.saveBillboardList(musicList);
                    // update list
                    if (adapter != null) {
                        adapter.setItems(musicList == null ? null : musicList.getItems());
                    }
                    updateRefreshState(false);
                }
            });
        }
    }

    /**
     * Called before onCreateView has run, emptyView is still null and nothing happens.
     */
    private final void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // The empty view shows when there is no adapter or it has no items.
        int visibility = View.VISIBLE;
        if (adapter != null ? adapter.getItemCount() > 0 : false) {
            visibility = View.GONE;
        }
        emptyView.setVisibility(visibility);
    }

    private HashMap viewCache;

    /**
     * The adapter needs the hosting activity for click handlers and row colours; until this runs,
     * its activity is null and binding skips colouring.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null) {
            adapter.setActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here rather than in onCreateView, so its items survive view
        // destruction and a recreated view reuses the same list.
        adapter = new MusicAdapter();

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, so arguments without "arg_type" give type 0
            // and the billboard list.
            type = args.getInt("arg_type");
        }

        // Registered for the whole fragment lifetime and paired with the unregister in onDestroy;
        // registering twice would throw in EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_recycler_view);
        // Rows use a fixed item layout, so content changes do not alter the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.id_empty_view);

        tipsView = (TextView) rootView.findViewById(R.id.id_tips);
        if (1 == type) {
            if (tipsView != null) {
                tipsView.setText(R.string.tips_youtube_trending);
            }
        } else {
            if (tipsView != null) {
                tipsView.setText(R.string.tips_billboard_hot100);
            }
        }

        // Every new view first tries the cache, so returning to the fragment does not always hit
        // the network.
        loadData(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewCache();
    }

    /**
     * A change of current music only changes which row is highlighted, so a full rebind is enough.
     */
    @Subscribe
    public final void onMusicChange(MusicChangeEvent event) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public final void onMusicClose(CloseEvent event) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When the fragment becomes the visible page, rows are rebound so the highlight matches the
     * music now playing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears viewCache if it was ever created; called when the view is destroyed.
     */
    public void clearFindViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Static so it holds no reference to the fragment; it reaches the activity only through
     * setActivity.
     */
    public static final class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {

        /**
         * Owned list that setItems replaces in full; it is also handed to the player as the
         * playlist on a row click.
         */
        private final ArrayList<Music> items = new ArrayList<>();

        private FragmentActivity activity;

        public final void setActivity(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_list_item, parent, false);
            return new MusicViewHolder(rootView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final MusicViewHolder holder, int position) {
            // Every snippet, thumbnail and statistics level is null-checked because any of them
            // may be missing from the API data.
            final Music music = items.get(position);

            holder.getTitleView().setText(music.getSnippet() == null ? null : music.getSnippet().getTitle());

            // A null URI is passed when any level down to the high-quality thumbnail is missing.
            holder.getThumbView().setImageURI(music.getSnippet() == null || music.getSnippet().getThumbnails() == null
                    || music.getSnippet().getThumbnails().getHigh() == null ? null : music.getSnippet()
                    .getThumbnails().getHigh().getUrl());

            String viewCount;
            // The assignment inside the condition reads the view count once; when it or statistics
            // is missing, the row shows the normalized duration instead.
            if (music.getStatistics() == null || null == (viewCount = music.getStatistics().getViewCount())) {
                holder.getViewCountView().setText(
                        AppHelper.INSTANCE.normalizeDuration(music.getContentDetails() == null ? null : music
                                .getContentDetails().getDuration()));
            } else {
                // format
                holder.getViewCountView().setText(AppHelper.INSTANCE.formatViewCount(viewCount));
            }

            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppHelper.INSTANCE.playMusic(activity, music);
                    // The current adapter list becomes the playlist after playback starts, so
                    // next/previous follow this chart.
                    MusicPlayerManager.INSTANCE.setPlaylist(items);
                    // Rebinds all rows so the newly played item gets the playing colour.
                    notifyDataSetChanged();
                }
            });

            // Opens the add-to-playlist dialog for this row's music; it uses the activity given
            // through setActivity.
            holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PlaylistDialogs.INSTANCE.addToPlaylist(activity, music);
                }
            });

            String curId = MusicPlayerManager.getCurrentMusicId();
            // Null-safe equality: a row counts as playing when its id equals the current id,
            // including when both are null.
            if (curId == null ? music.getId() == null : curId.equals(music.getId())) {
                // set color
                FragmentActivity activity = this.activity;
                // Without an activity the colours cannot be resolved, so binding ends here with
                // the other fields already set.
                if (null == activity) {
                    return;
                }
                holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.playing_color));
                holder.getViewCountView().setTextColor(ContextCompat.getColor(activity, R.color.playing_color));
            } else {
                FragmentActivity activity = this.activity;
                if (null == activity) {
                    return;
                }
                holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.music_title_color));
                holder.getViewCountView().setTextColor(ContextCompat.getColor(activity, R.color.music_view_color));
            }
        }

        /**
         * A null list is ignored and leaves the current rows; a non-null list, even an empty one,
         * replaces them all.
         */
        public final void setItems(List<Music> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Looks up each row's child views once, when the holder is created, so binding only reads the
     * stored references.
     */
    public static final class MusicViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private SimpleDraweeView thumbView;

        private TextView titleView;

        private ImageView addButton;

        private TextView viewCountView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.id_root);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.id_thumb);
            titleView = (TextView) itemView.findViewById(R.id.id_title);
            addButton = (ImageView) itemView.findViewById(R.id.id_add);
            viewCountView = (TextView) itemView.findViewById(R.id.id_view_count);
        }

        public final View getRootView() {
            return rootView;
        }

        public final SimpleDraweeView getThumbView() {
            return thumbView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final ImageView getAddButton() {
            return addButton;
        }

        public final TextView getViewCountView() {
            return viewCountView;
        }

    }

}
