/*
 * Binds the PaintingCategoryForRealm model's four fields (id, name, state, index) to the table
 * "class_PaintingCategoryForRealm". Static methods add the schema entry, create the table, check
 * an existing table against the expected layout and build the column-index holder, and copy plain
 * objects in. Each proxy fills its column info and ProxyState from the thread's BaseRealm.h object
 * context on first use, so that context must be set before the constructor or any accessor runs.
 * Accessors then read and write the row through the stored column indices. Copying returns the
 * object itself, returns a cached copy, updates the row found by id, or creates a new row and
 * fills name, state and index.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;

public class PaintingCategoryForRealmRealmProxy extends PaintingCategoryForRealm
    implements RealmObjectProxy, PaintingCategoryForRealmRealmProxyInterface {

    /**
     * Holds one column index per field: a for id, b for name, c for state and d for index. The
     * constructor looks each one up by name in the table and also puts it in a name-to-index map,
     * which it hands to the inherited a(Map).
     */
    static final class PaintingCategoryForRealmColumnInfo extends ColumnInfo
        implements Cloneable {

        public long a;
        public long b;
        public long c;
        public long d;

        /**
         * Both b() and clone() delegate to a(), which casts the superclass b() result back to this
         * subclass.
         */
        @Override
        public ColumnInfo b() {
            return a();
        }

        @Override
        public Object clone() {
            return a();
        }

        PaintingCategoryForRealmColumnInfo(String path, Table table) {
            // Initial capacity 4, one slot per field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.a = a(path, table, "PaintingCategoryForRealm", "id");
            indicesMap.put("id", this.a);

            this.b = a(path, table, "PaintingCategoryForRealm", "name");
            indicesMap.put("name", this.b);

            this.c = a(path, table, "PaintingCategoryForRealm", "state");
            indicesMap.put("state", this.c);

            this.d = a(path, table, "PaintingCategoryForRealm", "index");
            indicesMap.put("index", this.d);

            a(indicesMap);
        }

        /**
         * Copies all four indices from another holder and forwards its c() value to the inherited
         * a. A holder of any other ColumnInfo subclass fails the cast with ClassCastException.
         */
        @Override
        public final void a(ColumnInfo columnInfo) {
            final PaintingCategoryForRealmColumnInfo other = (PaintingCategoryForRealmColumnInfo) columnInfo;
            this.a = other.a;
            this.b = other.b;
            this.c = other.c;
            this.d = other.d;

            a(other.c());
        }

        public final PaintingCategoryForRealmColumnInfo a() {
            return (PaintingCategoryForRealmColumnInfo) super.b();
        }
    }
    /**
     * a holds the column indices and b holds the per-object state; both stay null until b() fills
     * them.
     */
    private PaintingCategoryForRealmColumnInfo a;
    private ProxyState<PaintingCategoryForRealm> b;
    /**
     * Field names in the same order as the table's columns; the list cannot be changed after the
     * static block.
     */
    private static final List<String> c;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("state");
        fieldNames.add("index");
        c = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Builds a managed proxy only; b() fails if the thread context holds no column info of this
     * type.
     */
    PaintingCategoryForRealmRealmProxy() {
        if (b == null) {
            this.b();
        }
        b.k();
    }

    /**
     * Reads the column info and four values from the current thread's object context and passes
     * the four values to the new ProxyState in a fixed order. Every accessor calls this first when
     * b is still null.
     */
    private void b() {
        final BaseRealm.RealmObjectContext context = BaseRealm.h.get();
        this.a = (PaintingCategoryForRealmColumnInfo) context.c();
        this.b = new ProxyState<PaintingCategoryForRealm>(PaintingCategoryForRealm.class, this);
        b.a(context.a());
        b.a(context.b());
        b.a(context.d());
        b.a(context.e());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$id() {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        // b.a().e() runs before every read. The stored value is a long narrowed to int, so
        // 4294967297 is returned as 1.
        b.a().e();
        return (int) b.b().f(a.a);
    }

    /**
     * Nothing happens when b.j() is true. Otherwise the call always throws after b.a().e(), so a
     * row's id can be set only when the row is created.
     */
    @Override
    public void realmSet$id(int value) {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        if (b.j()) {
            return;
        }
        b.a().e();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$name() {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        b.a().e();
        return (java.lang.String) b.b().k(a.b);
    }

    /**
     * Setters follow one pattern. When b.j() is false they write straight to the row; for name,
     * null goes through c() and other values through a(). When b.j() is true they write only if
     * b.c() is also true, going through the row's table with the row index and a trailing true.
     * Otherwise the value is dropped.
     */
    @Override
    public void realmSet$name(String value) {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        if (!b.j()) {
            b.a().e();
            if (value == null) {
                b.b().c(a.b);
            } else {
                b.b().a(a.b, (String) value);
            }
        } else if (b.c()) {
            final Row row = b.b();
            if (value == null) {
                row.b().a(a.b, row.c(), true);
            } else {
                row.b().a(a.b, row.c(), value, true);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$state() {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        b.a().e();
        return (int) b.b().f(a.c);
    }

    @Override
    public void realmSet$state(int value) {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        if (!b.j()) {
            b.a().e();
            // The int is widened to long for storage; the getter narrows it back.
            b.b().a(a.c, (long) value);
        } else if (b.c()) {
            final Row row = b.b();
            row.b().a(a.c, row.c(), value, true);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$index() {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        b.a().e();
        return (int) b.b().f(a.d);
    }

    @Override
    public void realmSet$index(int value) {
        if (b == null) {
            // Called from constructor
            this.b();
        }
        if (!b.j()) {
            b.a().e();
            // Same write pattern as state, applied to column d.
            b.b().a(a.d, (long) value);
        } else if (b.c()) {
            final Row row = b.b();
            row.b().a(a.d, row.c(), value, true);
        }
    }

    /**
     * Adds the schema entry only when realmSchema.c reports none; otherwise it returns the
     * existing one. The Property flags differ per field: id passes Property.a, Property.c and
     * Property.b as they are, name negates all three, and state and index negate only the first
     * two.
     */
    public static RealmObjectSchema a(RealmSchema realmSchema) {


        final RealmObjectSchema realmObjectSchema;

        if (!realmSchema.c("PaintingCategoryForRealm")) {
            RealmObjectSchema schema = realmSchema.b("PaintingCategoryForRealm");
            schema.a(new Property("id", RealmFieldType.INTEGER, Property.a, Property.c, Property.b));
            schema.a(new Property("name", RealmFieldType.STRING, !Property.a, !Property.c, !Property.b));
            schema.a(new Property("state", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
            schema.a(new Property("index", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
            realmObjectSchema = schema;
        } else {
            realmObjectSchema = realmSchema.a("PaintingCategoryForRealm");
        }

        return realmObjectSchema;
    }

    public static Table a(SharedRealm sharedRealm) {
        // The table is created only when absent. Of the four columns, only name gets a true third
        // argument; afterwards j and b are applied to the id column.
        if (!sharedRealm.a("class_PaintingCategoryForRealm")) {
            Table table = sharedRealm.b("class_PaintingCategoryForRealm");
            table.a(RealmFieldType.INTEGER, "id", false);
            table.a(RealmFieldType.STRING, "name", true);
            table.a(RealmFieldType.INTEGER, "state", false);
            table.a(RealmFieldType.INTEGER, "index", false);
            table.j(table.a("id"));
            table.b("id");
            return table;
        }
        return sharedRealm.b("class_PaintingCategoryForRealm");
    }

    /**
     * Checks an existing table and fails with RealmMigrationNeededException at the first mismatch.
     * A missing table fails, as does a column count below 4. A count above 4 only logs when
     * allowExtraColumns is true, so 5 columns with the flag pass this step while 3 always fail.
     * Extra columns are later ignored, because only the four expected names are looked up. Each
     * field is then checked in turn for presence, type and nullability; id must also match
     * table.c() and pass table.l.
     */
    public static PaintingCategoryForRealmColumnInfo a(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_PaintingCategoryForRealm")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "The 'PaintingCategoryForRealm' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_PaintingCategoryForRealm");
        final long columnCount = table.b();
        if (columnCount != 4) {
            if (columnCount < 4) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is less than expected - expected 4 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.b("Field count is more than expected - expected 4 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is more than expected - expected 4 but was " + columnCount);
            }
        }
        // Maps each column name to its type, so later checks do not depend on column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Every column is read into the name-to-type map.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.c(i), table.d(i));
        }

        final PaintingCategoryForRealmColumnInfo columnInfo = new PaintingCategoryForRealmColumnInfo(sharedRealm.i(), table);

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'id' in existing Realm file.");
        }
        // Throws IllegalStateException instead of a migration error when both table.b and table.n
        // report a hit on the id column.
        if (table.b(columnInfo.a) && table.n(columnInfo.a) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        if (table.c() != table.a("id")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.l(table.a("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // name passes only when table.b reports true for its column, while state and index pass
        // only when it reports false.
        if (!table.b(columnInfo.b)) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("state")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'state' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("state") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'state' in existing Realm file.");
        }
        if (table.b(columnInfo.c)) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'state' does support null values in the existing Realm file. Use corresponding boxed type for field 'state' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("index")) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'index' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("index") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'index' in existing Realm file.");
        }
        if (table.b(columnInfo.d)) {
            throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'index' does support null values in the existing Realm file. Use corresponding boxed type for field 'index' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Same table name that a(SharedRealm) creates and checks.
     */
    public static String a() {
        return "class_PaintingCategoryForRealm";
    }

    /**
     * Copies or updates a plain object into realm. A proxy whose state realm has a different c
     * value throws. A proxy whose realm path equals realm.f() is returned as it is. Otherwise the
     * cache is checked so each source object maps to one managed object.
     */
    public static PaintingCategoryForRealm a(Realm realm, PaintingCategoryForRealm object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            if (((RealmObjectProxy)object).c().a() != null && ((RealmObjectProxy)object).c().a().c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            } else if (((RealmObjectProxy)object).c().a() != null && ((RealmObjectProxy)object).c().a().f().equals(realm.f())) {
                return object;
            }
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PaintingCategoryForRealm) cachedRealmObject;
        }
        PaintingCategoryForRealm realmObject = null;
        if (update) {
            Table table = realm.b(PaintingCategoryForRealm.class);
            long pkColumnIndex = table.c();
            // Looks the row up by the source object's id in the key column that table.c() returns.
            long rowIndex = table.b(pkColumnIndex, ((PaintingCategoryForRealmRealmProxyInterface) object).realmGet$id());
            if (rowIndex != -1L) {
                // The context is filled before the proxy is built because the constructor reads it
                // through b(). The finally block resets it even if construction throws, so a stale
                // row is not reused by a later proxy.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
                try {
                    objectContext.a(realm, table.g(rowIndex), realm.f.a(PaintingCategoryForRealm.class), false, Collections.<String> emptyList());
                    realmObject = new PaintingCategoryForRealmRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.f();
                }
            } else {
                // No row with that id exists (-1), so the object is created instead of updated.
                update = false;
            }
        }

        if (update) {
            return a(realm, realmObject, object, cache);
        } else {
            return b(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with the source's id as its key, caches it right away so a repeated copy of
     * the same source returns this object, then copies the other three fields through the setters.
     */
    public static PaintingCategoryForRealm b(Realm realm, PaintingCategoryForRealm newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PaintingCategoryForRealm) cachedRealmObject;
        }

        PaintingCategoryForRealm realmObject = realm.a(PaintingCategoryForRealm.class, ((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);

        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$name(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$name());
        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$state(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$state());
        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$index(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$index());
        return realmObject;
    }

    /**
     * Overwrites name, state and index on an existing managed object; id is left alone because its
     * setter throws on managed rows.
     */
    static PaintingCategoryForRealm a(Realm realm, PaintingCategoryForRealm realmObject, PaintingCategoryForRealm newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$name(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$name());
        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$state(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$state());
        ((PaintingCategoryForRealmRealmProxyInterface) realmObject).realmSet$index(((PaintingCategoryForRealmRealmProxyInterface) newObject).realmGet$index());
        return realmObject;
    }

    /**
     * An invalid object prints "Invalid object". A valid one prints, for example,
     * "PaintingCategoryForRealm = [{id:3},{name:null},{state:0},{index:2}]".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("PaintingCategoryForRealm = [");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{state:");
        stringBuilder.append(realmGet$state());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{index:");
        stringBuilder.append(realmGet$index());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState c() {
        return b;
    }

    /**
     * Hash of realm path, table name and row index, the same three values equals compares. The row
     * index is folded by XOR of its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        String realmName = b.a().f();
        String tableName = b.b().b().h();
        long rowIndex = b.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and point to the same row, meaning the
     * same realm path, table name and row index, even if they are different instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaintingCategoryForRealmRealmProxy aPaintingCategoryForRealm = (PaintingCategoryForRealmRealmProxy)o;

        String path = b.a().f();
        String otherPath = aPaintingCategoryForRealm.b.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = b.b().b().h();
        String otherTableName = aPaintingCategoryForRealm.b.b().b().h();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (b.b().c() != aPaintingCategoryForRealm.b.b().c()) return false;

        return true;
    }

}
