/*
 * Shows the current track's cover, title, progress and controls for a player held by
 * MusicPlayerManager, and passes taps on to it, to AppSettings, DataCenter and the hosting
 * PlayerActivity. onCreateView binds the views, pulls the current state through refreshView, and
 * registers playerListener with the manager and the fragment itself with EventBus; onDestroyView
 * undoes both. Player callbacks drive the seek bar, the time labels and the play icon, while a
 * MusicChangeEvent refreshes the whole screen. Turning to landscape moves the player's full-screen
 * view into landPlayer, hides the float window and enters immersive mode, and turning to portrait
 * hides landPlayer, shows the float window and restores the system UI.
 */
package com.yy.adam.yplayer.player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener
import com.yy.adam.yplayer.MainApp
import com.yy.adam.yplayer.R
import com.yy.adam.yplayer.event.MusicChangeEvent
import com.yy.adam.yplayer.data.DataCenter
import com.yy.adam.yplayer.player.floatview.FloatWindowManager
import com.yy.adam.yplayer.util.AppHelper
import com.yy.adam.yplayer.util.AppSettings
import com.yy.adam.yplayer.util.Logger
import com.yy.adam.yplayer.util.Toaster

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerFragment : Fragment() {

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance in the process and, once true,
         * stays true until the process ends.
         */
        private var rateChecked = false
    }

    private lateinit var rootView: View
    private lateinit var musicCoverView: SimpleDraweeView
    private lateinit var titleView: TextView
    private lateinit var backButton: ImageView
    private lateinit var fullButton: ImageView
    private lateinit var shareButton: ImageView
    private lateinit var playButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var favorButton: ImageView
    private lateinit var batteryButton: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var durationView: TextView
    private lateinit var progressView: TextView
    private lateinit var loopButton: ImageView
    /**
     * Holds the player's full-screen view while in landscape and is hidden in portrait.
     */
    private lateinit var landPlayer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Every lateinit view is assigned here before refreshView and the listeners use them, and
     * reading one before this point throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_player, container, false)
        rootView = view.findViewById(R.id.id_root)
        musicCoverView = view.findViewById(R.id.id_music_cover)
        titleView = view.findViewById(R.id.id_title)
        backButton = view.findViewById(R.id.id_back)
        fullButton = view.findViewById(R.id.id_full_btn)
        shareButton = view.findViewById(R.id.id_share)
        playButton = view.findViewById(R.id.id_play_btn)
        nextButton = view.findViewById(R.id.id_next_btn)
        favorButton = view.findViewById(R.id.id_favor_btn)
        batteryButton = view.findViewById(R.id.id_battery_btn)
        seekBar = view.findViewById(R.id.id_seek_bar)
        durationView = view.findViewById(R.id.id_duration_time)
        progressView = view.findViewById(R.id.id_progress_time)
        landPlayer = view.findViewById(R.id.id_land_player)
        loopButton = view.findViewById(R.id.id_loop_btn)

        refreshView()
        // This listener and the battery one cast the activity to PlayerActivity, so hosting the
        // fragment anywhere else makes the cast throw ClassCastException.
        rootView.setOnClickListener {
            activity?.let {
                (it as PlayerActivity).restoreBrightness()
            }
        }
        backButton.setOnClickListener {
            activity?.finish()
        }
        fullButton.setOnClickListener {
            // Only asks for landscape; the landscape layout is applied later by
            // onConfigurationChanged when the new orientation is reported.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        shareButton.setOnClickListener {
            shareMusic()
        }
        playButton.setOnClickListener {
            togglePlayback()
        }
        nextButton.setOnClickListener {
            playNext()
        }
        favorButton.setOnClickListener {
            toggleFavor()
        }
        batteryButton.setOnClickListener {
            activity?.let {
                (it as PlayerActivity).toggleDim()
            }
        }
        loopButton.setOnClickListener {
            toggleLoop()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out the changes made by updateProgress, so each reported
                // position is not sent back to the player as a seek.
                if (fromUser) {
                    // The progress value is in the same unit as getCurrentSecond, because
                    // updateProgress sets progress from that second value.
                    MusicPlayerManager.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })


        updateFavorIcon()
        MusicPlayerManager.addPlayerListener(playerListener)
        // Paired with the unregister in onDestroyView; EventBus finds onMusicChange through its
        // @Subscribe annotation.
        EventBus.getDefault().register(this)
        checkRateLaunch()

        loadAd(view)
        return view
    }

    /**
     * The seek bar max comes from the formatted duration text parsed back by parseDuration. The
     * progress is the callback's float second truncated by toInt, so 83.7 becomes 83, while the
     * label text is read separately from getCurrentSecond.
     */
    private fun updateProgress(progress: Float) {
        val duration = AppHelper.normalizeDuration(MusicPlayerManager.getDuration())
        durationView.text = duration
        val progressText = AppHelper.formatSeconds(MusicPlayerManager.getCurrentSecond().toLong())
        progressView.text = progressText

        val maxProgress = AppHelper.parseDuration(duration).toInt()
        seekBar.max = maxProgress
        seekBar.progress = progress.toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener and unregistering stops callbacks from reaching views of a
        // destroyed hierarchy, and EventBus throws if a subscriber that is already registered
        // registers again in a later onCreateView.
        MusicPlayerManager.removePlayerListener(playerListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Created once with the fragment, so the same instance registered in onCreateView is the one
     * removed in onDestroyView.
     */
    private val playerListener = object: YouTubePlayerListener {
        override fun onReady() {

        }

        override fun onCurrentSecond(second: Float) {
            updateProgress(second)

        }

        // Any other state leaves the play icon unchanged.
        override fun onStateChange(state:Int) {
            // 1: playing, 2: paused
            when(state) {
                1 -> {
                    setPlayIcon(true)
                }
                2 -> {
                    setPlayIcon(false)
                }
            }
        }

    }

    /**
     * The parameter shadows the rootView field and receives the inflated layout from onCreateView;
     * if it is null, no ad is requested.
     */
    private fun loadAd(rootView: View?) {
        if (rootView != null) {
            val adView: AdView = rootView.findViewById(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }

    }

    private fun setPlayIcon(playing: Boolean) {
        val resId = if (playing) R.drawable.pause else R.drawable.play
        playButton.setImageResource(resId)
    }

    /**
     * An undefined orientation falls through both branches and changes nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.logDebug("PlayerFragment", "to land")
                showLandPlayer()
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Logger.logDebug("PlayerFragment", "to portrait")
                hideLandPlayer()
            }
        }
    }

    /**
     * Sets the shared flag only when the stored launch count is exactly 2 and the flag is still
     * false, so it flips at most once per process.
     */
    private fun checkRateLaunch() {
        val launchTimes = AppSettings.instance.getRateLaunchTimes()
        if (2 == launchTimes && !rateChecked) {
            rateChecked = true
        }
    }


    // true: immersive full screen, false: restore the stable system UI layout
    private fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            // flags starts at 0 and gets only the bits for the running API level before being
            // written to the decor view.
            var flags = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, sticky immersive mode hides the status and navigation bars, and
                // the layout flags keep content laid out as if the bars were absent, so it does
                // not jump when they reappear.
                flags = flags or (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
                activity?.window?.decorView?.systemUiVisibility = flags
            } else {
                // Below KitKat, only the navigation bar can be hidden, and a device without one
                // returns with the system UI untouched.
                if (AppHelper.hasNavigationBar(MainApp.getAppContext())) {
                    flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    activity?.window?.decorView?.systemUiVisibility = flags
                } else {
                    return
                }
            }
        } else {
            // Replaces all flags with LAYOUT_STABLE alone, which clears every hide flag set by the
            // full-screen branch.
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

    }

    private fun shareMusic() {
        // The shared text combines a watch URL for the current music id with a store link built
        // from the activity's package name.
        val url = "https://www.youtube.com/watch?v=" + MusicPlayerManager.getCurrentMusicId()
        val appUrl = "Come to listen this music:" + url + "; Free online music player recommend: https://play.google.com/store/apps/details?id=" + activity?.packageName
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "Y Music")
        intent.putExtra(Intent.EXTRA_TEXT, appUrl)
        // createChooser lets the user pick the receiving app under the share_using title, instead
        // of using a default handler.
        startActivity(Intent.createChooser(intent, resources.getString(R.string.share_using)))
    }

    /**
     * Cycles the stored loop type 0 to 1 to 2 and back to 0, updating the icon and showing a toast
     * on each step. Only entering shuffle calls shufflePlaylist, and an unknown stored value
     * returns before the toast, so strResId 0 is never shown.
     */
    private fun toggleLoop() {
        val toaster = Toaster.instance
        var strResId = 0
        // loop types: 0 = all, 1 = shuffle, 2 = single
        when (AppSettings.instance.getLoopType()) {
            0 -> {
                AppSettings.instance.setLoopType(1)
                loopButton.setImageResource(R.drawable.loop_random)
                MusicPlayerManager.shufflePlaylist()
                strResId = R.string.loop_shuffle
            }
            1 -> {
                AppSettings.instance.setLoopType(2)
                loopButton.setImageResource(R.drawable.loop_single)
                strResId = R.string.loop_single
            }
            2 -> {
                AppSettings.instance.setLoopType(0)
                loopButton.setImageResource(R.drawable.loop_all)
                strResId = R.string.loop_all
            }
            else -> return
        }
        toaster.showToastResId(strResId)
    }

    private fun updateFavorIcon() {
        // The icon reflects whichever track is current at the time of the call, as decided by
        // DataCenter.
        val music = MusicPlayerManager.getCurrentMusic()
        val favored = DataCenter.instance.isFavorite(music)
        val imgResId = if (favored) R.drawable.player_favor_selected else R.drawable.player_favor_normal
        favorButton.setImageResource(imgResId)
    }


    /**
     * The icon changes only when DataCenter reports success; on failure the old icon stays and a
     * failure toast is shown.
     */
    private fun toggleFavor() {
        val music = MusicPlayerManager.getCurrentMusic()
        val favored = DataCenter.instance.isFavorite(music)
        if (favored) {
            val unfavorSuccess = DataCenter.instance.removeFavorite(music)
            if (unfavorSuccess) {
                Toaster.instance.showToastResId(R.string.removed_from_favor_list)
                favorButton.setImageResource(R.drawable.player_favor_normal)
            } else {
                Toaster.instance.showToastResId(R.string.unfavor_fail)
            }
        } else {
            val favorSuccess = DataCenter.instance.addFavorite(music)
            if (favorSuccess) {
                Toaster.instance.showToastResId(R.string.added_to_favor_list)
                favorButton.setImageResource(R.drawable.player_favor_selected)
            } else {
                Toaster.instance.showToastResId(R.string.favor_fail)
            }

        }
    }

    /**
     * MAIN thread mode makes refreshView touch the views on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicChange(event: MusicChangeEvent) {
        refreshView()
    }


    private fun playNext() {
        MusicPlayerManager.playNext(true)
    }

    /**
     * Rebuilds the cover, title, loop icon, play icon and progress from MusicPlayerManager, and is
     * used both at view creation and on each track change.
     */
    private fun refreshView() {
        val thumbUrl = MusicPlayerManager.getThumbnailUrl()
        musicCoverView.setImageURI(thumbUrl)
        val title = MusicPlayerManager.getTitle()
        // A null title keeps the previous text, and isSelected lets a marquee-ellipsized TextView
        // scroll.
        if (title != null) {
            titleView.text = title
            titleView.isSelected = true
        }
        updateLoopIcon()
        setPlayIcon(MusicPlayerManager.isPlaying())
        // refreshView feeds the seek bar the same getCurrentSecond() value that updateProgress shows
        // as progress text.
        updateProgress(MusicPlayerManager.getCurrentSecond())
    }

    /**
     * An unrecognised loop type leaves the current icon as it is.
     */
    private fun updateLoopIcon() {
        val loopIconResId: Int
        val loopType = AppSettings.instance.getLoopType()
        when (loopType) {
            0 -> {
                loopIconResId = R.drawable.loop_all
                loopButton.setImageResource(loopIconResId)
            }
            1 -> {
                loopIconResId = R.drawable.loop_random
                loopButton.setImageResource(loopIconResId)
            }
            2 -> {
                loopIconResId = R.drawable.loop_single
                loopButton.setImageResource(loopIconResId)
            }
        }
    }

    private fun togglePlayback() {
        // The icon is set at once to the state the toggle should produce, and a later
        // onStateChange callback sets it again from the player's actual state.
        if (MusicPlayerManager.isPlaying()) {
            MusicPlayerManager.playOrPause(true)
            playButton.setImageResource(R.drawable.play)
        } else {
            MusicPlayerManager.playOrPause(false)
            playButton.setImageResource(R.drawable.pause)

        }

    }


    /**
     * The float window is hidden before the full-screen view is attached to landPlayer.
     */
    private fun showLandPlayer() {
        landPlayer.visibility = View.VISIBLE
        FloatWindowManager.getInstance().hide()
        landPlayer.addView(MusicPlayerManager.getFullScreenView())
        setFullScreen(true)

    }


    /**
     * Only the visibility and the system UI are reverted, and the float window is shown again.
     */
    private fun hideLandPlayer() {
        landPlayer.visibility = View.GONE
        FloatWindowManager.getInstance().show()
        setFullScreen(false)
    }

}
