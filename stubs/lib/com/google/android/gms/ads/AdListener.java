// Stand-in for Google's mobile ads SDK, which no registry serves here: no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only three callbacks; the SDK's AdListener also has onAdFailedToLoad, among others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
