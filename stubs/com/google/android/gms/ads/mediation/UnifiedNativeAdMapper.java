// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * A native ad loaded by an adapter, mapped to the host's native ad.
 */
public class UnifiedNativeAdMapper {
}
