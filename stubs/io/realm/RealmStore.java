// Data store of the in-memory Realm stand-in (the app runs on the JVM, where Realm's native core
// cannot load): the rows of one Realm "file", kept as plain model objects for the life of the
// process.
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The rows of every model class, shared by all Realm instances on all threads.
 *
 * A stored ("managed") object is the very instance the app reads and writes, so a field written
 * on it is seen at once by every later query; there is no copy per transaction and nothing to roll
 * back. Rows of a class with a @PrimaryKey are indexed by key; rows of other classes by identity.
 * Each class keeps insertion order, which is the order of unsorted query results.
 *
 * All reads and writes of the row maps hold this object's monitor. writeLock serialises write
 * transactions across threads the way Realm's write lock does; it is taken before the monitor,
 * never while holding it.
 */
final class RealmStore {

    private static final long NO_VERSION = -1;

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();

    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private long schemaVersion = NO_VERSION;
    private RealmSchema schema = new RealmSchema();

    /** The rows of one class. */
    private static final class Table {
        /** Key (see ModelInfo.keyOf, or a fresh token for classes without a key) to row. */
        final LinkedHashMap<Object, Object> rows = new LinkedHashMap<Object, Object>();
        /** Row to its key. */
        final IdentityHashMap<Object, Object> keys = new IdentityHashMap<Object, Object>();
    }

    RealmStore(String path) {
        this.path = path;
    }

    /**
     * Checks the stored schema version against configuration before an instance is handed out.
     * Nothing stored yet: the configuration's version is recorded. Stored version lower: the
     * configuration's migration runs once, inside the write lock, and the new version is recorded
     * only if it returns normally. Stored version higher: refused, as Realm refuses a downgrade.
     */
    void open(RealmConfiguration configuration) {
        long target = configuration.getSchemaVersion();
        synchronized (this) {
            if (schemaVersion == NO_VERSION) {
                schemaVersion = target;
                return;
            }
            if (schemaVersion == target) {
                return;
            }
        }
        writeLock.lock();
        try {
            synchronized (this) {
                if (schemaVersion == target) {
                    return;
                }
                if (schemaVersion > target) {
                    throw new IllegalArgumentException("Provided schema version " + target
                            + " is less than last set version " + schemaVersion + ".");
                }
                RealmMigration migration = configuration.getMigration();
                if (migration == null) {
                    throw new RealmMigrationNeededException(path, "Migration is required due to schema version "
                            + "change from " + schemaVersion + " to " + target
                            + ", but no migration was provided in the RealmConfiguration.");
                }
                migration.migrate(new DynamicRealm(schema), schemaVersion, target);
                schemaVersion = target;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Makes the store look like data written by an older app version: the next open() with a
     * higher configuration version runs the migration from version. Rows are kept; the schema
     * record is emptied, since what an older version declared is unknown (see RealmSchema).
     */
    synchronized void setStoredSchemaVersion(long version) {
        if (version < 0) {
            throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: "
                    + version);
        }
        schemaVersion = version;
        schema = new RealmSchema();
    }

    /** The stored rows of type, in insertion order, copied so later writes do not change the list. */
    synchronized List<Object> snapshot(Class<?> type) {
        Table table = tables.get(type);
        return table == null ? new ArrayList<Object>() : new ArrayList<Object>(table.rows.values());
    }

    /**
     * Stores a new instance of info's class with its primary key set to primaryKeyValue.
     *
     * @throws RealmPrimaryKeyConstraintException if that key is already stored.
     */
    synchronized Object create(ModelInfo info, Object primaryKeyValue) {
        Object value = info.primaryKeyValue(primaryKeyValue);
        Object key = ModelInfo.keyOf(value);
        Table table = table(info.type);
        if (table.rows.containsKey(key)) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + value + " .");
        }
        Object object = info.newInstance();
        ModelInfo.set(object, info.primaryKey, value);
        info.initLists(object);
        table.rows.put(key, object);
        table.keys.put(object, key);
        return object;
    }

    /**
     * Realm.copyToRealmOrUpdate: returns object itself when it is stored; otherwise copies its
     * fields into the stored row with the same primary key, or into a new stored row. Linked
     * objects and list elements are stored the same way (elements without a primary key are
     * copied into new rows), and a stored row's RealmList keeps its identity and is refilled.
     */
    synchronized Object upsert(Object object) {
        return upsert(object, new IdentityHashMap<Object, Object>());
    }

    private Object upsert(Object object, IdentityHashMap<Object, Object> copied) {
        ModelInfo info = ModelInfo.of(object.getClass());
        Table table = table(info.type);
        if (table.keys.containsKey(object)) {
            return object;
        }
        Object done = copied.get(object);
        if (done != null) {
            return done;
        }
        Object target = null;
        Object key;
        if (info.primaryKey != null) {
            Object value = info.primaryKeyValue(ModelInfo.get(object, info.primaryKey));
            key = ModelInfo.keyOf(value);
            target = table.rows.get(key);
        } else {
            key = new Object();
        }
        if (target == null) {
            target = info.newInstance();
            if (info.primaryKey != null) {
                ModelInfo.set(target, info.primaryKey, ModelInfo.get(object, info.primaryKey));
            }
            table.rows.put(key, target);
            table.keys.put(target, key);
        }
        copied.put(object, target);

        for (Field field : info.fields()) {
            if (field == info.primaryKey) {
                continue;
            }
            Object value = ModelInfo.get(object, field);
            if (info.listFields.contains(field)) {
                List<Object> elements = new ArrayList<Object>();
                if (value != null) {
                    for (Object element : (RealmList<?>) value) {
                        elements.add(element instanceof RealmObject ? upsert(element, copied) : element);
                    }
                }
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) ModelInfo.get(target, field);
                if (list == null) {
                    list = new RealmList<Object>();
                    ModelInfo.set(target, field, list);
                }
                list.clear();
                list.addAll(elements);
            } else if (info.linkFields.contains(field)) {
                ModelInfo.set(target, field, value == null ? null : upsert(value, copied));
            } else {
                ModelInfo.set(target, field, value);
            }
        }
        return target;
    }

    /**
     * Removes the given stored rows, and drops them from every stored RealmList and link that
     * points at them, as Realm does. Objects that are not stored are ignored.
     *
     * @return whether anything was removed.
     */
    synchronized boolean delete(Collection<?> objects) {
        IdentityHashMap<Object, Boolean> removed = new IdentityHashMap<Object, Boolean>();
        for (Object object : objects) {
            if (object == null) {
                continue;
            }
            Table table = tables.get(object.getClass());
            if (table != null && table.keys.containsKey(object)) {
                table.rows.remove(table.keys.remove(object));
                removed.put(object, Boolean.TRUE);
            }
        }
        if (removed.isEmpty()) {
            return false;
        }
        for (Map.Entry<Class<?>, Table> entry : tables.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getKey());
            if (info.listFields.isEmpty() && info.linkFields.isEmpty()) {
                continue;
            }
            for (Object row : entry.getValue().rows.values()) {
                for (Field field : info.listFields) {
                    RealmList<?> list = (RealmList<?>) ModelInfo.get(row, field);
                    if (list == null) {
                        continue;
                    }
                    for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
                        if (removed.containsKey(it.next())) {
                            it.remove();
                        }
                    }
                }
                for (Field field : info.linkFields) {
                    if (removed.containsKey(ModelInfo.get(row, field))) {
                        ModelInfo.set(row, field, null);
                    }
                }
            }
        }
        return true;
    }

    private Table table(Class<?> type) {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table();
            tables.put(type, table);
        }
        return table;
    }
}
