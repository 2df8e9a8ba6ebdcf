/*
 * Anchor choices for show: TOP_LEFT uses the top-start container and BOTTOM_CENTER the
 * bottom-center one.
 */
package com.obtenor;

public enum BannerPosition {
    TOP_LEFT,
    BOTTOM_CENTER
}
