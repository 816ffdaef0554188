/*
 * Joins the parts as plain text lines, dropping image sizes, where Kakao's builder sends a
 * structured link message.
 */
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

/** Stand-in for Kakao's message builder: collects the text, image and app button of a message. */
public class KakaoTalkLinkMessageBuilder {
    private final StringBuilder text = new StringBuilder();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String value) throws KakaoParameterException {
        if (value == null || value.isEmpty()) throw new KakaoParameterException("text is empty");
        text.append(value).append('\n');
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        if (src == null || src.isEmpty()) throw new KakaoParameterException("image is empty");
        text.append(src).append('\n');
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String label, AppActionBuilder.AppAction action) throws KakaoParameterException {
        if (label == null || label.isEmpty()) throw new KakaoParameterException("button label is empty");
        if (action.url != null) text.append(action.url).append('\n');
        return this;
    }

    String build() {
        return text.toString().trim();
    }
}
