/*
 * Utility object that reads screen metrics, formats view counts and durations, and starts playback
 * from the UI. formatIsoDuration feeds normalizeDuration, and parseDuration turns the
 * colon-separated strings into seconds. playMusic is the playback entry point: it checks the
 * float-view permission, then startPlayback hands the track to MusicPlayerManager, starts the
 * service, shows the float window and may schedule the rating prompt. The rating and notification
 * dialogs send their positive buttons through private listeners back into openMarket and
 * openNotificationSettings.
 */
package com.yy.adam.yplayer.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import android.view.ViewConfiguration

import com.flurry.android.FlurryAgent
import com.yy.adam.yplayer.MainActivity
import com.yy.adam.yplayer.MainApp
import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.bean.Music
import com.yy.adam.yplayer.player.MusicPlayerManager
import com.yy.adam.yplayer.player.control.MediaPlaybackService
import com.yy.adam.yplayer.player.floatview.FloatViewManager
import com.yy.adam.yplayer.player.floatview.FloatWindowManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

object AppHelper {
    @JvmStatic
    fun screenWidth(): Int {
        // Falls back to 0 when the system display metrics are null.
        return Resources.getSystem().displayMetrics?.widthPixels ?: 0
    }

    private fun ratioOf(n: Long, d: Long): Float {
        // Rounds n/d to one decimal with integer math: times 10, plus half the divisor, integer
        // division, then times 0.1. For n=1,550,000 and d=1,000,000: (15,500,000 + 500,000) /
        // 1,000,000 = 16, giving 1.6.
        return (n * 10 + d / 2) / d * 0.1f
    }

