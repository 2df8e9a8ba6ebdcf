// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * One configured use of an adapter, passed to its initialization.
 */
public class MediationConfiguration {
}
