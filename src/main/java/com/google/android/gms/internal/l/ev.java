/*
 * Holds a message with an optional int field 1 and a repeated long field 2, and writes, sizes and
 * parses it with the same tag scheme eu uses. eu keeps these messages as its field-4 entries. zzmt
 * supplies the empty array eu starts from.
 */
package com.google.android.gms.internal.l;

import java.io.IOException;

public final class ev extends lv<ev> {
    /**
     * Lazily created zero-length array. Being volatile, with a second null check under the
     * lz.zzcfl lock, means racing first callers all receive one instance.
     */
    private static volatile ev[] c;
    public Integer zzawq;
    public long[] zzayj;

    public static ev[] zzmt() {
        if (c == null) {
            synchronized (lz.zzcfl) {
                if (c == null) {
                    c = new ev[0];
                }
            }
        }
        return c;
    }

    public ev() {
        // zzawq stays null until tag 8 is read, so the other methods can tell an absent field 1
        // from a zero.
        this.zzawq = null;
        this.zzayj = me_2.zzcfr;
        this.a = null;
        this.b_3 = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ev)) {
            return false;
        }
        ev other = (ev) obj;
        if (this.zzawq == null) {
            if (other.zzawq != null) {
                return false;
            }
        } else if (!this.zzawq.equals(other.zzawq)) {
            return false;
        }
        if (!lz.equals(this.zzayj, other.zzayj)) {
            return false;
        }
        return (this.a == null || this.a.isEmpty()) ? other.a == null || other.a.isEmpty() : this.a.equals(other.a);
    }

    @Override
    public int hashCode() {
        int i = 0;
        int hashCode = (((((getClass().getName().hashCode() + 527) * 31) + (this.zzawq == null ? 0 : this.zzawq.hashCode())) * 31) + lz.hashCode(this.zzayj)) * 31;
        if (!(this.a == null || this.a.isEmpty())) {
            i = this.a.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void zza(ls output) throws IOException {
        if (this.zzawq != null) {
            // Field 1 is written only when set; each field-2 value gets its own key.
            output.zzd(1, this.zzawq.intValue());
        }
        if (this.zzayj != null && this.zzayj.length > 0) {
            for (int i = 0; i < this.zzayj.length; i++) {
                output.zzi(2, this.zzayj[i]);
            }
        }
        super.zza(output);
    }

    @Override
    protected int a() {
        int size = super.a();
        if (this.zzawq != null) {
            size += ls.zzh(1, this.zzawq);
        }
        // Adds ls.zzbi of each field-2 value plus one key byte per value. Example: three values
        // whose ls.zzbi is 1 each add 6.
        if (this.zzayj == null || this.zzayj.length <= 0) {
            return size;
        }
        int dataSize = 0;
        int i = 0;
        while (i < this.zzayj.length) {
            dataSize += ls.zzbi(this.zzayj[i]);
            i++;
        }
        return (size + dataSize) + (this.zzayj.length * 1);
    }

    /**
     * Tag 8 replaces field 1 with the latest value, while tags 16 and 18 append to field 2. Tag 0,
     * or a tag the superclass rejects, returns this.
     */
    @Override
    public mb zza(lr input) throws IOException {
        while (true) {
            int tag = input.zzug();
            int arrayLength;
            int limit;
            int j;
            long[] newArray;
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.zzawq = Integer.valueOf(input.zzuy());
            } else if (tag == 16) {
                arrayLength = me_2.zzb(input, 16);
                int i = this.zzayj == null ? 0 : this.zzayj.length;
                long[] expanded = new long[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.zzayj, 0, expanded, 0, i);
                }
                // Consumes the tag between consecutive values; the final value is read after the
                // loop, so no tag past it is taken.
                while (i < expanded.length - 1) {
                    expanded[i] = input.zzuz();
                    input.zzug();
                    i++;
                }
                expanded[i] = input.zzuz();
                this.zzayj = expanded;
            } else if (tag == 18) {
                limit = input.zzaq(input.zzuy());
                arrayLength = input.getPosition();
                j = 0;
                // Counts the values inside the length limit, then rewinds with zzby to read them
                // into an array of the right size; zzar restores the outer limit.
                while (input.zzyr() > 0) {
                    input.zzuz();
                    j++;
                }
                input.zzby(arrayLength);
                arrayLength = this.zzayj == null ? 0 : this.zzayj.length;
                newArray = new long[(j + arrayLength)];
                if (arrayLength != 0) {
                    System.arraycopy(this.zzayj, 0, newArray, 0, arrayLength);
                }
                while (arrayLength < newArray.length) {
                    newArray[arrayLength] = input.zzuz();
                    arrayLength++;
                }
                this.zzayj = newArray;
                input.zzar(limit);
            } else if (!super.a(input, tag)) {
                return this;
            }
        }
    }
}
