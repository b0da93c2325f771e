/*
 * Loads an interstitial ad and shows it; every entry point returns early unless AppSettings
 * reports premium as true. init creates the ad with the unit id from resources, attaches the
 * listener and starts a load. Each completed load calls tryShow, which displays the ad at most
 * once per process because adShown is never cleared. Closing an ad starts loading the next one,
 * and later ads appear only through show, which does nothing while no ad is loaded.
 */
package com.yy.adam.yplayer.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yy.adam.yplayer.MainApp;
import com.yy.adam.yplayer.R;

public final class AdManager {

    public static final AdManager instance = new AdManager();

    /**
     * Static state shared by the singleton and its listener. It stays null until init runs past
     * its premium check, which keeps requestAd, tryShow and show inert.
     */
    private static InterstitialAd interstitialAd;
    private static boolean adShown = false;

    private AdManager() {
    }

    // event listener for ad loading.
    static final class AdEventListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Preloads the next ad so that a later show call has one ready.
            instance.requestAd();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            instance.tryShow();
        }
    }

    //*****************************************************************************
    // private methods.
    //*****************************************************************************

    //request ad normally.
    private final void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder()
                    .build());
        }
    }

    // try show the loaded ad directly.
    private final void tryShow() {
        if (!AppSettings.instance.getPremium()) {
            return;
        }
        if (!adShown) {
            if (interstitialAd != null && true == interstitialAd.isLoaded()) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
                adShown = true;
            }
        }
    }

    //*****************************************************************************
    // public methods.
    //*****************************************************************************

    /**
     * call if the ad loading has not been started.
     */
    public final void init() {
        if (!AppSettings.instance.getPremium()) {
            return;
        }
        interstitialAd = new InterstitialAd(MainApp.getAppContext());
        if (interstitialAd != null) {
            interstitialAd.setAdUnitId(MainApp.getAppContext().getString(R.string.interstial_ad_id));
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new AdEventListener());
        }
        requestAd();
    }

    /**
     * called when want to show, if the ad has not been loaded yet; cancel show.
     */
    public final void show() {
        if (!AppSettings.instance.getPremium()) {
            return;
        }
        if (interstitialAd != null && true == interstitialAd.isLoaded()) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }
    }
}
