package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google app invites: the invitation is a plain text share of the message and the
 * deep link, for any app that sends text.
 */
public class AppInviteInvitation {

    public static class IntentBuilder {
        private final String title;
        private String message = "";
        private Uri deepLink;

        public IntentBuilder(String title) {
            this.title = title;
        }

        public IntentBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            return this;
        }

        public IntentBuilder setCallToActionText(String text) {
            return this;
        }

        public Intent build() {
            String text = deepLink == null ? message : message + "\n" + deepLink;
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
            return Intent.createChooser(send, title);
        }
    }
}
