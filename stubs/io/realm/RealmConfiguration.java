// In-memory stand-in for Realm's RealmConfiguration, so the app runs on the JVM, where Realm's
// native core cannot load.
package io.realm;

import java.io.File;

/**
 * Settings of a Realm: its schema version and the migration that brings older stored data up to
 * it. The path names the Realm "file" (default.realm in the files directory given to Realm.init);
 * the stand-in keeps the data in memory and uses the path only to name it.
 */
public class RealmConfiguration {

    private final String path;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.path = builder.path;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        return path;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    /** The migration, or null when none was set. */
    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {

        private final String path;
        private long schemaVersion = 0;
        private RealmMigration migration;

        /**
         * @throws IllegalStateException if Realm.init(Context) has not been called.
         */
        public Builder() {
            File directory = Realm.filesDirectory();
            if (directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.path = new File(directory, Realm.DEFAULT_REALM_NAME).getAbsolutePath();
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: "
                        + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
