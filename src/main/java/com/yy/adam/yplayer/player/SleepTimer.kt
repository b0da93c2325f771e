/*
 * Shows a sleep timer dialog and keeps the timer's state in one process-wide object. The dialog
 * lists seven rows. Picking a fixed row stores its delay, moves the check mark, closes the dialog
 * and schedules an alarm. Picking Off cancels the alarm and resets the state. Picking Custom opens
 * a time picker, whose listener stores the hours and minutes and schedules the alarm.
 * scheduleAlarm and cancelAlarm build the same broadcast PendingIntent so that they act on one
 * alarm. Closing the dialog writes its checkbox back to AppSettings.
 */
package com.yy.adam.yplayer.player

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import com.yy.adam.yplayer.MainApp
import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.util.AppSettings
import com.yy.adam.yplayer.util.Toaster

object SleepTimer {

  /**
   * Row index that shows the check mark: 0 is Off, 1 to 5 are the fixed delays and 6 is Custom.
   */
  private var selectedPreset = 0

  /**
   * Added to the current wall-clock time by scheduleAlarm, so it must be set before that call.
   */
  private var delayMillis = 0L

  /**
   * Only the custom picker sets these, and formatDelay reads them.
   */
  private var hours = 0
  private  var minutes = 0

  /**
   * Called from cancelAlarm, so the next dialog shows Off as checked.
   */
  fun reset() {
    selectedPreset = 0
    delayMillis = 0
    hours = 0
    minutes = 0
  }

  /**
   * The adapter gets the activity, which it needs to open the time picker, and the dialog, which
   * it needs to close the dialog on a row click.
   */
  fun showSleepTimerDialog(activity: FragmentActivity) {
    LayoutInflater.from(activity)
        .inflate(R.layout.sleep_timer_dialog, null).run {
        val recyclerView = this.findViewById<RecyclerView>(R.id.id_recycler_view)
        val box = this.findViewById<CheckBox>(R.id.id_checkbox)
          // The checkbox starts from the stored setting and is written back only when the dialog
          // is dismissed.
          box.isChecked = AppSettings.instance.playLastOneToEnd
          val adapter = SleepTimerAdapter()
          adapter.activity = activity
          recyclerView.layoutManager = LinearLayoutManager(activity)
          recyclerView.adapter = adapter
          val dialog = AlertDialog.Builder(activity).create()
          dialog.setView(this)
          dialog.show()
          adapter.dialog = dialog
          // Any dismissal, including one caused by a row click, saves the checkbox.
          dialog.setOnDismissListener(SleepTimerDismissListener(box))
        }
   }

  /**
   * Reads and writes SleepTimer's private fields, which Kotlin allows from a nested class.
   */
  class SleepTimerAdapter:RecyclerView.Adapter<SleepTimerViewHolder>() {
    var activity: FragmentActivity? = null
    var dialog: AlertDialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SleepTimerViewHolder {
      return inflateItem(parent, viewType)
    }

    override fun onBindViewHolder(holder: SleepTimerViewHolder, position: Int) {
      bindItem(holder, position)
    }

    override fun getItemCount(): Int {
      // Seven rows, one for each branch 0 to 6 in bindItem.
      return 7
    }

    private fun dismissDialog() {
      if(null != dialog) {
        dialog?.dismiss()
      }
    }

