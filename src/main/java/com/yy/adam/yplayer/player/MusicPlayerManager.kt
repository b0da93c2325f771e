/*
 * Keeps one YouTube player view, its player, the current track, a playlist with a shuffled copy
 * and a playback state, all held by this singleton. createPlayerView must run first: it builds the
 * view and a wake lock, and once the player has initialized, initListener stores the player and
 * registers playerListener. Player state callbacks go to startPlayback, pausePlayback or playNext.
 * The first two update playbackState and the wake lock and push a PlaybackStateCompat to the
 * registered listener. Choosing a track goes through playMusic and setCurrentMusicId, which mark
 * needsReload, and then loadCurrentVideo either loads the new id from currentSecond or resumes the
 * current video.
 */
package com.yy.adam.yplayer.player

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.ViewGroup
import com.flurry.android.FlurryAgent
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView
import com.yy.adam.yplayer.MainApp
import com.yy.adam.yplayer.bean.Music
import com.yy.adam.yplayer.data.DataCenter
import com.yy.adam.yplayer.event.MusicChangeEvent
import com.yy.adam.yplayer.event.RecentChangeEvent
import com.yy.adam.yplayer.player.floatview.FloatWindowManager
import com.yy.adam.yplayer.util.AppHelper
import com.yy.adam.yplayer.util.AppSettings
import com.yy.adam.yplayer.util.Logger
import com.yy.adam.yplayer.util.Toaster
import org.greenrobot.eventbus.EventBus
import java.util.Collections
import java.util.HashMap

object MusicPlayerManager {
    /**
     * Set when the track changes or on reset, and cleared only when loadCurrentVideo actually
     * hands the id to the player, so a load asked for before the player exists is retried on the
     * next call.
     */
    private var needsReload: Boolean = false
    /**
     * Updated from player callbacks; used as the start offset when a video is reloaded and as the
     * reported position.
     */
    private var currentSecond: Float = 0f

    private var currentMusicId: String? = null
    private var currentMusic: Music? = null


    private var youTubePlayer: YouTubePlayer? = null
    private var playerView: YouTubePlayerView? = null

    private var playlist = mutableListOf<Music>()
    private var shuffledPlaylist = arrayListOf<Music>()

    private var playbackState = PlaybackStateCompat.STATE_NONE
    private var playbackStateListener: PlaybackStateListener? = null
    private var powerManager: PowerManager? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Runs on init success; until then youTubePlayer is null and every player call in this object
     * is a no-op.
     */
    private var initListener: YouTubePlayerInitListener = YouTubePlayerInitListener { yPlayer ->
        if (Logger.instance.isDebugEnabled) {
            Toaster.instance.showToast("YouTubePlayer, onInitSuccess")
        }
        youTubePlayer = yPlayer

        youTubePlayer?.addListener(playerListener)
    }

    private var playerListener: AbstractYouTubePlayerListener = object : AbstractYouTubePlayerListener() {

        override fun onReady() {}

        override fun onStateChange(state: Int) {
            // Any state value other than 0, 1 or 2 is ignored, leaving playbackState unchanged.
            when (state) {
                // ended
                0 -> if (AppSettings.closeAfterCurrentMusic) {
                    FloatWindowManager.getInstance().close()
                } else {
                    // Passing false lets loop-single replay the same track instead of advancing.
                    MusicPlayerManager.playNext(false)
                }
                // playing
                1 -> MusicPlayerManager.startPlayback()
                // paused
                2 -> MusicPlayerManager.pausePlayback()
            }

        }

        override fun onCurrentSecond(second: Float) {
            MusicPlayerManager.currentSecond = second
        }
    }

    @JvmStatic
    fun getMiniPlayerView(): YouTubePlayerView? {
        // A view can have only one parent, so it is removed from any previous container before the
        // caller adds it elsewhere; width is fixed at 120 dp with the player controls hidden.
        detachPlayerView()
        playerView?.layoutParams = ViewGroup.LayoutParams(AppHelper.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT)
        playerView?.playerUIController?.showUI(false)
        return playerView
    }

    @JvmStatic
    fun setPlaybackStateListener(listener: PlaybackStateListener?) {
        playbackStateListener = listener
    }

    private fun setCurrentMusicId(id: String?) {
        // A null id, or the id already current, changes nothing, so reselecting the playing track
        // does not restart it.
        if (id != null && id != this.currentMusicId) {
            this.needsReload = true
            EventBus.getDefault().post(MusicChangeEvent())
            // The argument means "currently playing", so true pauses the outgoing video before the
            // new one loads.
            playOrPause(true)
            // The new track starts from zero; this must happen before loadCurrentVideo, which
            // passes currentSecond as the start time.
            this.currentSecond = 0.0f
            this.currentMusicId = id
        }
    }

