// In-memory stand-in for Realm's internal RealmObjectProxy interface, so the app runs on the JVM,
// where Realm's native core cannot load. The stand-in creates no proxy classes, so no object
// implements this; the models only test for it with instanceof.
package io.realm.internal;

/**
 * Interface of Realm's generated proxy classes. Only the member the models call is declared.
 */
public interface RealmObjectProxy {

    /**
     * Attaches the object to the Realm that is creating it. Called from model constructors.
     */
    void realm$injectObjectContext();
}
