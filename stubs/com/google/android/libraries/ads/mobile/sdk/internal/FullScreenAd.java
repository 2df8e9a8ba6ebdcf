// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdSourceResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

/**
 * A full-screen ad served by {@link LocalAdServer}. It shows once: the show reports on the main
 * looper that it showed, what it paid, the reward if there is one, then that it was dismissed; a
 * second show fails.
 */
public abstract class FullScreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenAdEventCallback callback;
    private boolean shown;

    protected void setCallback(FullScreenAdEventCallback callback) {
        this.callback = callback;
    }

    protected void show(Runnable reward) {
        FullScreenAdEventCallback callback = this.callback;
        if (shown || LocalAdServer.failShow) {
            FullScreenContentError error = new FullScreenContentError(
                    shown ? "The ad has already been shown" : "The ad could not be shown");
            handler.post(() -> callback.onAdFailedToShowFullScreenContent(error));
            return;
        }
        shown = true;
        handler.post(() -> {
            callback.onAdShowedFullScreenContent();
            // The currency is always USD here; the library reports the currency the ad actually
            // paid in.
            callback.onAdPaid(new AdValue(LocalAdServer.paidValueMicros, "USD",
                    AdValue.PrecisionType.UNKNOWN));
            if (reward != null && !LocalAdServer.closeBeforeReward) {
                reward.run();
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(new AdSourceResponseInfo(LocalAdServer.class.getName()));
    }

    /**
     * Drops the events not yet delivered.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
