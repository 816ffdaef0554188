package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

/**
 * Stand-in for FirebaseUI's sign-in result: the provider used. The local sign-in upgrades the
 * anonymous user in place, so it has no merge conflict and no error to report.
 */
public class IdpResponse {
    static final String EXTRA_PROVIDER = "idp_provider";

    private final String provider;

    private IdpResponse(String provider) {
        this.provider = provider;
    }

    /** Null when the screen returned no data (the user backed out). */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) return null;
        return new IdpResponse(data.getStringExtra(EXTRA_PROVIDER));
    }

    public AuthCredential getCredentialForLinking() {
        return provider == null ? null : new AuthCredential(provider);
    }

    public FirebaseUiException getError() {
        return null;
    }
}
