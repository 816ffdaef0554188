package com.google.firebase.auth;

/** Stand-in for a Firebase Auth credential: names the provider it signs in with. */
public class AuthCredential {
    private final String provider;

    public AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
