// Stand-in for Google Mobile Ads' ad request (no ad server here).
package com.google.android.gms.ads;

public class AdRequest {
    /** The answer when no ad can be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
