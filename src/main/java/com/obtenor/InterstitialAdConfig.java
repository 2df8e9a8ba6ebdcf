/*
 * Holds the ad unit id passed to each interstitial request.
 */
package com.obtenor;

public class InterstitialAdConfig {
    private final String id;

    public InterstitialAdConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
