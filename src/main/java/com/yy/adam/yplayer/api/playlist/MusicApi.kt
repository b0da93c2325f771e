package com.yy.adam.yplayer.api.playlist

import android.os.Handler
import android.os.Looper
import com.yy.adam.yplayer.api.ResultCallback
import com.yy.adam.yplayer.bean.MusicList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Fetches YouTube playlist and search pages through PlaylistApi and parses them with
 * MusicListParser. Callbacks run on the main thread, since callers show toasts and change adapters.
 */
object MusicApi {
    /**
     * System property that points the client at another server, such as the stand-in in stubs/.
     */
    const val BASE_URL_PROPERTY = "music.api.base_url"
    private const val DEFAULT_BASE_URL = "https://m.youtube.com/"
    private const val TRENDING_LIST_ID = "PLtrending"
    private const val BILLBOARD_LIST_ID = "PLbillboard"

    private var playlistApi: PlaylistApi? = null

    /**
     * Must run before any fetch. Each call builds a new client against the current base URL.
     */
    fun init() {
        val mainHandler = Handler(Looper.getMainLooper())
        playlistApi = Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .create(PlaylistApi::class.java)
    }

    fun fetchTrendingList(callback: ResultCallback<MusicList>) {
        fetchPlaylist(TRENDING_LIST_ID, callback)
    }

    fun fetchBillboardList(callback: ResultCallback<MusicList>) {
        fetchPlaylist(BILLBOARD_LIST_ID, callback)
    }

    fun search(key: String, callback: ResultCallback<MusicList>) {
        playlistApi?.fetchResults(mapOf("search_query" to key))
                ?.enqueue(PageCallback(callback, MusicListParser::parseRelatedVideos))
    }

    private fun fetchPlaylist(listId: String, callback: ResultCallback<MusicList>) {
        playlistApi?.fetchPlaylist(mapOf("list" to listId))
                ?.enqueue(PageCallback(callback, MusicListParser::parsePlaylist))
    }

    /**
     * An HTTP error goes to onError with its status code, an I/O failure with -1.
     */
    private class PageCallback(private val callback: ResultCallback<MusicList>,
                               private val parse: (String?) -> MusicList?) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                callback.onSuccess(parse(response.body()?.string()))
            } else {
                callback.onError(response.code(), response.message())
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callback.onError(-1, t.message)
        }
    }
}
