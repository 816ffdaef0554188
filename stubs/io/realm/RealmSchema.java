// In-memory stand-in for Realm's RealmSchema, so the app runs on the JVM, where Realm's native core
// cannot load. It only records what migrations declare; the in-memory store does not consult it.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class list of the stored data as a migration sees it, keyed by class name.
 *
 * Realm reads this list from the file being migrated. The stand-in has no file, so it cannot know
 * which classes an older version held: get() therefore treats any class name it has not seen as
 * present in the stored data, with no fields recorded yet (hasField answers false until addField
 * records one). create() adds a class and refuses a name already recorded, as Realm does.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<String, RealmObjectSchema>();

    RealmSchema() {
    }

    /**
     * The schema of className. Never null in the stand-in (see the class comment).
     */
    public synchronized RealmObjectSchema get(String className) {
        checkClassName(className);
        RealmObjectSchema objectSchema = classes.get(className);
        if (objectSchema == null) {
            objectSchema = new RealmObjectSchema(className);
            classes.put(className, objectSchema);
        }
        return objectSchema;
    }

    /**
     * Adds a new class with no fields.
     *
     * @throws IllegalArgumentException if the class is already recorded.
     */
    public synchronized RealmObjectSchema create(String className) {
        checkClassName(className);
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    private static void checkClassName(String className) {
        if (className == null || className.length() == 0) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
    }
}
