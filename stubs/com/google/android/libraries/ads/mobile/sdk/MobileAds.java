// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

/**
 * Entry point of the SDK. Initialization has no adapters to start, so it completes on the
 * calling thread.
 */
public final class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationConfig config,
                                  OnAdapterInitializationCompleteListener listener) {
        Log.d(TAG, "initialize appId=" + config.getApplicationId() + ", extras=" + config.getExtras());
        listener.onAdapterInitializationComplete(new InitializationStatus());
    }
}
