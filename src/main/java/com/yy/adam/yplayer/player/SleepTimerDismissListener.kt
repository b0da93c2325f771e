/*
 * Copies the dialog's checkbox state into AppSettings.playLastOneToEnd whenever the sleep timer
 * dialog is dismissed.
 */
package com.yy.adam.yplayer.player

import android.content.DialogInterface
import android.widget.CheckBox

import com.yy.adam.yplayer.util.AppSettings

class SleepTimerDismissListener(val box:CheckBox) :DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface?) {
    AppSettings.instance.playLastOneToEnd = box.isChecked
  }
}
