// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.internal.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.internal.LocalAdServer;

/**
 * A full-screen interstitial ad.
 */
public final class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        LocalAdServer.load(new Handler(Looper.getMainLooper()), request, callback, InterstitialAd::new);
    }

    public void setAdEventCallback(InterstitialAdEventCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity) {
        // Ignores the activity the library shows the ad over.
        show((Runnable) null);
    }
}
