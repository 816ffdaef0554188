/*
 * Singleton around an AdMob rewarded video ad. The expected order is setActivity and setListener,
 * then start, which builds the ad, attaches callbacks and requests a load; onAdLoaded(true)
 * signals that it can be shown. showIfLoaded shows the ad and makes the reward arrive as plain
 * onRewarded, while setRewardValue(value) shows it and makes the reward arrive as
 * onRewardedWithValue(value). pause and resume forward activity lifecycle calls to the ad while
 * both the activity and the ad are set.
 */
package net.lorralia.colorfil.util.AdsManager;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.lorralia.colorfil.App;

public class AdsMediationManager {

    /**
     * -1 means "no value"; onRewarded uses it to choose between the two listener callbacks.
     */
    int rewardValue = -1;

    onAdsListener listener;
    private static AdsMediationManager instance;
    private RewardedVideoAd rewardedVideoAd;
    private Activity activity;

    public static AdsMediationManager getInstance() {
        if (instance == null) {
            instance = new AdsMediationManager();
        }
        return instance;
    }

    public void setListener(onAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the activity also drops the ad object; pause, resume and requestAd then do nothing
     * until start runs with an activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (this.activity == null) {
            this.rewardedVideoAd = null;
        }
    }

    public void pause() {
        if (this.activity != null && this.rewardedVideoAd != null) {
            this.rewardedVideoAd.pause(this.activity);
        }
    }

    public void resume() {
        if (this.activity != null && this.rewardedVideoAd != null) {
            this.rewardedVideoAd.resume(this.activity);
        }
    }

    public void start() {
        createAd();
    }

    private void createAd() {
        if (this.activity != null) {
            // The ad object is fetched from the activity each time start runs, replacing any
            // previous one and its listener.
            this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.activity);
            this.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded(true);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Closing does not request a new ad; a caller wanting another ad must call
                    // requestAd.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (listener != null) {
                        if (rewardValue != -1) {
                            listener.onRewardedWithValue(rewardValue);
                        } else {
                            listener.onRewarded();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                // Load failures are not forwarded, so the listener receives no callback in that
                // case.
                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
            requestAd();
        }
    }

    public void requestAd() {
        if (this.rewardedVideoAd != null) {
            // Loads the fixed ad unit with the request object shared through App; does nothing
            // before start has created the ad.
            this.rewardedVideoAd.loadAd("ca-app-pub-4884235804857820/3377434594", App.getAdRequestInstance());
        }
    }

    public void showIfLoaded() {
        // Resetting to -1 before showing makes the coming reward a plain onRewarded.
        this.rewardValue = -1;
        if (this.rewardedVideoAd != null) {
            if (this.rewardedVideoAd.isLoaded()) {
                this.rewardedVideoAd.show();
            }
        }
    }

    public void setRewardValue(int value) {
        // The value is stored even when no ad is loaded yet, so it applies to the next reward that
        // arrives.
        this.rewardValue = value;
        if (this.rewardedVideoAd != null) {
            if (this.rewardedVideoAd.isLoaded()) {
                this.rewardedVideoAd.show();
            }
        }
    }

    public interface onAdsListener {
        void onRewarded();
        void onRewardedWithValue(int value);
        void onAdLoaded(boolean isLoadAndShow);
        void onAdClosed();
    }

}
