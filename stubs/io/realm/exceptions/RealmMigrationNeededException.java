// In-memory stand-in for Realm's RealmMigrationNeededException, so the app runs on the JVM, where
// Realm's native core cannot load.
package io.realm.exceptions;

/**
 * Thrown when the stored schema version is older than the configuration's and the configuration
 * has no RealmMigration to bring it up to date.
 */
public final class RealmMigrationNeededException extends RuntimeException {

    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    /**
     * Path of the Realm that needs the migration.
     */
    public String getPath() {
        return canonicalRealmPath;
    }
}
