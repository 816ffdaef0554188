package com.google.firebase.iid;

/**
 * Stand-in for Firebase instance id. A messaging token comes from Google's service, which is not
 * here, so there is none (null, as the real call answers before a token is fetched).
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return null;
    }
}
