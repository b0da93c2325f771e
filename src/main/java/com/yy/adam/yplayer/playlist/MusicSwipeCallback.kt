package com.yy.adam.yplayer.playlist

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.yy.adam.yplayer.util.AppSettings

class MusicSwipeCallback(context: Context, private  val fragment: MusicListFragment) : SwipeToDeleteCallback(context) {

  /**
   * The first swipe turns the guide off and redraws the first row, the only one that shows it; a
   * full redraw would leave the swiped row without a position to remove. The item is then removed
   * at once or after a confirm dialog, depending on the setting.
   */
  override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
    if (AppSettings.instance.needShowGuide) {
      AppSettings.instance.needShowGuide = false
      fragment.mAdapter.notifyItemChanged(0)
    }
    if (AppSettings.instance.showDialogWhenRemoveMusic) {
      fragment.showRemoveDialog(viewHolder)
    } else {
      fragment.removeItem(viewHolder)
    }
  }
}
