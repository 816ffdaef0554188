package com.kakao.kakaolink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.util.KakaoParameterException;

/**
 * Stand-in for Kakao link: sends the message as text to the KakaoTalk app when it is installed;
 * without it nothing is sent.
 */
public class KakaoLink {
    private static final String TALK_PACKAGE = "com.kakao.talk";

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) throw new KakaoParameterException("context is null");
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(TALK_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, builder.build());
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // KakaoTalk is not installed
        }
    }
}
