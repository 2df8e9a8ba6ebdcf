/*
 * A class with no members; DoodleAdsListener returns arrays of it.
 */
package com.doodlemobile.helper;

public class DAdsConfig {
}
