package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad event listener (see AdView); the stand-in sends no events.
 */
public abstract class AdListener {
}
