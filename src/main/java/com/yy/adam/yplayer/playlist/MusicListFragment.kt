/*
 * Shows one music list in a RecyclerView, and you can swipe a row to remove it. The type argument
 * picks the source: 1 is favorites, 2 is recently played and 3 is the playlist named by the title.
 * onCreate reads the arguments, builds the adapter and registers for EventBus events. onCreateView
 * then wires the views and attaches MusicSwipeCallback, and onActivityCreated hands the adapter
 * the activity and loads the list. A swipe ends in showRemoveDialog or removeItem, which the
 * callback and the dialog listener call back into.
 */
package com.yy.adam.yplayer.playlist

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.data.DataCenter
import com.yy.adam.yplayer.event.MusicChangeEvent
import com.yy.adam.yplayer.event.RecentChangeEvent
import com.yy.adam.yplayer.util.Toaster

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicListFragment : Fragment() {
  companion object {
    /**
     * The argument keys here are the ones onCreate reads. type later selects the data source in
     * refreshList.
     */
    fun newInstance(type: Int, title: String): MusicListFragment {
      val fragment = MusicListFragment()
      val args = Bundle()
      args.putInt("arg_type", type)
      args.putString("arg_title", title)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Stays -1 if no arguments are given. That value matches no branch in refreshList, so the
   * adapter is never filled.
   */
  private var type = -1
  private lateinit var title: String

  private lateinit var mBack: ImageView
  private lateinit var mTitle: TextView
  private lateinit var mRecyclerView: RecyclerView
  internal lateinit var mAdapter: MusicListAdapter
  private var cache: HashMap<*, *>? = null

  private lateinit var emptyView: View

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_music_list, container, false)
    mBack = view.findViewById(R.id.id_back)
    mTitle = view.findViewById(R.id.id_title)
    mRecyclerView = view.findViewById(R.id.id_recycler_view)
    mRecyclerView.layoutManager = LinearLayoutManager(activity)
    emptyView = view.findViewById(R.id.id_empty_view)
    // mAdapter already exists because onCreate runs before onCreateView.
    mRecyclerView.adapter = mAdapter
    // Swipe-to-remove is attached only when a context is available.
    context?.run {
      val itemTouchHelper = ItemTouchHelper(MusicSwipeCallback(this, this@MusicListFragment))
      itemTouchHelper.attachToRecyclerView(mRecyclerView)
    }

    mBack.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        activity?.finish()
      }
    })
    mTitle.text = title
    return view
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Arguments are required here, because the lateinit title is read right after to build the
    // adapter.
    arguments?.run {
      type = this.getInt("arg_type")
      title = getString("arg_title")
    }
    mAdapter = MusicListAdapter(title)
    // Paired with unregister in onDestroy, so events keep arriving between onDestroyView and
    // onDestroy, and mAdapter still exists then.
    EventBus.getDefault().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearCache()
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPlayingMusicChanged(event: MusicChangeEvent) {
    // Any change of the playing track redraws every row.
    mAdapter.notifyDataSetChanged()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onRecentPlayChanged(event: RecentChangeEvent) {
    // Only the recently played list reloads. The other lists ignore this event.
    if (2 == type) {
      mAdapter.setMusicList(DataCenter.instance.recentlyPlayed)
    }
  }

  fun clearCache() {
    if (null != cache) {
      cache?.run {
        this.clear()
      }
    }
  }

  /**
   * Cancel redraws the whole list, which brings the swiped row back. Remove goes to
   * RemoveMusicClickListener. The dismiss listener runs after either button and redraws the row at
   * the holder's current position.
   */
  internal fun showRemoveDialog(holder: RecyclerView.ViewHolder) {
    activity?.run activity@{
      LayoutInflater.from(this).inflate(R.layout.remove_music_dialog, null).run {
        val box = this.findViewById<CheckBox>(R.id.id_checkbox)
        val dialog = AlertDialog.Builder(this@activity)
            .setView(this)
            .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
              override fun onClick(dialog: DialogInterface?, which: Int) {
                this@MusicListFragment.mAdapter.notifyDataSetChanged()
              }
            })
            .setPositiveButton(R.string.remove, RemoveMusicClickListener(box, this@MusicListFragment, holder))
            .create()
        dialog.show()
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
          override fun onDismiss(dialog: DialogInterface?) {
            this@MusicListFragment.mAdapter.notifyItemChanged(holder.getAdapterPosition())
          }
        })
      }
    }

  }

  /**
   * Types other than 1, 2 and 3 leave the adapter unchanged.
   */
  private fun refreshList() {
    when (type) {
      1 -> {
        DataCenter.instance.favorites.run {
          mAdapter.setMusicList(this)
        }
      }
      2 -> {
        DataCenter.instance.recentlyPlayed.run {
          mAdapter.setMusicList(this)
        }
      }
      3 -> {
        DataCenter.instance.getPlayListMusic(title).run {
          mAdapter.setMusicList(this)
        }
      }
    }
  }

  /**
   * The position is read from the holder at removal time, so it reflects any earlier changes to
   * the list.
   */
  internal fun removeItem(holder: RecyclerView.ViewHolder) {
    (mRecyclerView.adapter as MusicListAdapter).removeMusic(holder.getAdapterPosition())
    Toaster.instance.showToastResId(R.string.music_removed)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The activity is given to the adapter before the list is loaded.
    mAdapter.setActivity(activity)
    refreshList()
  }
}
