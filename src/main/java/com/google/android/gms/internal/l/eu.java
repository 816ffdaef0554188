/*
 * Holds a message with four repeated fields, longs in fields 1 and 2 and nested ep and ev messages
 * in fields 3 and 4, and converts it to and from a tagged wire stream. zza(ls) writes the fields
 * in order 1 to 4 and then the superclass's data. a() computes the byte count of that output.
 * zza(lr) appends incoming values to the existing arrays rather than replacing them. equals and
 * hashCode cover all four arrays plus the inherited a field.
 */
package com.google.android.gms.internal.l;

import java.io.IOException;

public final class eu extends lv<eu> {
    public long[] zzaye;
    public ep[] zzayg;
    public ev[] zzayh;
    public long[] zzayf;

    /**
     * Field 4 begins as the zero-length array from ev.zzmt(), so a new message writes no field-4
     * entries.
     */
    public eu() {
        this.zzaye = me_2.zzcfr;
        this.zzayf = me_2.zzcfr;
        this.zzayg = ep.zzmp();
        this.zzayh = ev.zzmt();
        this.a = null;
        this.b_3 = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof eu)) {
            return false;
        }
        eu other = (eu) obj;
        if (!lz.equals(this.zzaye, other.zzaye) || !lz.equals(this.zzayf, other.zzayf) || !lz.equals(this.zzayg, other.zzayg) || !lz.equals(this.zzayh, other.zzayh)) {
            return false;
        }
        // A null a and an empty a count as equal here, so a message that never stored anything
        // matches one whose a was emptied.
        return (this.a == null || this.a.isEmpty()) ? other.a == null || other.a.isEmpty() : this.a.equals(other.a);
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Folds the class name and the four arrays with the usual 31 multiplier; a null or empty a
        // adds 0, which keeps it consistent with equals.
        int hashCode = (((((((((getClass().getName().hashCode() + 527) * 31) + lz.hashCode(this.zzaye)) * 31) + lz.hashCode(this.zzayf)) * 31) + lz.hashCode(this.zzayg)) * 31) + lz.hashCode(this.zzayh)) * 31;
        if (!(this.a == null || this.a.isEmpty())) {
            i = this.a.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void zza(ls output) throws IOException {
        int i;
        // Each long goes out as its own field-1 entry; this writer never emits the length-prefixed
        // run that the parser also accepts under tag 10.
        if (this.zzaye != null && this.zzaye.length > 0) {
            for (i = 0; i < this.zzaye.length; i++) {
                output.zza(1, this.zzaye[i]);
            }
        }
        if (this.zzayf != null && this.zzayf.length > 0) {
            for (i = 0; i < this.zzayf.length; i++) {
                output.zza(2, this.zzayf[i]);
            }
        }
        if (this.zzayg != null && this.zzayg.length > 0) {
            for (int j = 0; j < this.zzayg.length; j++) {
                ep element = this.zzayg[j];
                // Null slots are skipped here and in a(), so the written bytes and the computed
                // size stay in step.
                if (element != null) {
                    output.zza(3, element);
                }
            }
        }
        if (this.zzayh != null && this.zzayh.length > 0) {
            for (i = 0; i < this.zzayh.length; i++) {
                ev value = this.zzayh[i];
                if (value != null) {
                    output.zza(4, value);
                }
            }
        }
        super.zza(output);
    }

    /**
     * Returns the byte count zza(ls) would write: the superclass's share, plus ls.zzbi of each
     * long and one key byte per long, plus ls.zzb for each non-null nested message. Example: two
     * field-1 values whose ls.zzbi are 1 and 2 add 1+2+2 = 5.
     */
    @Override
    protected int a() {
        int i;
        int size = super.a();
        if (this.zzaye != null && this.zzaye.length > 0) {
            int dataSize = 0;
            for (i = 0; i < this.zzaye.length; i++) {
                dataSize += ls.zzbi(this.zzaye[i]);
            }
            size = (size + dataSize) + (this.zzaye.length * 1);
        }
        if (this.zzayf != null && this.zzayf.length > 0) {
            int dataSize = 0;
            for (i = 0; i < this.zzayf.length; i++) {
                dataSize += ls.zzbi(this.zzayf[i]);
            }
            size = (size + dataSize) + (this.zzayf.length * 1);
        }
        if (this.zzayg != null && this.zzayg.length > 0) {
            for (int j = 0; j < this.zzayg.length; j++) {
                ep element = this.zzayg[j];
                if (element != null) {
                    size += ls.zzb(3, element);
                }
            }
        }
        if (this.zzayh == null || this.zzayh.length <= 0) {
            return size;
        }
        for (i = 0; i < this.zzayh.length; i++) {
            ev value = this.zzayh[i];
            if (value != null) {
                size += ls.zzb(4, value);
            }
        }
        return size;
    }

    /**
     * Parses until tag 0 or a tag the superclass rejects, returning this either way. Each tag is
     * the field number times 8 plus a wire type. Tags 8 and 16 are single longs for fields 1 and
     * 2. Tags 10 and 18 are length-prefixed runs of those longs. Tags 26 and 34 are nested ep and
     * ev messages.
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
                // me_2.zzb gives how many new entries to read. The loop reads a value and then
                // consumes the next tag for every entry but the last, so the stream ends just
                // after the final value. The count must be at least one, since the last value goes
                // into expanded[i]. Example: 2 stored values and a count of 3 give a length-5
                // array with slots 2 to 4 filled.
                arrayLength = me_2.zzb(input, 8);
                int i = this.zzaye == null ? 0 : this.zzaye.length;
                long[] expanded = new long[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.zzaye, 0, expanded, 0, i);
                }
                while (i < expanded.length - 1) {
                    expanded[i] = input.zzuz();
                    input.zzug();
                    i++;
                }
                expanded[i] = input.zzuz();
                this.zzaye = expanded;
            } else if (tag == 10) {
                // Reads the run's byte length and narrows the input to it, keeping the old limit
                // for zzar at the end.
                limit = input.zzaq(input.zzuy());
                arrayLength = input.getPosition();
                j = 0;
                // The first pass only counts the values in the run. zzby then rewinds to the saved
                // position, so the second loop fills an array of exactly the right size. Example:
                // 3 stored values and a run of 4 give 7 slots.
                while (input.zzyr() > 0) {
                    input.zzuz();
                    j++;
                }
                input.zzby(arrayLength);
                arrayLength = this.zzaye == null ? 0 : this.zzaye.length;
                newArray = new long[(j + arrayLength)];
                if (arrayLength != 0) {
                    System.arraycopy(this.zzaye, 0, newArray, 0, arrayLength);
                }
                while (arrayLength < newArray.length) {
                    newArray[arrayLength] = input.zzuz();
                    arrayLength++;
                }
                this.zzaye = newArray;
                // Restores the outer limit so parsing continues past the run.
                input.zzar(limit);
            } else if (tag == 16) {
                arrayLength = me_2.zzb(input, 16);
                int i = this.zzayf == null ? 0 : this.zzayf.length;
                long[] expanded = new long[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.zzayf, 0, expanded, 0, i);
                }
                while (i < expanded.length - 1) {
                    expanded[i] = input.zzuz();
                    input.zzug();
                    i++;
                }
                expanded[i] = input.zzuz();
                this.zzayf = expanded;
            } else if (tag == 18) {
                // Same two-pass read as tag 10, for field 2.
                limit = input.zzaq(input.zzuy());
                arrayLength = input.getPosition();
                j = 0;
                while (input.zzyr() > 0) {
                    input.zzuz();
                    j++;
                }
                input.zzby(arrayLength);
                arrayLength = this.zzayf == null ? 0 : this.zzayf.length;
                newArray = new long[(j + arrayLength)];
                if (arrayLength != 0) {
                    System.arraycopy(this.zzayf, 0, newArray, 0, arrayLength);
                }
                while (arrayLength < newArray.length) {
                    newArray[arrayLength] = input.zzuz();
                    arrayLength++;
                }
                this.zzayf = newArray;
                input.zzar(limit);
            } else if (tag == 26) {
                // Each entry is a fresh ep filled by input.zza. Tags between entries are consumed
                // the same way as for tag 8.
                arrayLength = me_2.zzb(input, 26);
                int i = this.zzayg == null ? 0 : this.zzayg.length;
                ep[] newEntries = new ep[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.zzayg, 0, newEntries, 0, i);
                }
                while (i < newEntries.length - 1) {
                    newEntries[i] = new ep();
                    input.zza(newEntries[i]);
                    input.zzug();
                    i++;
                }
                newEntries[i] = new ep();
                input.zza(newEntries[i]);
                this.zzayg = newEntries;
            } else if (tag == 34) {
                arrayLength = me_2.zzb(input, 34);
                int i = this.zzayh == null ? 0 : this.zzayh.length;
                ev[] newValues = new ev[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.zzayh, 0, newValues, 0, i);
                }
                while (i < newValues.length - 1) {
                    newValues[i] = new ev();
                    input.zza(newValues[i]);
                    input.zzug();
                    i++;
                }
                newValues[i] = new ev();
                input.zza(newValues[i]);
                this.zzayh = newValues;
            } else if (!super.a(input, tag)) {
                return this;
            }
        }
    }
}
