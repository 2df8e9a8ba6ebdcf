package com.doodlemobile.helper.mab;

/**
 * Creates the network ad for an ad unit; returns null when the platform is not supported.
 */
public interface BidderFactory {
    /**
     * Callers must handle null for an unsupported adPlatform.
     */
    MabAdBase create(String adPlatform, AdUnitSpec adUnitSpec, MabBidder bidder);
}
