// Stand-in for Google Mobile Ads' AdListener: ad event callbacks, empty by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
