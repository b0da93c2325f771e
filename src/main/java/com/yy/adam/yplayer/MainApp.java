/*
 * Runs once per application process. In onCreate it stores itself as a static context and then
 * sets up settings, the database, data callbacks, the API clients, the player view, the music
 * cache, Fresco, a headset and screen broadcast receiver, analytics and the ad SDK, in that order.
 * MusicCache reads its context through MainApp.companion, so g_Context must be set before initSdks
 * runs.
 */
package com.yy.adam.yplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.yy.adam.yplayer.api.YoutubeClient;
import com.yy.adam.yplayer.api.playlist.MusicApi;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.db.DbManager;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.control.DeviceInputReceiver;
import com.yy.adam.yplayer.util.AdManager;
import com.yy.adam.yplayer.util.AppSettings;
import com.yy.adam.yplayer.util.Logger;

public final class MainApp extends Application {

    /**
     * Exposes the static context through an instance, as MainApp.companion.getContext(); it
     * returns null until onCreate has run.
     */
    public static final MainAppAccessor companion = new MainAppAccessor();

    public static final class MainAppAccessor {
        private MainAppAccessor() {
        }

        public Context getContext() {
            return MainApp.getAppContext();
        }
    }

    public static Context getAppContext() {
        return g_Context;
    }

    /**
     * Set in onCreate and null before then.
     */
    public static Context g_Context;


    private void initSdks() {
        AppSettings.instance.init();


        DbManager.INSTANCE.init();

        DataCenter.instance.registerCallbacks();

        YoutubeClient.instance.init();
        MusicApi.INSTANCE.init();


        MusicPlayerManager.INSTANCE.createPlayerView();
        // Reads the cached lists from shared preferences, which depends on g_Context already being
        // set in onCreate.
        MusicCache.instance.load();
        Fresco.initialize(this);


        // register headset receiver
        registerHeadsetReceiver();


        // init analytics SDK
        initAnalytics();

        // Increased once for each process start, because onCreate runs once per application
        // process.
        AppSettings.instance.incrementRateLaunchTimes();

        // init ads stuff
        initAds();
    }


    private void initAds() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        AdManager.instance.init();
    }


    private void registerHeadsetReceiver(){

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Screen on and off broadcasts reach only receivers registered at runtime like this one.
        // The receiver is registered on the application and never unregistered, so it lasts as
        // long as the process.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        DeviceInputReceiver inputReceiver = new DeviceInputReceiver();

        this.registerReceiver(inputReceiver, filter);
    }



    private void initAnalytics(){

        // Analytics start only when debug logging is off.
        if (!Logger.instance.isDebugEnabled()){
            new FlurryAgent.Builder().build(this,"YOUR_FLURRY_API_KEY");
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate, so classes in secondary dex files can be loaded when initSdks
        // runs.
        MultiDex.install(this);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        g_Context = this;

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initSdks();
    }
}
