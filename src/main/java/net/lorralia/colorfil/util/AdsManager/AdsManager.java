/*
 * Singleton wrapper around Unity Ads for one rewarded placement ("rewardedVideo" unless changed).
 * A caller sets the activity and listener, then calls loadAds; listener.onAdResult(true) reports
 * that the placement is ready and onAdResult(false) reports an SDK error. showAds plays the ad
 * when ready and otherwise starts initialization again. The listener's onRewarded fires only when
 * the ad for this placement finishes in the COMPLETED state.
 */
package net.lorralia.colorfil.util.AdsManager;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import net.lorralia.colorfil.util.AppInfo;

public class AdsManager {

    private static AdsManager instance;
    onAdsListener listener;
    private Activity activity;
    private int rewardValue = -1;
    String placementId = "rewardedVideo";

    /**
     * Lazily creates the one shared instance on first call; later calls return the same object
     * with whatever listener and activity were set before.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void setListener(onAdsListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRewardValue(int value) {
        this.rewardValue = value;
    }

    public void setPlacementId(String id) {
        this.placementId = id;
    }

    public void loadAds() {
        loadIfNeeded();
    }

    private void loadIfNeeded() {
        if (activity != null) {
            initAds();
        }
    }

    private void initAds() {
        if (activity != null) {
            // If the placement is already ready, readiness is reported at once and the SDK is not
            // initialized again.
            if (UnityAds.isReady(placementId)) {
                if (listener != null) {
                    listener.onAdResult(true);
                }
            } else {
                if (AppInfo.isDebuggable()) {
                    UnityAds.setDebugMode(true);
                }
                // The final false argument turns test mode off; the listener passed here is the
                // one that receives every later ready, finish and error event.
                UnityAds.initialize(activity, "1232614", new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                        // Ready events for other placements are ignored; the comparison ignores
                        // case.
                        if (placementId.equalsIgnoreCase(s)) {
                            if (listener != null) {
                                listener.onAdResult(true);
                            }
                        }
                    }

                    @Override
                    public void onUnityAdsStart(String s) {

                    }

                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        if (placementId.equalsIgnoreCase(s)) {
                            // Skipped or errored finishes do not match COMPLETED, so no reward is
                            // reported for them.
                            if (finishState.name().equalsIgnoreCase(UnityAds.FinishState.COMPLETED.name())) {
                                if (listener != null) {
                                    listener.onRewarded();
                                }
                            }
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                        if (listener != null) {
                            listener.onAdResult(false);
                        }
                    }
                }, false);
            }
        }
    }

    public void showAds() {
        showOrInit();
    }

    private void showOrInit() {
        // When the ad is not ready, this only reruns initAds; the caller learns readiness through
        // onAdResult and must call showAds again to play the ad.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
        } else {
            initAds();
        }
    }

    public interface onAdsListener {
        void onRewarded();

        void onAdResult(boolean result);
    }
}
