// In-memory stand-in for Realm's RealmPrimaryKeyConstraintException, so the app runs on the JVM,
// where Realm's native core cannot load.
package io.realm.exceptions;

/**
 * Thrown by Realm.createObject(Class, Object) when a row with the same primary key value is
 * already stored.
 */
public final class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
