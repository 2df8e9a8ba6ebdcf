/*
 * Shows one banner in a full-screen overlay laid over the activity's content, with two anchor
 * containers at top-start and bottom-center. load discards any previous AdView, builds the overlay
 * if needed and requests an inline adaptive banner; only the load callback sets the loaded flag.
 * show then moves the AdView into the container for the chosen position and reveals the overlay,
 * while hide only makes the overlay gone. destroy tears down both the AdView and the overlay, so
 * the next load or show builds a new overlay.
 */
package com.obtenor;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public class BannerAdManager {

    private static final String TAG = "DoodleAdsNextGen";

    private final DoodleAdsListenerNextGen listener;
    private final BannerAdConfig adConfig;
    /**
     * The overlay root built by ensureBannerLayout; show and hide work by changing its visibility.
     */
    private View featureView;
    /**
     * Each load creates a new AdView, and only show places it in a container.
     */
    private AdView adView;

    private RelativeLayout adContainerTop;
    private RelativeLayout adContainerBottom;

    /**
     * True only between a successful load callback and the next load or destroy.
     */
    private boolean loaded = false;
    /**
     * Marks that featureView has been added to the activity; destroy clears it so that the overlay
     * is rebuilt.
     */
    private boolean layoutAdded = false;

    public BannerAdManager(DoodleAdsListenerNextGen listener) {
        this.listener = listener;
        // The config is read once here; if it is null, every load returns without making a
        // request.
        this.adConfig = listener.getBannerAdConfig();
    }

    public void load() {

        Activity activity = listener.getActivity();

        if (activity == null) {
            return;
        }

        if (adConfig == null) {
            return;
        }

        // Detaches and destroys the previous AdView and clears loaded, so a stale banner can't be
        // shown while the new request is pending.
        destroyAdViewOnly();

        ensureBannerLayout(activity);

        if (adContainerBottom == null && adContainerTop == null) {
            return;
        }

        adView = new AdView(activity);

        if (featureView != null) {
            // The overlay stays hidden during loading, so a banner that was on screen disappears
            // until show is called after the new ad loads.
            featureView.setVisibility(View.GONE);
        }

        // The width is half the screen in dp (see getBannerWidthDp), and 60 is the maximum height
        // in dp for the adaptive size.
        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(getBannerWidthDp(activity), 60);

        BannerAdRequest adRequest = new BannerAdRequest.Builder(
                adConfig.getId(),
                adSize).build();

        Log.d(TAG, "BannerAd Start Loading");

        adView.loadAd(adRequest, new AdLoadCallback<BannerAd>() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "Banner onAdFailedToLoad: " + adError.toString());
                // The overlay stays hidden, and this callback makes no new request, so only a
                // later load call tries again.
                loaded = false;

                if (featureView != null) {
                    featureView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(BannerAd ad) {
                Log.d(TAG, "Banner onAdLoaded");
                Log.d(TAG, "real Banner ad size: " + ad.getAdSize().getWidth() + "x" + ad.getAdSize().getHeight() + "dp");
                loaded = true;

                ad.setAdEventCallback(new BannerAdEventCallback() {
                    @Override
                    public void onAdClicked() {
                        listener.onBannerClicked();
                    }

                    @Override
                    public void onAdPaid(AdValue value) {
                    }
                });

                ad.setBannerAdRefreshCallback(new BannerAdRefreshCallback() {
                    @Override
                    public void onAdFailedToRefresh(LoadAdError error) {
                        Log.d(TAG, "Banner ad failed to refresh: " + error);
                    }

                    @Override
                    public void onAdRefreshed() {
                        Log.d(TAG, "Banner ad refreshed.");
                    }
                });

                // loaded is already true and the callbacks are attached when the host hears this,
                // so show works from within onBannerLoaded.
                listener.onBannerLoaded();
            }
        });
    }

    public void show(BannerPosition position) {
        Activity activity = listener.getActivity();

        if (activity == null) {
            return;
        }

        ensureBannerLayout(activity);

        // Nothing is shown until a load has succeeded, and show never starts a load itself.
        if (!isLoaded() || featureView == null || adView == null) {
            return;
        }

        RelativeLayout targetContainer = getContainer(position);
        if (targetContainer != null) {
            // A View can have only one parent, so the AdView is detached and both containers are
            // cleared before it goes into the target; changing position therefore moves the
            // banner.
            removeAdViewFromParent();
            adContainerTop.removeAllViews();
            adContainerBottom.removeAllViews();
            targetContainer.addView(adView);
            featureView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (featureView != null) {
            featureView.setVisibility(View.GONE);
        }
    }

    public boolean isLoaded() {
        // False after destroy and while a new load is pending, because both of those reset loaded
        // and the AdView.
        return loaded && adView != null;
    }

    public void destroy() {
        destroyAdViewOnly();

        if (featureView != null) {
            if (featureView.getParent() instanceof ViewGroup) {
                ((ViewGroup) featureView.getParent()).removeView(featureView);
            }
            featureView = null;
        }
        adContainerTop = null;
        adContainerBottom = null;
        // With layoutAdded false, the next ensureBannerLayout builds and adds a fresh overlay.
        layoutAdded = false;
    }

    /**
     * Releases only the AdView; the overlay and its containers stay attached for the next load to
     * reuse.
     */
    private void destroyAdViewOnly() {
        loaded = false;
        removeAdViewFromParent();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (adContainerTop != null) {
            adContainerTop.removeAllViews();
        }

        if (adContainerBottom != null) {
            adContainerBottom.removeAllViews();
        }
    }

    private void ensureBannerLayout(Activity activity) {
        // Rebuilds only when some part is missing, such as after destroy; otherwise the existing
        // overlay is reused.
        if (featureView != null && adContainerTop != null && adContainerBottom != null && layoutAdded) {
            return;
        }

        // rootLayout
        RelativeLayout rootLayout = new RelativeLayout(activity);

        // Margins are given in dp and converted to pixels with the screen density.
        float density = activity.getResources().getDisplayMetrics().density;

        // containerTopLeft
        adContainerTop = new RelativeLayout(activity);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // adjust the offset as needed
        int startMarginPx = Math.round(2 * density);
        // The negative margin pulls the container 1 dp past the top edge; at density 3.0 the start
        // margin is 6 px and the top margin is -3 px.
        int topMarginPx = -Math.round(1 * density);
        topParams.setMarginStart(startMarginPx);
        topParams.topMargin = topMarginPx;
        rootLayout.addView(adContainerTop, topParams);

        // containerBottomCenter
        adContainerBottom = new RelativeLayout(activity);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // adjust the offset as needed
        int bottomMargin = -Math.round(1 * density);
        // The same 1 dp overlap at the bottom edge, e.g. -3 px at density 3.0.
        bottomParams.bottomMargin = bottomMargin;
        rootLayout.addView(adContainerBottom, bottomParams);

        featureView = rootLayout;
        // The overlay starts hidden, and only show makes it visible.
        featureView.setVisibility(View.GONE);

        // 将这个ADView布局添加到Activity的内容视图之上
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // addContentView places the overlay above the views already in the content area and sizes
        // it to fill that area.
        activity.addContentView(featureView, params);
        layoutAdded = true;
    }

    private int getBannerMaxHeightDp(Activity activity, float screenHeightRatio) {
        int screenHeightPx = activity.getResources().getDisplayMetrics().heightPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.max(1, Math.round(Math.round(screenHeightPx * screenHeightRatio) / density));
    }

    private int getBannerWidthDp(Activity activity) {
        int screenWidthPx = activity.getResources().getDisplayMetrics().widthPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        // Half the screen width in pixels, converted to dp and floored at 1; e.g. 1080 px at
        // density 2.75 gives round(540 / 2.75) = 196 dp.
        return Math.max(1, Math.round(Math.round(screenWidthPx * 0.5f) / density));
    }

    private RelativeLayout getContainer(BannerPosition position) {
        // A null position falls back to bottom-center, as does any value that has no case of its
        // own.
        if (position == null) {
            position = BannerPosition.BOTTOM_CENTER;
        }

        switch (position) {
            case TOP_LEFT:
                return adContainerTop;
            case BOTTOM_CENTER:
            default:
                return adContainerBottom;
        }
    }

    private void removeAdViewFromParent() {
        // Only a ViewGroup parent can remove the view; an AdView with no parent is left as it is.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
