package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object, so the app runs without Google's services: initializing
 * keeps one default app for the process.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null || defaultApp.context != context.getApplicationContext()) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
