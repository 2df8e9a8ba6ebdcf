/*
 * The two formats MabEngine routes events by: Rewarded to video callbacks, Interstitial to
 * interstitial ones.
 */
package com.doodlemobile.helper.mab;

public enum AdFormat {
    Interstitial,
    Rewarded
}
