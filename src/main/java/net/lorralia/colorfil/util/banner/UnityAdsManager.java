/*
 * Wraps Unity Ads for one placement (zone) and reports availability and completed views to one
 * listener. checkAdVailable reports the zone as available at once if it is ready; otherwise it
 * initializes the SDK with a listener that ignores events for other zones. showAds plays the zone
 * if it is ready and otherwise runs the same initialization, so the caller has to call showAds
 * again after onAvailable(true).
 */
package net.lorralia.colorfil.util.banner;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import net.lorralia.colorfil.util.LocaleUtil;

public class UnityAdsManager {
    public final static int TYPE_UNITY = 1;
    public final static int TYPE_ADCOLONY = 2;
    public final static String UNITY_ZONE_ID_VIDEO = "rewardedVideo";
    private static UnityAdsManager instance;
    private Activity activity;

    private int type = -1;
    /**
     * Zone ids are compared case-insensitively against SDK events.
     */
    private String zoneId = UNITY_ZONE_ID_VIDEO;
    private UnityAdsListener listener;

    public static UnityAdsManager getInstance() {
        if (instance == null) {
            instance = new UnityAdsManager();
        }
        return instance;
    }

    public void setOnAdsListener(UnityAdsListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnityZone(String ZoneId) {
        this.zoneId = ZoneId;
    }

    public void checkAdVailable() {
        initIfActivitySet();
    }

    private void initIfActivitySet() {
        if (activity == null)
            return;
        initializeAds();
    }

    private void initializeAds() {
        if (activity == null)
            return;
        // A zone that is already ready is reported without initializing again.
        if (UnityAds.isReady(zoneId)) {
            if (listener != null)
                listener.onAvailable(true);
            return;
        }

        if (LocaleUtil.getIsDebug()) {
            UnityAds.setDebugMode(true);
        }
        // The final false argument initializes the SDK outside test mode.
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String zoneId) {
                // Readiness for a different zone is ignored; the case-insensitive match means
                // "RewardedVideo" still counts for "rewardedVideo".
                if (UnityAdsManager.this.zoneId.equalsIgnoreCase(zoneId)) {
                    if (listener != null)
                        listener.onAvailable(true);
                }
            }

            @Override
            public void onUnityAdsStart(String zoneId) {

            }

            @Override
            public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
                // Only a COMPLETED finish on the current zone triggers onCompleteAds; SKIPPED or
                // ERROR finishes do not.
                if (UnityAdsManager.this.zoneId.equalsIgnoreCase(zoneId) && finishState.name().equalsIgnoreCase(UnityAds.FinishState.COMPLETED.name())) {
                    if (listener != null)
                        listener.onCompleteAds();
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // Errors are not filtered by zone: any error is reported as unavailable.
                if (listener != null)
                    listener.onAvailable(false);
            }
        }, false);
    }

    public void showAds() {
        showOrInitialize();
    }

    private void showOrInitialize() {
        // When the zone isn't ready this starts initialization instead of showing, and nothing
        // plays automatically once it becomes ready.
        if (UnityAds.isReady(zoneId)) {
            UnityAds.show(activity, zoneId);
        } else {
            initializeAds();
        }
    }

    public interface UnityAdsListener {
        void onAvailable(boolean isAvailable);

        void onCompleteAds();
    }
}
