// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.os.Bundle;
import android.util.Log;

/**
 * A native ad whose views the app draws itself; it logs each signal the app reports.
 */
public class NativeAd {

    private static final String TAG = "NativeAd";

    private boolean impressionRecorded;

    /**
     * Only logs here; the SDK reports the click.
     */
    public void performClick(Bundle clickData) {
        Log.d(TAG, "performClick " + clickData);
    }

    /**
     * Returns true only for the first impression of this ad.
     */
    public boolean recordImpression(Bundle impressionData) {
        Log.d(TAG, "recordImpression " + impressionData);
        boolean first = !impressionRecorded;
        impressionRecorded = true;
        return first;
    }

    public void reportTouchEvent(Bundle touchEventData) {
        Log.d(TAG, "reportTouchEvent " + touchEventData);
    }

    void recordEvent(Bundle eventData) {
        Log.d(TAG, "recordEvent " + eventData);
    }
}
