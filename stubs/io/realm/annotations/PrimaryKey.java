// In-memory stand-in for Realm's @PrimaryKey, so the app runs on the JVM, where Realm's native core
// cannot load. Kept at RUNTIME (Realm's own is CLASS) because the stand-in finds the key field by
// reflection instead of through generated proxies.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field whose value identifies a row. Realm.createObject(Class, Object) sets it, and
 * Realm.copyToRealmOrUpdate(E) looks rows up by it. At most one field per class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