    fun formatViewCount(viewCount: String): String {
        if (TextUtils.isEmpty(viewCount)) {
            return "0 Views"
        }
        // Strings that already contain lowercase "views" are returned unchanged.
        if (viewCount.contains("views")) {
            return viewCount
        }
        try {
            val viewCountLong = viewCount.toLong()
            // Values from one million up to 999,999,999 get an "M" suffix and values up to
            // 999,999,999,999 get a "B" suffix. Everything else, below a million included, is
            // printed as the raw number.
            if (1000000 <= viewCountLong && 999999999 >= viewCountLong) {
                val ratio = ratioOf(viewCountLong, 1000000)
                // Rounding to two decimals removes float noise left by the 0.1 multiply, so
                // 1,550,000 gives "1.6M Views".
                return "${(Math.round(ratio * 100) / 100f)}M Views"
            } else if (1000000000 <= viewCountLong && 999999999999 >= viewCountLong) {
                val ratio = ratioOf(viewCountLong, 1000000000)
                return "${(Math.round(ratio * 100) / 100f)}B Views"
            } else {
                return "$viewCountLong Views"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Input that is not a number is returned as given.
        return viewCount
    }

    fun formatSeconds(seconds: Long): String {
        // Starts from midnight today and puts the whole count into SECOND. The lenient Calendar
        // carries it into minutes, so 125 gives "02:05". Only the minute and second fields are
        // printed, so whole hours do not appear.
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, seconds.toInt())
        val f = SimpleDateFormat("mm:ss")
        return f.format(c.time)
    }

    fun formatIsoDuration(isoDuration: String?): String {
        var duration = ""
        if (isoDuration != null) {
            // Drops the first two characters, taken to be the "PT" prefix. For "PT1H2M5S" the rest
            // is "1H2M5S", with H at 1, M at 3 and S at 5, which yields "1:02:05". Hours are not
            // zero-padded.
            val time = isoDuration.substring(2)
            val hIndex = time.indexOf('H')
            val mIndex = time.indexOf('M')
            val sIndex = time.indexOf('S')
            if (-1 != hIndex) {
                duration += time.substring(0, hIndex) + ":"
            }
            if (-1 != mIndex) {
                // With no H, hIndex + 1 is 0, so the minutes start at the beginning, e.g. "4M"
                // gives "04:".
                val m = time.substring(hIndex + 1, mIndex)
                duration += if (1 == m.length) "0$m:" else "$m:"
            } else {
                duration += "00:"
            }
            if (-1 != sIndex) {
                var s: String? = null
                // Seconds begin after whichever of H or M comes before them, so "PT45S" gives
                // "00:45".
                if (-1 == hIndex && -1 == mIndex) {
                    s = time.substring(0, sIndex)
                } else if (-1 != hIndex && -1 == mIndex) {
                    s = time.substring(hIndex + 1, sIndex)
                } else if (-1 != mIndex) {
                    s = time.substring(mIndex + 1, sIndex)
                }
                duration += if (1 == s?.length) "0$s" else s
            } else {
                duration += "00"
            }
        }
        return duration
    }

    fun normalizeDuration(duration: String?): String? {
        duration?.let {
            // Only strings containing "PT" are converted. Others pass through as they are, and
            // null stays null.
            return if (it.contains("PT")) formatIsoDuration(it) else it
        }
        return null
    }

    fun parseDuration(originDuration: String?): Long {
        originDuration?.let {
            if (it.isEmpty()) {
                return 0L
            }
            // One part is read as seconds, two as minutes:seconds, and three as
            // hours:minutes:seconds. "1:02:05" gives 3600 + 120 + 5 = 3725, and four or more parts
            // give 0.
            val durationTime = it.split(":")
            try {
                when (durationTime.size) {
                    1 -> {
                        return durationTime[0].toLong()
                    }
                    2 -> {
                        return (durationTime[0].toInt() * 60 + durationTime[1].toInt()).toLong()
                    }
                    3 -> {
                        return (durationTime[0].toInt() * 60 * 60 + durationTime[1].toInt() * 60 + durationTime[2].toInt()).toLong()
                    }
                    else -> {
                        return 0
                    }
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                // A part that does not parse logs a Flurry event with the current title, and the
                // method then returns 0.
                val map = HashMap<String, String>()
                map["Music_Title"] = MusicPlayerManager.getTitle() ?: ""
                FlurryAgent.logEvent("NumberFormatException", map)
            }
        }
        return 0
    }

    fun isCurrentMusic(music: Music?): Boolean {
        // Null music, or music with a null id, is never treated as current.
        music?.let { tempMusic ->
            tempMusic.id?.let { return tempMusic.id == MusicPlayerManager.getCurrentMusicId() }
        }
        return false
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val r = MainApp.getAppContext().resources
        val px = dp * r.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (px + 0.5f).toInt()
    }

    fun hasNavigationBar(context: Context): Boolean {
        val rs = context.resources
        // Reads the framework's own navigation-bar flag by name. If the resource is absent, the
        // code falls back to whether the device lacks a permanent menu key.
        val id = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id != 0) {
            var hasNav = rs.getBoolean(id)
            val sNavBarOverride = getSystemProperty()
            // The qemu.hw.mainkeys property overrides the resource: "1" means hardware keys and so
            // no bar, while "0" forces a bar.
            if ("1" == sNavBarOverride) {
                hasNav = false
            } else if ("0" == sNavBarOverride) {
                hasNav = true
            }
            return hasNav
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey()
        }
    }

    private fun getSystemProperty(): String? {
        var dirtyProperty: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is not public API, so it is reached by reflection. Any failure
                // leaves the result null, which means no override.
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
                m.isAccessible = true
                dirtyProperty = m.invoke(null, "qemu.hw.mainkeys") as String
            } catch (ignored: Throwable) {
            }

        }
        return dirtyProperty
    }

    @JvmStatic
    fun screenHeight(): Int {
        return Resources.getSystem().displayMetrics?.heightPixels ?: 0
    }

    fun showRateDialog(activity: FragmentActivity?) {
        // Returns early instead of showing a dialog on a window that is finishing or destroyed.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // The prompt is marked as shown before it appears, so a "bad" tap or a dismissal still
        // counts as shown.
        AppSettings.instance.setRateDialogShown(true)
        android.support.v7.app.AlertDialog.Builder(activity).setTitle(R.string.rate_title)
                .setMessage(R.string.rate_msg).setPositiveButton(R.string.good, RateDialogListener(activity))
                .setNegativeButton(R.string.bad, null).create().show()
    }

    fun openMarket(context: Context, appPackageName: String) {
        try {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            // If no app handles market: links, the Play Store web URL is opened instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (anfe: android.content.ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    fun playMusic(activity: Activity?, music: Music) {
        if (activity == null) {
            return
        }
        // Without the float-view permission, the code only asks for it and plays nothing. After
        // playback starts, a dialog is offered if notifications are off.
        if (FloatViewManager.hasPermission(activity)) {
            startPlayback(activity, music)
            if (!NotificationManagerCompat.from(MainApp.getAppContext()).areNotificationsEnabled()) {
                showNotificationDialog(activity)
            }
        } else {
            FloatViewManager.requestPermission(activity)
        }
    }

    private fun startPlayback(activity: Activity?, music: Music?) {
        music?.let {
            // Choosing the track that is already current shows a toast, and nothing restarts.
            if (isCurrentMusic(it)) {
                Toaster.instance.showToast("Playing this music, please choose others")
                return
            }
            // The track is set and its video loaded before the service and float window start, so
            // both see the new track.
            MusicPlayerManager.playMusic(it)
            MusicPlayerManager.loadCurrentVideo()
            MediaPlaybackService.start(MainApp.getAppContext())
            FloatWindowManager.getInstance().show()
            scheduleRateDialog(activity)
        }
    }

    private fun scheduleRateDialog(activity: Activity?) {
        // Scheduling happens only after more than one launch, only if the prompt has never been
        // shown, and only from MainActivity.
        if (AppSettings.instance.rateLaunchTimes > 1 && !AppSettings.instance.rateDialogShown && activity != null && activity is MainActivity) {
            activity.scheduleRateDialog()
        }
    }

    private fun showNotificationDialog(activity: Activity?) {
        activity?.let {
            android.support.v7.app.AlertDialog.Builder(it).setTitle(R.string.notification_diable_title)
                    .setMessage(R.string.notification_diable_msg)
                    .setPositiveButton(R.string.enable, NotificationSettingsListener(it))
                    .setNegativeButton(R.string.cancel, null).create().show()
            return
        }
    }

    private fun openNotificationSettings(activity: Activity?) {
        activity?.let {
            val intent = Intent()
            // From Lollipop the app notification page opens, with the package passed under both
            // the older extras and the later APP_PACKAGE key. Earlier versions open the app
            // details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", MainApp.getAppContext().packageName)
                intent.putExtra("app_uid",MainApp.getAppContext().applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", MainApp.getAppContext().packageName)
            } else {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.data = Uri.parse("package:" + MainApp.getAppContext().packageName)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Positive button of the rating dialog, which opens this app's store listing.
     */
    private class RateDialogListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            openMarket(activity, activity.packageName)
        }
    }

    /**
     * Positive button of the notifications dialog, which opens the settings page.
     */
    private class NotificationSettingsListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            openNotificationSettings(activity)
        }
    }
}
