/*
 * Carries a description and a fatal flag. zzb copies into another f only a non-empty description
 * and a true flag, so empty or false values never overwrite the target. toString passes both
 * through the inherited zza.
 */
package com.google.android.gms.internal.l;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class f extends com.google.android.gms.analytics.p {
    public String zzum;
    public boolean zzun;

    @Override
    public final void zzb(com.google.android.gms.analytics.p target) {
        // Throws ClassCastException when target is not an f.
        f other = (f) target;
        if (!TextUtils.isEmpty(this.zzum)) {
            other.zzum = this.zzum;
        }
        if (this.zzun) {
            other.zzun = this.zzun;
        }
    }

    @Override
    public final String toString() {
        Map map = new HashMap();
        map.put("description", this.zzum);
        map.put("fatal", Boolean.valueOf(this.zzun));
        return zza((Object) map);
    }
}
