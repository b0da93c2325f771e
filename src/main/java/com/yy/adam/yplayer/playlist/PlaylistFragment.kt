/*
 * Shows the playlist tab: a Favorite row and a Recently Played row with song counts, above a
 * swipeable list of user playlists fed from DataCenter. refreshCounts is the single refresh path.
 * It runs on view creation, on resume, when the tab becomes visible, and on each FavorEvent,
 * PlaylistChangeEvent or RecentChangeEvent from EventBus. The adapter is created once in onCreate
 * and outlives the views, being set on each new RecyclerView in onCreateView. A swipe hands the
 * row's ViewHolder to showRemoveDialog, which either removes that playlist or redraws the row.
 */
package com.yy.adam.yplayer.playlist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.data.DataCenter
import com.yy.adam.yplayer.event.FavorEvent
import com.yy.adam.yplayer.event.PlaylistChangeEvent
import com.yy.adam.yplayer.event.RecentChangeEvent
import com.yy.adam.yplayer.util.AppSettings
import com.yy.adam.yplayer.util.Toaster
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlaylistFragment : Fragment() {
    companion object {
        fun newInstance(): PlaylistFragment = PlaylistFragment()
    }

    private var favorLayout: View? = null
    private var favorCountView: TextView? = null
    private var recentLayout: View? = null
    private var recentCountView: TextView? = null
    private var createListButton: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: PlaylistListAdapter? = null
    private var viewCache: HashMap<*, *>? = null

    // Swiping a playlist away asks the user before removing it
    class PlaylistSwipeCallback(context: Context, private val fragment: PlaylistFragment) : SwipeToDeleteCallback(context) {

        /**
         * The direction argument is not checked here, so whichever swipe reaches this callback
         * opens the confirm dialog instead of removing at once.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            fragment.showRemoveDialog(viewHolder)
        }
    }

    /**
     * Each dialog outcome ends in a redraw that puts the swiped row back in place. Cancel calls
     * notifyDataSetChanged, and dismissal calls notifyItemChanged. Removal reads
     * holder.adapterPosition when Remove is tapped, so it uses the row's position at that moment.
     */
    private fun showRemoveDialog(holder: RecyclerView.ViewHolder) {
        // Copies the Fragment's activity property into a local so the null check holds; with no
        // host activity the dialog is not shown.
        val activity = activity
        if (activity != null) {
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.sure_to_remove_list)
                    .setMessage(R.string.remove_list_msg)
                    .setNegativeButton(R.string.cancel) { _, _ -> adapter?.notifyDataSetChanged() }
                    .setPositiveButton(R.string.remove) { _, _ ->
                        val adapter = recyclerView?.adapter as PlaylistListAdapter
                        adapter.removePlaylist(holder.adapterPosition)
                        Toaster.instance.showToastResId(R.string.remove_list_succ)
                    }.create()
            dialog.show()
            dialog.setOnDismissListener { adapter?.notifyItemChanged(holder.adapterPosition) }
        }
    }

    private fun loadAd2(view: View?) {
        if (AppSettings.instance.premium && view != null) {
            val adView = view.findViewById<AdView>(R.id.adView)
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    private fun showCreateListDialog() {
        PlaylistDialogs.INSTANCE.showCreateDialog(activity)
    }

    private fun openRecentScreen() {
        HostActivity.Companion.start(activity, 2, "Recently Played")
    }

    private fun openFavoriteScreen() {
        HostActivity.Companion.start(activity, 1, "Favorite")
    }

    /**
     * Text is built from collection sizes, e.g. 3 favorites gives "3 Songs". Safe calls let this
     * run from event handlers or setUserVisibleHint while no view exists; the adapter still
     * receives the current playlists then.
     */
    private fun refreshCounts() {
        favorCountView?.text = "${DataCenter.instance.favorites.size} Songs"
        recentCountView?.text = "${DataCenter.instance.recentlyPlayed.size} Songs"
        adapter?.setPlaylists(DataCenter.instance.playLists)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The adapter already exists from onCreate, so it is non-null here and receives the host
     * activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter?.let {
            it.setActivity(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = PlaylistListAdapter()
        // Registered for the whole fragment lifetime, so events also arrive between onDestroyView
        // and onDestroy, when the view fields still point at old views.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_play_list, container, false)
        favorLayout = rootView.findViewById(R.id.id_favor_ly)
        favorCountView = rootView.findViewById(R.id.id_favor_count)
        recentLayout = rootView.findViewById(R.id.id_recenty_ly)
        recentCountView = rootView.findViewById(R.id.id_recent_count)
        createListButton = rootView.findViewById(R.id.id_create_list)
        recyclerView = rootView.findViewById(R.id.id_recycler_view)
        // The swipe helper is attached only when a context is available; without it the list shows
        // but cannot be swiped.
        recyclerView?.let {
            it.setLayoutManager(LinearLayoutManager(activity))
            it.setAdapter(adapter)
            val context: Context? = context
            if (context != null) {
                val callback: ItemTouchHelper.Callback = PlaylistSwipeCallback(context, this)
                ItemTouchHelper(callback).attachToRecyclerView(it)
            }
        }
        favorLayout?.setOnClickListener { _ -> openFavoriteScreen() }
        recentLayout?.setOnClickListener { _ -> openRecentScreen() }
        createListButton?.setOnClickListener { _ -> showCreateListDialog() }
        // Fills the counts on first display, before any change event arrives.
        refreshCounts()
        loadAd2(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the map is emptied; the view fields set in onCreateView keep their old references
        // until the next onCreateView.
        clearViewCache()
    }

    @Subscribe
    fun onFavorChange(event: FavorEvent) {
        refreshCounts()
    }

    @Subscribe
    fun onPlaylistChange(event: PlaylistChangeEvent) {
        refreshCounts()
    }

    @Subscribe
    fun onRecentChange(event: RecentChangeEvent) {
        refreshCounts()
    }

    override fun onResume() {
        super.onResume()
        refreshCounts()
    }

    /**
     * This can be called before onCreateView; refreshCounts then only updates the adapter, because
     * the views are still null.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshCounts()
        }
    }
}
