/*
 * Confirms the remove dialog: it removes the swiped item through the fragment and, when the
 * checkbox is ticked, turns off the confirmation for later swipes.
 */
package com.yy.adam.yplayer.playlist

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox

import com.yy.adam.yplayer.util.AppSettings

class RemoveMusicClickListener(
    val box: CheckBox,
    val fragment: MusicListFragment,
    val holder: RecyclerView.ViewHolder): DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    fragment.removeItem(holder)
    if (box.isChecked) {
      AppSettings.instance.setShowDialogWhenRemoveMusic(false)
    }
  }
}
