/*
 * Retrofit service interface that YoutubeClient builds; it declares no endpoints.
 */
package com.yy.adam.yplayer.api;

public interface YoutubeApi {
}
