// In-memory stand-in for Realm's RealmResults, so the app runs on the JVM, where Realm's native
// core cannot load.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A read-only list of stored objects, from RealmQuery.findAll() or a sort. Unlike Realm's live
 * results it is a snapshot: its entries are fixed when it is made (the objects themselves are the
 * stored ones, so field changes show). deleteAllFromRealm() empties it.
 */
public class RealmResults<E> extends AbstractList<E> {

    /** The instance that ran the query, or null for results of RealmList.sort. */
    private final Realm realm;
    /** The model class, or null when unknown (RealmList.sort of an empty list). */
    private final Class<?> type;
    private final List<E> rows;

    RealmResults(Realm realm, Class<?> type, List<E> rows) {
        this.realm = realm;
        this.type = type;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * @throws IndexOutOfBoundsException when empty.
     */
    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[] {fieldName}, new Sort[] {Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    /**
     * A new result with the same objects ordered by the fields in turn (stable for ties). Nulls
     * sort first in ascending order.
     *
     * @throws IllegalArgumentException for mismatched arrays or a field that is missing or is a
     *         list or link.
     */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (realm != null) {
            realm.checkOpen();
        }
        return new RealmResults<E>(realm, type, sorted(type, rows, fieldNames, sortOrders));
    }

    /**
     * Removes these objects from the store (and from RealmLists that hold them) and empties this
     * result.
     *
     * @return false if there was nothing to delete.
     * @throws IllegalStateException outside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        if (realm != null) {
            realm.checkOpen();
        }
        if (rows.isEmpty()) {
            return false;
        }
        RealmStore store = Realm.checkInWriteTransaction(realm == null ? null : realm.store);
        store.delete(rows);
        rows.clear();
        return true;
    }

    /** rows ordered by fieldNames (see sort); type may be null, then the elements' class is used. */
    static <T> List<T> sorted(Class<?> type, List<T> rows, String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0
                || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        List<T> result = new ArrayList<T>(rows);
        if (type == null) {
            if (result.isEmpty()) {
                return result;
            }
            type = result.get(0).getClass();
        }
        ModelInfo info = ModelInfo.of(type);
        final Field[] fields = new Field[fieldNames.length];
        final boolean[] descending = new boolean[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fields[i] = info.field(fieldNames[i]);
            if (info.listFields.contains(fields[i]) || info.linkFields.contains(fields[i])) {
                throw new IllegalArgumentException("Sort is not supported on list or link field '"
                        + fieldNames[i] + "'.");
            }
            if (sortOrders[i] == null) {
                throw new IllegalArgumentException("Sort order of '" + fieldNames[i] + "' is null.");
            }
            descending[i] = sortOrders[i] == Sort.DESCENDING;
        }
        Collections.sort(result, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                for (int i = 0; i < fields.length; i++) {
                    int c = ModelInfo.compareValues(ModelInfo.get(a, fields[i]), ModelInfo.get(b, fields[i]));
                    if (c != 0) {
                        return descending[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
        return result;
    }
}
