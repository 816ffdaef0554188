package com.firebase.ui.auth;

/** Stand-in for FirebaseUI's error with its code. */
public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode) {
        super("FirebaseUI error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
