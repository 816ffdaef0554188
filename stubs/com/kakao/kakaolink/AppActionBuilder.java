package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Kakao's app action: the platforms and the link of an app button. */
public class AppActionBuilder {
    private final List<AppActionInfoBuilder.AppActionInfo> infos = new ArrayList<>();
    private String url;

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo info) {
        infos.add(info);
        return this;
    }

    public AppActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AppAction build() {
        return new AppAction(url);
    }

    public static class AppAction {
        final String url;

        AppAction(String url) {
            this.url = url;
        }
    }
}
