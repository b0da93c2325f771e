/*
 * Retrofit endpoints that send a GET to the relative paths results and playlist. Each map entry
 * becomes a query parameter, and the raw response body is returned.
 */
package com.yy.adam.yplayer.api.playlist;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PlaylistApi {
    @GET("results")
    public Call<ResponseBody> fetchResults(@QueryMap Map<String, String> pairs);

    @GET("playlist")
    public Call<ResponseBody> fetchPlaylist(@QueryMap Map<String, String> pairs);
}
