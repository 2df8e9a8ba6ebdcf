/*
 * Holds the settings for one aggregator, set once in the constructor and read through getters.
 * LayerSlot reads the ids, platform, cache expiry and load timeout from it.
 */
package com.doodlemobile.helper.mab;

import java.util.List;

/**
 * One aggregator (ad source) of a MAB or layer config. selfRaiseRate and loadTimeoutSecond are
 * null when not configured.
 */
public class AggregatorConfig {

    private final String aggregatorId;
    private final String mabId;
    private final String adPlatform;
    private final int priority;
    private final double raiseRate;
    /**
     * Boxed so null can mean unset.
     */
    private final Double selfRaiseRate;
    /**
     * Seconds a filled ad stays cached; LayerSlot multiplies it by 1000 for its expiry timer.
     */
    private final double cacheExpireSecond;
    /**
     * Seconds; null makes LayerSlot fall back to 60.
     */
    private final Double loadTimeoutSecond;
    /**
     * Stored as passed, without a copy, so changes made by the list's holder show through
     * getAdUnitIds.
     */
    private final List<AdUnitSpec> adUnits;
    private final boolean deferRetryUntilShown;

    public AggregatorConfig(String aggregatorId, String mabId, String adPlatform, int priority,
                            double raiseRate, Double selfRaiseRate, double cacheExpireSecond,
                            Double loadTimeoutSecond, List<AdUnitSpec> adUnits,
                            boolean deferRetryUntilShown) {
        this.aggregatorId = aggregatorId;
        this.mabId = mabId;
        this.adPlatform = adPlatform;
        this.priority = priority;
        this.raiseRate = raiseRate;
        this.selfRaiseRate = selfRaiseRate;
        this.cacheExpireSecond = cacheExpireSecond;
        this.loadTimeoutSecond = loadTimeoutSecond;
        this.adUnits = adUnits;
        this.deferRetryUntilShown = deferRetryUntilShown;
    }

    public String getAggregatorId() {
        return aggregatorId;
    }

    public String getMabId() {
        return mabId;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public int getPriority() {
        return priority;
    }

    public double getRaiseRate() {
        return raiseRate;
    }

    public Double getSelfRaiseRate() {
        return selfRaiseRate;
    }

    public double getCacheExpireSecond() {
        return cacheExpireSecond;
    }

    public Double getLoadTimeoutSecond() {
        return loadTimeoutSecond;
    }

    /**
     * Returns the AdUnitSpec list itself, with floors as well as ids.
     */
    public List<AdUnitSpec> getAdUnitIds() {
        return adUnits;
    }

    public boolean isDeferRetryUntilShown() {
        return deferRetryUntilShown;
    }
}
