// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.initialization;

/**
 * The outcome of initialization; there are no adapters whose state it would list.
 */
public final class InitializationStatus {
}
