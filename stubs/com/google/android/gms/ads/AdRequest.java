package com.google.android.gms.ads;

/** Stand-in for an AdMob ad request: the stand-in ads load from it without a network. */
public class AdRequest {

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
