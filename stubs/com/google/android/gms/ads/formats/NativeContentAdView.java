package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for AdMob's native content ad view: a plain container for the ad's views. */
public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
