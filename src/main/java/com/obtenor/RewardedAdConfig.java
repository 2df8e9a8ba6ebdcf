/*
 * Holds the id the host supplies through getRewardedAdConfig.
 */
package com.obtenor;

public class RewardedAdConfig {
    private final String id;

    public RewardedAdConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
