/*
 * Keeps one registered listener informed about a rewarded video ad. Callers set the activity and
 * listener, then call checkAdVailable, which creates the ad object once and loads it. When the ad
 * is loaded, the listener gets onAvailable(true), and with autoShow the video plays at once.
 * showAds records an optional reward type that onRewarded passes back, and videoPlaying makes sure
 * onVideoClosed is reported only for a video that actually started.
 */
package net.lorralia.colorfil.util.banner;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.lorralia.colorfil.App;

/**
 * Singleton around the Google Mobile Ads rewarded video. The ad instance is created from the
 * activity set before the first check, and reused until destory() is called.
 */
public class RewardedVideoManager {
    private static RewardedVideoManager instance;

    private Activity activity;
    private RewardedAdListener listener;
    private RewardedVideoAd rewardedAd;
    /**
     * -1 means no reward type; showAds() resets it to -1 and showAds(int) sets it.
     */
    private int pendingRewardType = -1;

    private boolean autoShow = false;
    /**
     * Set true when a video starts, and reset on load, load failure and a reported close.
     */
    private boolean videoPlaying = false;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    public void setOnAdsListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public interface RewardedAdListener {
        void onAvailable(boolean isAvailable);

        void onCompleteAds();

        void onCompleteAds(int type);

        void onFailed();

        void onVideoClosed();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        // resume, pause and destory act only when both an activity and an ad object exist;
        // otherwise they do nothing.
        if (activity != null && rewardedAd != null) {
            rewardedAd.resume(activity);
        }
    }

    public void pause() {
        if (activity != null && rewardedAd != null) {
            rewardedAd.pause(activity);
        }
    }

    public void destory() {
        if (activity != null && rewardedAd != null) {
            rewardedAd.destroy(activity);
            // With the ad cleared, the next checkAdVailable creates a new instance from the
            // activity that is current then.
            rewardedAd = null;
        }
    }


    public void checkAdVailable() {
        autoShow = false;
        initRewardedAd();
    }

    public void checkAdVailable(boolean autoShow) {
        this.autoShow = autoShow;
        initRewardedAd();
    }

    private void initRewardedAd() {
        // Without an activity nothing is created or loaded, and the listener hears nothing.
        if (activity == null)
            return;
        // The ad listener is attached only when the ad object is created; later calls reuse the
        // object and only load.
        if (rewardedAd == null) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this.activity);
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (listener != null) {
                        listener.onAvailable(true);
                    }
                    videoPlaying = false;
                    if (autoShow) {
                        showAds();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                    videoPlaying = true;
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // A close is reported only if the video had started, so closing before
                    // playback, or with no listener set, sends no onVideoClosed.
                    if (listener != null && videoPlaying) {
                        listener.onVideoClosed();
                        videoPlaying = false;
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (listener != null) {
                        // For example, after showAds(3) the listener gets onCompleteAds(3); after
                        // showAds() it gets onCompleteAds().
                        if (pendingRewardType != -1) {
                            listener.onCompleteAds(pendingRewardType);
                        } else {
                            listener.onCompleteAds();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorcode) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    videoPlaying = false;
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        }
        loadRewardedVideoAd();
    }

    public void loadRewardedVideoAd() {
        if (rewardedAd != null) {
            // If the ad is already loaded, this runs the same steps as onRewardedVideoAdLoaded
            // right away, so callers get onAvailable(true) whether or not a new load was needed.
            if (!rewardedAd.isLoaded()) {
                rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", App.getAdRequestInstance());
            } else {
                if (listener != null) {
                    listener.onAvailable(true);
                }
                videoPlaying = false;
                if (autoShow) {
                    showAds();
                }
            }
        }
    }

    public boolean isLoaded() {
        if (rewardedAd != null) {
            return rewardedAd.isLoaded();
        }
        return false;
    }

    public void showAds() {
        pendingRewardType = -1;
        // If nothing is loaded, show is skipped without any listener call, although
        // pendingRewardType has already been reset.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public void showAds(int type) {
        pendingRewardType = type;
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public Boolean checkListener() {
        if (listener != null) {
            return true;
        }
        return false;
    }
}
