package com.doodlemobile.helper.mab;

/**
 * One ad unit of an aggregator with its floor eCPM; amazonSlotId may be null.
 */
public class AdUnitSpec {

    private final String adUnitId;
    /**
     * A floor per thousand impressions. LayerSlot keeps it as loadedUnitFloor.
     */
    private final double floorEcpm;
    private final String amazonSlotId;

    public AdUnitSpec(String adUnitId, double floorEcpm, String amazonSlotId) {
        this.adUnitId = adUnitId;
        this.floorEcpm = floorEcpm;
        this.amazonSlotId = amazonSlotId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getFloorEcpm() {
        return floorEcpm;
    }
}
