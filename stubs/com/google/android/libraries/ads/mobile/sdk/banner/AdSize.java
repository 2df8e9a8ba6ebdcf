// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.banner;

/**
 * A banner size in dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner of the given width that takes the whole height allowed.
     */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
