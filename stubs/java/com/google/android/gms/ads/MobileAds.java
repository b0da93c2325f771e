// Stand-in for Google Mobile Ads' MobileAds (the real SDK is not on Maven Central).
// Initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
