package com.doodlemobile.helper.layer;

/**
 * Creates the ad that a {@link LayerSlot} loads for one ad unit; handed in by the caller.
 */
public interface LayerAdFactory {

    /**
     * layerId is the recipe's mab id. The ad must report through slot.
     */
    LayerAd create(String layerId, String adUnitId, LayerSlot slot);
}
