package com.google.android.gms.ads;

/** Stand-in for a native ad's video controller: the blank stand-in ads have no video. */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
