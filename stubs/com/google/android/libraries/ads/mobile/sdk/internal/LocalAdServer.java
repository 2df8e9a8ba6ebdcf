// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

import java.util.function.Supplier;

/**
 * Serves every ad on the device itself: a request for a non-empty ad unit id is filled, one for an
 * empty id fails with INVALID_REQUEST. Its fields change how shows go; they start as on a user's
 * device.
 */
public final class LocalAdServer {

    /** When true, every full-screen show fails. */
    public static boolean failShow;

    /** When true, the user closes a rewarded ad before earning its reward. */
    public static boolean closeBeforeReward;

    /** What each shown ad reports as paid, in micros. */
    public static long paidValueMicros;

    private LocalAdServer() {
    }

    /**
     * Answers the request later through the handler, with a fill made by the supplier.
     */
    public static <T> void load(Handler handler, AdRequest request, AdLoadCallback<T> callback,
                                Supplier<T> fill) {
        handler.post(() -> {
            if (TextUtils.isEmpty(request.getAdUnitId())) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ErrorCode.INVALID_REQUEST,
                        "Empty ad unit id"));
            } else {
                callback.onAdLoaded(fill.get());
            }
        });
    }
}
