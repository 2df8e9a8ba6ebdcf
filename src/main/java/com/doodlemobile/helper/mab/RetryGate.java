package com.doodlemobile.helper.mab;

import java.util.HashSet;
import java.util.Set;

/**
 * Allows one retry per aggregator until the next ad is shown.
 */
public class RetryGate {

    private final Set<String> used = new HashSet<>();

    /**
     * True until markRetryUsed for this id.
     */
    public boolean canRetry(String aggregatorId) {
        return !used.contains(aggregatorId);
    }

    public void markRetryUsed(String aggregatorId) {
        used.add(aggregatorId);
    }

    /**
     * Reopens retries for every aggregator at once.
     */
    public void onAdShown() {
        used.clear();
    }
}
