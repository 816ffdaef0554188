// In-memory stand-in for Realm's RealmObject base class, so the app runs on the JVM, where Realm's
// native core cannot load.
package io.realm;

/**
 * Base class of every stored model. The stand-in keeps plain instances in memory and reads and
 * writes their fields by reflection, so this class carries no state of its own; whether an object
 * is stored is known to the store, not to the object.
 */
public abstract class RealmObject {
}
