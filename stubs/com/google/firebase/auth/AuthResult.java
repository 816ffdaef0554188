package com.google.firebase.auth;

/** Stand-in for a Firebase Auth sign-in result. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
