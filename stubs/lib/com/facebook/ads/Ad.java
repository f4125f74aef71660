// Stand-in for Facebook's Audience Network ad SDK, which no registry serves here: no ad ever loads.
package com.facebook.ads;

/**
 * Empty here; the SDK's Ad declares methods such as loadAd and destroy.
 */
public interface Ad {
}
