package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request. It carries nothing; the builder only allows the
 * calls the game makes.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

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
