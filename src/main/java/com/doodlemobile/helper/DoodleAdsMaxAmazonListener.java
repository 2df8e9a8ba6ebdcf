/*
 * An interface with no methods, passed to DoodleAdsListener.onLoadMaxAmazonBanner.
 */
package com.doodlemobile.helper;

public interface DoodleAdsMaxAmazonListener {
}
