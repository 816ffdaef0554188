/*
 * Ad listener that forwards a successful load to its superclass and ignores load failures.
 */
package net.lorralia.colorfil.activity.main;

import com.google.android.gms.ads.AdListener;

class PageRecyclerViewAdapter$6 extends AdListener {
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
}
