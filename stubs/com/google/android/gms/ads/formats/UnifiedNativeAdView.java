package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for AdMob's unified native ad view: a plain container holding the ad it shows. */
public class UnifiedNativeAdView extends NativeAdView {
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }
}
