package com.doodlemobile.helper;

/**
 * The ad network that served an ad.
 */
public enum AdsType {
    /**
     * The only network here. MockLayerAdFactory ads report it.
     */
    Mock
}
