/*
 * An enum with no constants, passed to DoodleAdsListener's custom-event methods.
 */
package com.doodlemobile.helper;

public enum AdFormatType {
}
