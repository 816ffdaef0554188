// In-memory stand-in for Realm's DynamicRealm, so the app runs on the JVM, where Realm's native
// core cannot load. Only the migration's view of the schema is provided.
package io.realm;

/**
 * The untyped Realm handed to RealmMigration.migrate. It exposes the schema recorded for the
 * stored data, which the migration may change.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    /**
     * The mutable schema of the stored data.
     */
    public RealmSchema getSchema() {
        return schema;
    }
}
