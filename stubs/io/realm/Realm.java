// In-memory stand-in for Realm's Realm class, so the app runs on the JVM, where Realm's native core
// cannot load. Data lives in memory (RealmStore) for the life of the process.
//
// Migrations: Realm records a schema version in its file and runs the configured RealmMigration
// when the file's version is lower than the configuration's. The stand-in records the version in
// memory: the first getDefaultInstance() on an empty store records the configuration's version (a
// new file, no migration). A later getDefaultInstance() whose configuration has a higher version
// (say a new setDefaultConfiguration) calls migration.migrate(dynamicRealm, storedVersion,
// configVersion) once and records the new version. To test a migration from an older app version,
// call Realm.setStoredSchemaVersionForTest(oldVersion) (stand-in only, not Realm API): the next
// getDefaultInstance() runs the migration from oldVersion.
//
// Store lifetime: one store per Realm path, i.e. per files directory given to init(Context).
// init() with a different files directory (Robolectric gives each test its own) starts with empty
// stores; init() with the same directory keeps the data, like reopening the same file.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A thread's handle on the stored data. getDefaultInstance() returns the same instance again on
 * one thread (counted; each call needs its own close()), as Realm does. Writes (createObject,
 * copyToRealmOrUpdate, RealmResults.deleteAllFromRealm) need a write transaction on the calling
 * thread; write transactions of different threads run one at a time. Field writes on stored
 * objects are plain field writes and take effect at once, in or out of a transaction.
 */
public class Realm {

    static final String DEFAULT_REALM_NAME = "default.realm";

    private static final Object LOCK = new Object();
    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<Realm>();
    private static final ThreadLocal<Realm> THREAD_TRANSACTION = new ThreadLocal<Realm>();

    // Guarded by LOCK.
    private static File filesDirectory;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();

    final RealmStore store;
    private final RealmConfiguration configuration;
    private int referenceCount = 1;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Sets up Realm for the application's files directory and sets a default configuration
     * (schema version 0, no migration). Does nothing when called again for the same directory.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        File directory = context.getFilesDir();
        if (directory == null) {
            throw new IllegalStateException("Context.getFilesDir() returns null");
        }
        synchronized (LOCK) {
            if (directory.equals(filesDirectory)) {
                return;
            }
            filesDirectory = directory;
            STORES.clear();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /** The directory given to init, or null before init. */
    static File filesDirectory() {
        synchronized (LOCK) {
            return filesDirectory;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    /**
     * This thread's instance for the default configuration, opened if needed. Opening runs the
     * configuration's migration when the stored schema version is lower (see the file comment).
     *
     * @throws IllegalStateException before init.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        RealmStore store;
        synchronized (LOCK) {
            config = defaultConfiguration;
            if (config == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            store = storeFor(config);
        }
        store.open(config);
        Realm cached = THREAD_INSTANCE.get();
        if (cached != null && !cached.closed && cached.configuration == config && cached.store == store) {
            cached.referenceCount++;
            return cached;
        }
        Realm realm = new Realm(config, store);
        THREAD_INSTANCE.set(realm);
        return realm;
    }

    /**
     * Stand-in only, for tests: pretends the default configuration's data was written by an app
     * at schema version version, so the next getDefaultInstance() runs the configuration's
     * migration from that version. Stored objects are kept.
     */
    public static void setStoredSchemaVersionForTest(long version) {
        RealmStore store;
        synchronized (LOCK) {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            store = storeFor(defaultConfiguration);
        }
        store.setStoredSchemaVersion(version);
    }

    private static RealmStore storeFor(RealmConfiguration config) {
        RealmStore store = STORES.get(config.getPath());
        if (store == null) {
            store = new RealmStore(config.getPath());
            STORES.put(config.getPath(), store);
        }
        return store;
    }

    /** A query over the stored objects of clazz. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        ModelInfo.of(clazz);
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Starts a write transaction, waiting while another thread has one open.
     *
     * @throws IllegalStateException if this thread already has one open on this Realm.
     */
    public void beginTransaction() {
        checkOpen();
        Realm current = THREAD_TRANSACTION.get();
        if (current != null && current.inTransaction && current.store == store) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.path);
        }
        store.writeLock.lock();
        inTransaction = true;
        THREAD_TRANSACTION.set(this);
    }

    /**
     * Ends the write transaction. Changes are already in place, so this only lets other threads
     * write.
     */
    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        endTransaction();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends the write transaction. Field writes are already in place (see the class comment), so,
     * unlike Realm, the stand-in rolls nothing back.
     */
    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        endTransaction();
    }

    /**
     * Stores a new object of clazz, made with its no-argument constructor, with its @PrimaryKey
     * field set to primaryKeyValue (numbers are converted to the field's integer type). Null
     * RealmList fields are given empty lists.
     *
     * @throws io.realm.exceptions.RealmPrimaryKeyConstraintException if the key is already stored.
     * @throws IllegalStateException outside a write transaction or if clazz has no primary key.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        checkInWriteTransaction(store);
        ModelInfo info = ModelInfo.of(clazz);
        if (info.primaryKey == null) {
            throw new IllegalStateException("'" + info.name + "' does not have a primary key defined");
        }
        return clazz.cast(store.create(info, primaryKeyValue));
    }

    /**
     * Returns object if it is stored; otherwise updates the stored object with the same primary
     * key from object's fields, or stores a copy of object, and returns the stored one.
     *
     * @throws IllegalArgumentException if object is null or its class has no primary key.
     * @throws IllegalStateException outside a write transaction.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInWriteTransaction(store);
        ModelInfo info = ModelInfo.of(object.getClass());
        if (info.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass());
        }
        return (E) store.upsert(object);
    }

    /**
     * Releases one getDefaultInstance(). The last release closes the instance; an open write
     * transaction is then ended (there is nothing to roll back). Closing twice does nothing.
     */
    public void close() {
        if (closed) {
            return;
        }
        referenceCount--;
        if (referenceCount > 0) {
            return;
        }
        if (inTransaction) {
            endTransaction();
        }
        closed = true;
        if (THREAD_INSTANCE.get() == this) {
            THREAD_INSTANCE.remove();
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void endTransaction() {
        inTransaction = false;
        if (THREAD_TRANSACTION.get() == this) {
            THREAD_TRANSACTION.remove();
        }
        store.writeLock.unlock();
    }

    /**
     * The store of the calling thread's write transaction, which must be on store when store is
     * not null.
     *
     * @throws IllegalStateException when the thread has no such transaction.
     */
    static RealmStore checkInWriteTransaction(RealmStore store) {
        Realm realm = THREAD_TRANSACTION.get();
        if (realm == null || !realm.inTransaction || (store != null && realm.store != store)) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        return realm.store;
    }
}
