/*
 * Holds the ad unit id passed to each banner request.
 */
package com.obtenor;

public class BannerAdConfig {
    private final String id;

    public BannerAdConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
