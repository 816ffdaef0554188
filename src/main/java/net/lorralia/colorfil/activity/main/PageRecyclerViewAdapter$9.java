package net.lorralia.colorfil.activity.main;

import com.google.android.gms.ads.AdListener;

import net.lorralia.colorfil.model.painting.PaintingItem;

/**
 * item must be assigned before onAdLoaded() runs, or setting isLoadAdView throws a NullPointerException.
 */
class PageRecyclerViewAdapter$9 extends AdListener {
    PaintingItem item;

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        this.item.isLoadAdView = true;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
}
