package com.kakao.util;

/** Stand-in for Kakao's error for a missing message part. */
public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
