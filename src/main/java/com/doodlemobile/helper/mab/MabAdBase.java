package com.doodlemobile.helper.mab;

import com.doodlemobile.helper.AdsType;

/**
 * One ad of a network, driven by its MabBidder; it reports back through the bidder's on* methods.
 */
public abstract class MabAdBase {

    public abstract void load();

    /**
     * True when the ad started to show.
     */
    public abstract boolean show();

    public abstract boolean isLoaded();

    public abstract void destroy();

    public abstract AdsType getAdsType();
}
