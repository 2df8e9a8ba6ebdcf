// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.internal.LocalAdServer;

/**
 * The view that holds a banner. A load is answered later on the main looper, unless the view has
 * been destroyed by then.
 */
public final class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        LocalAdServer.load(handler, request, callback, () -> new BannerAd(request.getAdSize()));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
