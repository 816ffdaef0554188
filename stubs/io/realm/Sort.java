// In-memory stand-in for Realm's Sort enum, so the app runs on the JVM, where Realm's native core
// cannot load.
package io.realm;

/**
 * Direction of one sort key in RealmResults.sort and RealmList.sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