    /**
     * Sets each row's label and click action by position, and shows the check mark only on the row
     * equal to selectedPreset.
     */
    private fun bindItem(holder: SleepTimerViewHolder, position: Int) {
      if(position == SleepTimer.selectedPreset) {
        holder.checkView.visibility = View.VISIBLE
      } else {
        holder.checkView.visibility = View.GONE
      }
      when (position) {
        0 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_off)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 0
              SleepTimer.delayMillis = 0
              // Rebinds the rows so the check mark moves, even though the dialog closes right
              // after.
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              // Also resets hours and minutes, so a later custom label shows no stale time.
              SleepTimer.cancelAlarm()
            }
          })
        }
        1 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_10)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 1
              // 10 × 60 × 1000 = 600,000 ms. The L suffix makes it a Long.
              SleepTimer.delayMillis = 10*60*1000L
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              // The row's own label is used as the delay text in the confirmation message.
              SleepTimer.scheduleAlarm(holder.nameView.text.toString())
            }
          })
        }
        2 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_20)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 2
              SleepTimer.delayMillis = 20*60*1000L
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              SleepTimer.scheduleAlarm(holder.nameView.text.toString())
            }
          })
        }
        3 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_30)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 3
              SleepTimer.delayMillis = 30*60*1000L
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              SleepTimer.scheduleAlarm(holder.nameView.text.toString())
            }
          })
        }
        4 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_45)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 4
              SleepTimer.delayMillis = 45*60*1000L
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              SleepTimer.scheduleAlarm(holder.nameView.text.toString())
            }
          })
        }
        5 -> {
          holder.nameView.text = MainApp.getAppContext().getString(R.string.sleep_timer_60)
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              SleepTimer.selectedPreset = 5
              SleepTimer.delayMillis = 60*60*1000L
              notifyDataSetChanged()
              this@SleepTimerAdapter.dismissDialog()
              SleepTimer.scheduleAlarm(holder.nameView.text.toString())
            }
          })
        }
        6 -> {
          var customText = MainApp.getAppContext().getString(R.string.sleep_timer_custom)
          // For example, a custom 1:30 gives the label "Custom(1 hour 30 minutes later)", but only
          // while Custom is the selected row.
          if(6 == SleepTimer.selectedPreset) {
            customText += "(" + SleepTimer.formatDelay() + ")"
          }
          holder.nameView.text = customText
          holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              // The list dialog closes before the picker opens. If the picker is cancelled, the
              // state and any earlier alarm stay unchanged.
              this@SleepTimerAdapter.dismissDialog()
              // If activity was never set, no picker is shown.
              SleepTimer.showTimePickerDialog(activity)
            }
          })
        }
      }
    }


    /**
     * viewType is ignored because every row uses the same item layout.
     */
    private fun inflateItem(parent: ViewGroup, type: Int): SleepTimerViewHolder {
      return SleepTimerViewHolder(
          LayoutInflater.from(parent.context).inflate(R.layout.sleep_timer_dialog_item, parent, false)
      )
    }
  }


  class SleepTimerViewHolder constructor(itemView: View) :RecyclerView.ViewHolder(itemView) {
    val rootView:View = itemView.findViewById(R.id.id_root)
    val nameView:TextView = itemView.findViewById(R.id.id_name)
    val checkView:ImageView = itemView.findViewById(R.id.id_check)
  }

  // Custom delay picked from the time picker, given as hours and minutes
  private object SleepTimerTimeListener : TimePickerDialog.OnTimeSetListener {
    /**
     * The picked hour and minute are used as a length of time, not a clock time. For example, 1:30
     * gives (60 + 30) × 60 × 1000 = 5,400,000 ms. The largest value, 23:59, gives 86,340,000,
     * which fits in an Int before toLong.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
      SleepTimer.run {
        selectedPreset = 6
        hours = hourOfDay
        minutes = minute
        delayMillis = ((hourOfDay * 60 + minute) * 60 * 1000).toLong()
        scheduleAlarm(formatDelay())
      }
    }
  }

  /**
   * Uses RTC_WAKEUP at now + delayMillis. Because the intent and request code match cancelAlarm's,
   * a new set replaces any earlier alarm for the same PendingIntent instead of adding a second
   * one.
   */
  private fun scheduleAlarm(delayText: String) {
    val intent = Intent(MainApp.getAppContext(), SleepTimerReceiver::class.java)
    val pendingIntent = PendingIntent.getBroadcast(MainApp.getAppContext(), 237845, intent, 0)
    val alarmManager = MainApp.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent)
    Toaster.instance.showToast("Succeed. Will stop play " + delayText)
  }

  /**
   * Builds a PendingIntent equal to scheduleAlarm's, so AlarmManager.cancel matches the pending
   * alarm. It then clears the state.
   */
  private fun cancelAlarm(){
    val intent = Intent(MainApp.getAppContext(), SleepTimerReceiver::class.java)
    val pendingIntent = PendingIntent.getBroadcast(MainApp.getAppContext(), 237845, intent, 0)
    val alarmManager = MainApp.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(pendingIntent)
    reset()
    Toaster.instance.showToast("Sleep Timer Canceled")
  }

  private fun showTimePickerDialog(activity: FragmentActivity?) {
    activity?.run {
      // The picker starts at 0:00 in 24-hour mode.
      TimePickerDialog(this, SleepTimerTimeListener, 0, 0, true).show()
    }
  }


  /**
   * Leaves out the hour part when hours is 0. For example, 0 hours and 5 minutes gives "5 minutes
   * later", and 2 hours and 0 minutes gives "2 hour 0 minutes later".
   */
  private fun formatDelay(): String {
    return StringBuilder().run {
      if (hours > 0) {
        append(hours)
        append(" hour ")
      }
      append(minutes)
      append(" minutes later")
    }.toString()
  }
}
