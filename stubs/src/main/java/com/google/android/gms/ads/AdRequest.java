package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (see AdView).
 */
public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
