package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener: the stand-in ads call it from the main thread. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
