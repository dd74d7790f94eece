/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served to this build): only the members the app calls.
 * Only its class is used, as the key of the AdMob extras bundle. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
