// In-memory stand-in for Realm's RealmList, so the app runs on the JVM, where Realm's native core
// cannot load.
package io.realm;

import java.util.ArrayList;

/**
 * A model's list of links to other stored objects: a plain ArrayList that can also be sorted into
 * a RealmResults like Realm's managed lists.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    /**
     * The elements ordered by fieldName1, then fieldName2 (see RealmResults.sort); the list itself
     * is not reordered.
     */
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<E>(null, null, RealmResults.sorted(null, this,
                new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2}));
    }
}
