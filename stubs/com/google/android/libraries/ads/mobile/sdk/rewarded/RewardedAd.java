// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.internal.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.internal.LocalAdServer;

/**
 * A full-screen ad that rewards the user for watching it.
 */
public final class RewardedAd extends FullScreenAd {

    private RewardedAd() {
    }

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        LocalAdServer.load(new Handler(Looper.getMainLooper()), request, callback, RewardedAd::new);
    }

    public void setAdEventCallback(RewardedAdEventCallback callback) {
        setCallback(callback);
    }

    /**
     * Ignores activity, unlike the SDK; rewards lack amount and type.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
