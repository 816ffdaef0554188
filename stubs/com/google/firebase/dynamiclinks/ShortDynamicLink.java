package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for a shortened dynamic link. */
public interface ShortDynamicLink {
    Uri getShortLink();
}