    /**
     * Example without shuffle: with playlist [A, B, C] and current B, the scan sets the flag at B
     * and picks C; with current C the loop ends with nothing chosen and wraps to A. If the current
     * id is empty or absent, nothing matches and the first entry is chosen. Ids are compared
     * ignoring case.
     */
    @JvmStatic
    @Synchronized
    fun playNext(force: Boolean) {
        var foundCurrentMusic = false
        var nextMusic: Music? = null

        // Unless forced, single loop skips picking a new track, so only loadCurrentVideo below runs
        // on the current one.
        if (force || !AppSettings.instance.isLoopSingle()) {
            if (AppSettings.instance.isShuffle()) {
                for (i in shuffledPlaylist.indices) {
                    if (foundCurrentMusic) {
                        nextMusic = shuffledPlaylist[i]
                        break
                    }
                    if (!TextUtils.isEmpty(currentMusicId)) {
                        if (currentMusicId.equals(shuffledPlaylist[i].id, true)) {
                            foundCurrentMusic = true
                        }
                    }

                }

                // Past the end of the shuffled order, a fresh shuffle is made and its first entry
                // is taken; this can be the track that just played.
                if (nextMusic == null) {
                    shufflePlaylist()
                    if (shuffledPlaylist.size > 0) {
                        nextMusic = shuffledPlaylist[0]
                    }
                }
            } else {
                for (i in playlist.indices) {
                    if (foundCurrentMusic) {
                        nextMusic = playlist[i]
                        break
                    }
                    if (!TextUtils.isEmpty(currentMusicId)) {
                        if (currentMusicId.equals(playlist[i].id, true)) {
                            foundCurrentMusic = true
                        }
                    }
                }

                if (nextMusic == null && playlist.size > 0) {
                    nextMusic = playlist[0]
                }
            }

            // With an empty playlist nothing is chosen and the current track stays.
            if (nextMusic != null) {
                playMusic(nextMusic)
            }

        }

        // Always runs: after a new pick needsReload is set and the video loads; otherwise the
        // current video resumes.
        loadCurrentVideo()

    }

