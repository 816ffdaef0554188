package com.google.android.gms.ads;

/** Stand-in for AdMob's video options; the blank stand-in ads have no video. */
public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
