/*
 * The single shared entry point for music search: it passes the key to MusicApi and wraps the
 * caller's callback so that callback receives the list of found music rather than the raw result.
 */
package com.yy.adam.yplayer.search;

import com.yy.adam.yplayer.api.ResultCallback;
import com.yy.adam.yplayer.api.playlist.MusicApi;
import com.yy.adam.yplayer.bean.Music;

import java.util.List;

public final class MusicSearch
{
    public static final MusicSearch instance = new MusicSearch();

    private MusicSearch() {}

    public final void search(String key, ResultCallback<List<Music>> callback)
    {
        MusicApi.INSTANCE.search(key, new MusicSearchCallback(callback));
    }
}
