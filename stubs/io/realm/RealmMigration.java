// In-memory stand-in for Realm's RealmMigration interface, so the app runs on the JVM, where
// Realm's native core cannot load.
package io.realm;

/**
 * Brings a stored schema from oldVersion up to newVersion. Realm.getDefaultInstance() calls it when
 * the stored schema version is lower than the configuration's (see Realm for when that happens in
 * the stand-in).
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
