/*
 * Keeps two music lists, a general list and a billboard list, in static fields that are mirrored
 * as JSON in the default shared preferences, with one timestamp shared by both. load, called at
 * app start, restores the fields. Each save updates its field, stamps the current time and writes
 * the JSON and the timestamp with apply. The getters return the in-memory values, which are null
 * when nothing has been saved or loaded.
 */
package com.yy.adam.yplayer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.adam.yplayer.bean.MusicList;

/**
 * Caches the music lists in the default shared preferences.
 */

public final class MusicCache {

    private static MusicList cachedList;
    private static MusicList cachedBillboardList;
    /**
     * Shared by both lists: saving either one refreshes it, so an older list counts as fresh if
     * the other was saved recently.
     */
    private static long cacheTimestamp;     // cache timestamp for all cached data


    private static final String SP_KEY_CACHE_LIST = "sp_key_cache_list";
    private static final String SP_KEY_CACHE_BILLBOARD_LIST = "sp_key_cache_billboard_list";
    private static final String SP_KEY_CACHE_TIMESTAMP = "sp_key_cache_timestamp";


    private void loadFromPreferences(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.companion.getContext());

        // Defaults to 0 when nothing was ever saved, so isCacheExpired reports true until a list
        // has been stored.
        cacheTimestamp = sharedPreferences.getLong(SP_KEY_CACHE_TIMESTAMP, 0);

        String listJSON = sharedPreferences.getString(SP_KEY_CACHE_LIST, "");
        // A missing or empty entry leaves the field unchanged, which is null on first run.
        if (!TextUtils.isEmpty(listJSON)){
            cachedList = new Gson().fromJson(listJSON, MusicList.class);
        }

        String billboardListJSON = sharedPreferences.getString(SP_KEY_CACHE_BILLBOARD_LIST, "");
        if (!TextUtils.isEmpty(billboardListJSON)){
            cachedBillboardList = new Gson().fromJson(billboardListJSON, MusicList.class);
        }

    }



    public void load(){
        loadFromPreferences();
    }



    public void saveList(MusicList musicList){

        if (null != musicList){
            cachedList = musicList;

            // The in-memory field and timestamp change before the background apply, so getList
            // returns the new list at once.
            cacheTimestamp = System.currentTimeMillis();

            String json = new Gson().toJson(cachedList);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.companion.getContext());
            sharedPreferences.edit()
                    .putString(SP_KEY_CACHE_LIST, json)
                    .putLong(SP_KEY_CACHE_TIMESTAMP, cacheTimestamp)
                    .apply();

        }

    }

    public MusicList getList(){
        return cachedList;
    }

    public void saveBillboardList(MusicList musicList){

        if (null != musicList){
            cachedBillboardList = musicList;

            cacheTimestamp = System.currentTimeMillis();

            String json = new Gson().toJson(cachedBillboardList);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.companion.getContext());
            sharedPreferences.edit()
                    .putString(SP_KEY_CACHE_BILLBOARD_LIST, json)
                    .putLong(SP_KEY_CACHE_TIMESTAMP, cacheTimestamp)
                    .apply();
        }

    }


    public MusicList getBillboardList(){
        return cachedBillboardList;
    }


    public boolean isCacheExpired(){

        // TTL for cache data
        final long CACHE_DEAD_LINE = 8 * 60 * 60 * 1000;

        long now = System.currentTimeMillis();

        // The comparison is strict: a save at time t checked at exactly t + 28,800,000 is still
        // fresh, and at t + 28,800,001 it is expired.
        return now - cacheTimestamp > CACHE_DEAD_LINE;
    }


    public static final MusicCache instance = new MusicCache();

    private MusicCache(){}
}