    private fun reportDuration(music: Music?) {
        if (music != null) {
            try {
                val duration = AppHelper.normalizeDuration(music.contentDetails?.duration)
                val durationSeconds = AppHelper.parseDuration(duration)
                val params = HashMap<String, String>()

                // Buckets in seconds, where 420 is 7 minutes and 3600 is 1 hour: 300 gives
                // "0_7_m", 1800 gives "7_m_1_h", 4000 gives "1_h_".
                val durationStr = when {
                    durationSeconds < 420 -> "0_7_m"
                    durationSeconds < 3600 -> "7_m_1_h"
                    else -> "1_h_"
                }

                params["time"] = durationStr

                FlurryAgent.logEvent("duration", params)
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun playOrPause(isPlaying: Boolean) {
        if (isPlaying) {
            youTubePlayer?.pause()
        } else {
            youTubePlayer?.play()
        }
    }

    @JvmStatic
    fun getTitle(): String? {
        return currentMusic?.snippet?.title
    }

    /**
     * The lock is not reference-counted (see createPlayerView), so repeated acquires count as one
     * hold and a single release frees it; before createPlayerView the lock is null and this does
     * nothing.
     */
    private fun setWakeLockHeld(wakeLockHeld: Boolean) {
        if (wakeLockHeld) {
            wakeLock?.acquire()
        } else {
            wakeLock?.release()
        }
    }

    @JvmStatic
    fun getChannelTitle(): String? {
        return currentMusic?.snippet?.channelTitle
    }

    @JvmStatic
    fun isPlaying(): Boolean {
        return PlaybackStateCompat.STATE_PLAYING == playbackState
    }

    @JvmStatic
    fun getCurrentMusicId(): String {
        // Never returns null, so Java callers get a non-null string.
        return currentMusicId ?: ""
    }

    @JvmStatic
    fun reset() {
        currentSecond = 0.0f
        // An empty id makes the next playNext match nothing and start from the first playlist
        // entry.
        currentMusicId = ""
        currentMusic = null
        needsReload = true
        playbackState = PlaybackStateCompat.STATE_NONE
        EventBus.getDefault().post(MusicChangeEvent())
    }

    /**
     * Bitmask of the transport actions allowed in the current state: only PLAYING offers SEEK_TO,
     * and only the fallback branch (NONE and any other state) includes PLAY_PAUSE.
     */
    private fun getPlaybackActions(): Long {

        return when (playbackState) {
            PlaybackStateCompat.STATE_STOPPED -> PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
            PlaybackStateCompat.STATE_PAUSED -> PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
            PlaybackStateCompat.STATE_PLAYING -> PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
            else -> PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
        }
    }

    private fun pausePlayback() {
        playbackState = PlaybackStateCompat.STATE_PAUSED
        setWakeLockHeld(false)
        updatePlaybackState()
    }

    private fun updatePlaybackState() {
        val stateBuilder = PlaybackStateCompat.Builder()

        stateBuilder.setActions(getPlaybackActions())
        // The position is currentSecond truncated toward zero, so 12.9 becomes 12; speed is 1 and
        // the timestamp is elapsed realtime.
        stateBuilder.setState(playbackState, currentSecond.toLong(), 1f, SystemClock.elapsedRealtime())

        playbackStateListener?.onPlaybackStateChanged(stateBuilder.build())
    }

    private fun startPlayback() {
        playbackState = PlaybackStateCompat.STATE_PLAYING
        setWakeLockHeld(true)
        updatePlaybackState()
    }

    private fun detachPlayerView() {
        val parent = playerView?.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(playerView)
        }
    }

    fun seekTo(position: Int) {
        youTubePlayer?.seekTo(position)
    }

    fun addPlayerListener(listener: YouTubePlayerListener) {
        youTubePlayer?.addListener(listener)
    }

    fun playMusic(music: Music) {
        this.currentMusic = music
        reportDuration(music)
        setCurrentMusicId(music.id)
        if (needsReload) {
            // needsReload was just set by setCurrentMusicId when the id changed, so this recording
            // and event mark a real change of track.
            DataCenter.instance.recordPlay(currentMusic)
            EventBus.getDefault().post(RecentChangeEvent())
        }
    }

    /**
     * Synchronized with playNext, so the lists are not replaced during a scan. A null or empty
     * list is ignored and the old playlist stays.
     */
    @Synchronized
    fun setPlaylist(newPlaylist: List<Music>?) {
        if (newPlaylist != null && newPlaylist.isNotEmpty()) {
            playlist.clear()
            playlist.addAll(newPlaylist)
            // The shuffled copy is rebuilt only in shuffle mode, the only mode in which playNext
            // reads it.
            if (AppSettings.instance.isShuffle()) {
                shufflePlaylist()
            }
        }
    }

    fun getFullScreenView(): YouTubePlayerView? {
        detachPlayerView()
        // Same detaching as the mini view, but filling the parent's height with the player
        // controls shown.
        playerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        playerView?.playerUIController?.showUI(true)
        return playerView
    }

    fun removePlayerListener(listener: YouTubePlayerListener) {
        youTubePlayer?.removeListener(listener)
    }

    /**
     * Must be called before the view getters and playback; each call creates a new view and a new
     * wake lock.
     */
    fun createPlayerView() {
        playerView = YouTubePlayerView(MainApp.getAppContext())
        playerView?.initialize(initListener, true)

        powerManager = MainApp.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; startPlayback acquires it
        // and pausePlayback releases it.
        wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.yy.adam.yplayer:PlayerView")
        wakeLock?.setReferenceCounted(false)
    }

    /**
     * If a reload is pending but the player is not ready, needsReload stays true so a later call
     * loads the video; otherwise it plays the loaded video.
     */
    fun loadCurrentVideo() {
        if (needsReload) {
            if (youTubePlayer != null) {
                needsReload = false
                youTubePlayer?.loadVideo(currentMusicId, currentSecond)
            }
        } else {
            playOrPause(false)
        }
    }

    fun getThumbnailUrl(): String? {
        return currentMusic?.snippet?.thumbnails?.high?.url
    }

    fun getCurrentSecond(): Float {
        return currentSecond
    }

    fun getDuration(): String? {
        return currentMusic?.contentDetails?.duration
    }

    fun getCurrentMusic(): Music? {
        return currentMusic
    }

    /**
     * Rebuilds the copy from the playlist and shuffles only the copy, so the playlist order is
     * unchanged.
     */
    fun shufflePlaylist() {
        shuffledPlaylist.clear()
        shuffledPlaylist.addAll(playlist)
        Collections.shuffle(shuffledPlaylist)
    }
}
