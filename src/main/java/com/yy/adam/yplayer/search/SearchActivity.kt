/*
 * Runs a text search and lists the matching songs. The query comes from the edit box, optionally
 * prefilled from the "arg_word" extra passed to start, which searches at once. MusicSearch answers
 * through a callback that fills SearchAdapter and clears the loading state; the empty view is
 * shown only when the adapter has no items. Tapping a result plays it and makes the result list
 * the player's playlist. The activity also hosts a bar player fragment: MusicChangeEvent, or
 * onResume while music plays, places it in id_bar_player, and CloseEvent removes it.
 */
package com.yy.adam.yplayer.search

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.api.ResultCallback
import com.yy.adam.yplayer.bean.Music
import com.yy.adam.yplayer.event.CloseEvent
import com.yy.adam.yplayer.event.MusicChangeEvent
import com.yy.adam.yplayer.player.BarPlayerFragment
import com.yy.adam.yplayer.player.MusicPlayerManager
import com.yy.adam.yplayer.playlist.PlaylistDialogs
import com.yy.adam.yplayer.util.AppHelper
import com.yy.adam.yplayer.util.Toaster
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : AppCompatActivity() {
    companion object {
        /**
         * A null activity starts nothing. A null word is stored as null, so prefillSearch skips
         * the automatic search.
         */
        fun start(activity: Activity?, word: String?) {
            if (activity != null) {
                val intent = Intent(activity, SearchActivity::class.java)
                intent.putExtra("arg_word", word)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * These lateinit fields are assigned in bindViews and setupAdapter during onCreate; reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var searchEditText: EditText
    private lateinit var searchButton: ImageView
    private lateinit var backButton: ImageView
    private lateinit var resultsRecycler: RecyclerView
    private lateinit var adapter: SearchAdapter
    private lateinit var emptyView: View
    private lateinit var loadingBar: ProgressBar
    private var playerFragment: Fragment? = null
    private var searchWord: String? = null

    private fun setupAdapter() {
        adapter = SearchAdapter()
        adapter.setActivity(this)
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout when the list changes.
        resultsRecycler.setHasFixedSize(true)
        resultsRecycler.layoutManager = LinearLayoutManager(this)
        resultsRecycler.adapter = adapter
    }

    /**
     * While loading, the empty view is hidden so it does not show under the spinner. Afterwards it
     * is recomputed from the adapter, so an error leaves earlier results visible and shows the
     * empty view only if there were none.
     */
    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            loadingBar.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        } else {
            loadingBar.visibility = View.GONE
            updateEmptyView()
            hideKeyboard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        searchWord = intent.getStringExtra("arg_word")
        bindViews()
        setupAdapter()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Fragment transactions must run on the main thread. commitAllowingStateLoss avoids the
     * IllegalStateException that commit() throws if an event lands after onSaveInstanceState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(event: CloseEvent) {
        playerFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicChange(event: MusicChangeEvent) {
        // One BarPlayerFragment is created lazily and reused. replace puts it into id_bar_player
        // each time, removing whatever fragment was there.
        if (playerFragment == null) {
            playerFragment = BarPlayerFragment.factory.newInstance()
        }
        playerFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.id_bar_player, it).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls the handler directly with a new event, so the bar player is shown again when
        // returning to this screen while music plays.
        if (MusicPlayerManager.isPlaying()) {
            onMusicChange(MusicChangeEvent())
        }
    }

    private fun bindViews() {
        searchEditText = findViewById(R.id.id_search_et)
        searchButton = findViewById(R.id.id_search)
        backButton = findViewById(R.id.id_back)
        resultsRecycler = findViewById(R.id.id_recycler_view)
        emptyView = findViewById(R.id.id_empty_view)
        loadingBar = findViewById(R.id.id_loading_bar)

        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs a search. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return true
                }
                return false
            }
        })
        searchButton.setOnClickListener { performSearch() }
        backButton.setOnClickListener { finish() }
        prefillSearch()
    }

    private fun prefillSearch() {
        // A whitespace-only word passes this check, but performSearch trims it to empty and shows
        // a toast instead of searching.
        if (!searchWord.isNullOrEmpty()) {
            searchEditText.setText(searchWord)
            hideKeyboard()
            performSearch()
        }
    }

    private fun performSearch() {
        // The query is trimmed, e.g. "  jazz " becomes "jazz", and an empty result sends no
        // request. Both callback paths end with setLoadingState(false), so the spinner is cleared
        // on success and on error.
        val key: String = searchEditText.text.toString().trim()
        if (key.isEmpty()) Toaster.instance.showToast("Please input what you what to search") else {
            hideKeyboard()
            setLoadingState(true)
            MusicSearch.instance.search(key, object : ResultCallback<List<Music>> {
                override fun onError(code: Int, message: String?) {
                    Toaster.instance.showToast(message)
                    setLoadingState(false)
                }

                override fun onSuccess(result: List<Music>?) {
                    // A null result is ignored by updateMusicList, so the previous results remain
                    // listed.
                    adapter.updateMusicList(result)
                    setLoadingState(false)
                }
            })
        }
    }

    private fun hideKeyboard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    private fun updateEmptyView() {
        emptyView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Holds the current search results in its own list. updateMusicList replaces the whole
     * contents, and the activity reference is needed for playing, adding to playlists and
     * resolving colours.
     */
    class SearchAdapter : RecyclerView.Adapter<SearchViewHolder>() {
        private val musicList: ArrayList<Music> = ArrayList()
        private var activity: FragmentActivity? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.hot_list_item, parent, false)
            return SearchViewHolder(rootView)
        }

        fun setActivity(activity: FragmentActivity?) {
            this.activity = activity
        }

        /**
         * A row is highlighted when MusicPlayerManager's current id equals music.id. A tap plays
         * the song, passes this adapter's list to MusicPlayerManager.setPlaylist, then redraws
         * every row so the highlight moves to the new song.
         */
        override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
            val music = musicList[position]
            holder.titleView.text = music.snippet?.title
            holder.thumbView.setImageURI(music.snippet?.thumbnails?.high?.url)
            music.statistics?.viewCount?.let { holder.viewCountView.text =  AppHelper.formatViewCount(it)}
            holder.rootView.setOnClickListener(View.OnClickListener {
                AppHelper.playMusic(activity, music)
                MusicPlayerManager.setPlaylist(musicList)
                notifyDataSetChanged()
            })
            holder.addButton.setOnClickListener(View.OnClickListener { PlaylistDialogs.INSTANCE.addToPlaylist(activity, music) })
            // The song that is playing now is highlighted
            if (MusicPlayerManager.getCurrentMusicId() == music.id) {
                // With no activity set, binding returns here and the title and count colours are
                // left as they were.
                val context = activity ?: return
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.playing_color))
                holder.viewCountView.setTextColor(ContextCompat.getColor(context, R.color.playing_color))
            } else {
                val context = activity ?: return
                holder.titleView.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text))
                holder.viewCountView.setTextColor(ContextCompat.getColor(context, R.color.light_focus))
            }
        }

        fun updateMusicList(list: List<Music>?) {
            // A null list leaves the data untouched; an empty list clears it, and then
            // updateEmptyView shows the empty view.
            if (list != null) {
                musicList.clear()
                musicList.addAll(list)
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return musicList.size
        }
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused each time the holder is bound.
         */
        val rootView: View = itemView.findViewById(R.id.id_root)
        val titleView: TextView = itemView.findViewById(R.id.id_title)
        val thumbView: SimpleDraweeView = itemView.findViewById(R.id.id_thumb)
        val addButton: ImageView = itemView.findViewById(R.id.id_add)
        val viewCountView: TextView = itemView.findViewById(R.id.id_view_count)
    }
}
