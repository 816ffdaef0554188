package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth: one local user with a stable uid, kept in the app's preferences.
 * Anonymous sign-in signs that user in without a provider; signing in with a provider (the
 * FirebaseUI stand-in, or a credential) upgrades the same user, keeping its uid.
 */
public class FirebaseAuth {
    private static final String PREFS = "firebase_auth_stand_in";
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        if (!prefs.getBoolean("signed_in", false)) return null;
        return new FirebaseUser(this, prefs.getString("uid", null), prefs.getString("provider", null));
    }

    /** Keeps a user who is already anonymous; anyone else is replaced by the anonymous local user. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = getCurrentUser();
        if (user == null || !user.isAnonymous()) signIn(null);
        return Tasks.forResult(new AuthResult(getCurrentUser()));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        signIn(credential.getProvider());
        return Tasks.forResult(new AuthResult(getCurrentUser()));
    }

    public void signOut() {
        prefs().edit().putBoolean("signed_in", false).apply();
    }

    /** Signs the local user in, with a provider id or anonymously (null). */
    public void signIn(String provider) {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null) uid = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("uid", uid).putString("provider", provider).putBoolean("signed_in", true).apply();
    }

    void deleteUser() {
        prefs().edit().clear().apply();
    }
}
