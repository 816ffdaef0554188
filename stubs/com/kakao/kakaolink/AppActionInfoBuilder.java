/*
 * Keeps only the platform; Kakao's version also takes launch parameters.
 */
package com.kakao.kakaolink;

/** Stand-in for Kakao's app action info: which platform an app button opens on. */
public class AppActionInfoBuilder {
    private final String os;

    private AppActionInfoBuilder(String os) {
        this.os = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfo build() {
        return new AppActionInfo(os);
    }

    public static class AppActionInfo {
        final String os;

        AppActionInfo(String os) {
            this.os = os;
        }
    }
}
