/*
 * Maps a painting record onto a stored table row: each realmGet$/realmSet$ accessor reads or
 * writes one of 17 columns through the column indices held in the nested column info class,
 * reached via a ProxyState. The proxy's column info and ProxyState are filled lazily by b() from
 * the object context returned by BaseRealm.h.get(), and every accessor, like the constructor, runs
 * b() first if the ProxyState is still null. Static helpers build or fetch the schema entry and
 * the "class_PaintingItemForRealm" table, check an existing table column by column and return its
 * column info, and copy an unmanaged object into a realm. That copy either creates a new row or,
 * on request, overwrites the row whose string primary key "id" matches. Equality and hashing
 * depend only on realm path, table name and row index.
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

import net.lorralia.colorfil.model.painting.PaintingItemForRealm;

/**
 * Subclasses the model so a stored row can be handed out wherever a PaintingItemForRealm is
 * expected. Reads and writes go to the row instead of to inherited fields.
 */
public class PaintingItemForRealmRealmProxy extends PaintingItemForRealm
    implements RealmObjectProxy, PaintingItemForRealmRealmProxyInterface {

  /**
   * Holds one long column index per persisted field and a name-to-index map built alongside them.
   * It is filled by a table lookup in the constructor, overwritten from another instance by
   * a(ColumnInfo), and duplicated by a().
   */
  static final class PaintingItemForRealmColumnInfo extends ColumnInfo
      implements Cloneable {

    // Column indices, one per field in schema order (id .. link).
    public long a;
    /**
     * Field-to-column pairing set by the constructor: a id, b version, c category, d imgUrl, e
     * paintingUrl, f thumbUrl, g isUnzip, h isImgDownloadComplete, i isPaintingDownloadComplete, j
     * state, k localUnZipTime, l localDownloadTime, m check, n adTime, o newTime, p adState, q
     * link. Every accessor and validation check below addresses a column only through these
     * fields.
     */
    public long b;
    public long c;
    public long d;
    public long e;
    public long f;
    public long g;
    public long h;
    public long i;
    public long j;
    public long k;
    public long l;
    public long m;
    public long n;
    public long o;
    public long p;
    public long q;

    /**
     * Delegates to a(), which reaches the superclass b() through super. Control therefore never
     * loops back into this override.
     */
    @Override
    public ColumnInfo b() {
      return a();
    }

    /**
     * Gives the same result as b(): the superclass b() result, cast to this class, rather than the
     * default Object.clone.
     */
    @Override
    public Object clone() {
      return a();
    }


    /**
     * Looks up each of the 17 columns by name in the "PaintingItemForRealm" class of the given
     * table, in schema order. Each index is stored twice: in its field and under its field name in
     * the map. For example, the index found for "id" goes into a and into map["id"]. The map is
     * sized for exactly the 17 entries it receives.
     */
    PaintingItemForRealmColumnInfo(String path, Table table) {
      final Map<String, Long> map = new HashMap<String, Long>(17);
      this.a = a(path, table, "PaintingItemForRealm", "id");
      map.put("id", this.a);
      this.b = a(path, table, "PaintingItemForRealm", "version");
      map.put("version", this.b);
      this.c = a(path, table, "PaintingItemForRealm", "category");
      map.put("category", this.c);
      this.d = a(path, table, "PaintingItemForRealm", "imgUrl");
      map.put("imgUrl", this.d);
      this.e = a(path, table, "PaintingItemForRealm", "paintingUrl");
      map.put("paintingUrl", this.e);
      this.f = a(path, table, "PaintingItemForRealm", "thumbUrl");
      map.put("thumbUrl", this.f);
      this.g = a(path, table, "PaintingItemForRealm", "isUnzip");
      map.put("isUnzip", this.g);
      this.h = a(path, table, "PaintingItemForRealm", "isImgDownloadComplete");
      map.put("isImgDownloadComplete", this.h);
      this.i = a(path, table, "PaintingItemForRealm", "isPaintingDownloadComplete");
      map.put("isPaintingDownloadComplete", this.i);
      this.j = a(path, table, "PaintingItemForRealm", "state");
      map.put("state", this.j);
      this.k = a(path, table, "PaintingItemForRealm", "localUnZipTime");
      map.put("localUnZipTime", this.k);
      this.l = a(path, table, "PaintingItemForRealm", "localDownloadTime");
      map.put("localDownloadTime", this.l);
      this.m = a(path, table, "PaintingItemForRealm", "check");
      map.put("check", this.m);
      this.n = a(path, table, "PaintingItemForRealm", "adTime");
      map.put("adTime", this.n);
      this.o = a(path, table, "PaintingItemForRealm", "newTime");
      map.put("newTime", this.o);
      this.p = a(path, table, "PaintingItemForRealm", "adState");
      map.put("adState", this.p);
      this.q = a(path, table, "PaintingItemForRealm", "link");
      map.put("link", this.q);

      // Runs only after all 17 entries are in the map, so the inherited a(map) sees the complete
      // name-to-index table.
      a(map);
    }

    /**
     * The cast throws ClassCastException if src is some other ColumnInfo subclass. All 17 indices
     * are copied first, and then whatever srcCast.c() returns is passed to the inherited a(...),
     * so this instance ends up mirroring src entirely.
     */
    @Override
    public final void a(ColumnInfo src) {
      final PaintingItemForRealmColumnInfo srcCast = (PaintingItemForRealmColumnInfo) src;
      this.a = srcCast.a;
      this.b = srcCast.b;
      this.c = srcCast.c;
      this.d = srcCast.d;
      this.e = srcCast.e;
      this.f = srcCast.f;
      this.g = srcCast.g;
      this.h = srcCast.h;
      this.i = srcCast.i;
      this.j = srcCast.j;
      this.k = srcCast.k;
      this.l = srcCast.l;
      this.m = srcCast.m;
      this.n = srcCast.n;
      this.o = srcCast.o;
      this.p = srcCast.p;
      this.q = srcCast.q;

      a(srcCast.c());
    }

    // Returns a copy of this column info.
    public final PaintingItemForRealmColumnInfo a() {
      // The cast throws ClassCastException if the superclass result is not a
      // PaintingItemForRealmColumnInfo.
      return (PaintingItemForRealmColumnInfo) super.b();
    }

  }
  /**
   * Column indices used by every accessor of this proxy. It is assigned in b() from the context's
   * c() and must be set before any a.x read in the getters or setters.
   */
  private PaintingItemForRealmColumnInfo a;
  /**
   * Stays null until b() runs. Every accessor, the constructor, and through them toString, check
   * it before use. hashCode, equals and c() read it directly.
   */
  private ProxyState<PaintingItemForRealm> b;
  // Names of the persisted fields, in schema order.
  private static final List<String> c;
  static {
    // The names follow the same order as the column info fields and the schema and table builders
    // below. Wrapping in Collections.unmodifiableList makes any add or remove through c throw
    // UnsupportedOperationException.
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("id");
    fieldNames.add("version");
    fieldNames.add("category");
    fieldNames.add("imgUrl");
    fieldNames.add("paintingUrl");
    fieldNames.add("thumbUrl");
    fieldNames.add("isUnzip");
    fieldNames.add("isImgDownloadComplete");
    fieldNames.add("isPaintingDownloadComplete");
    fieldNames.add("state");
    fieldNames.add("localUnZipTime");
    fieldNames.add("localDownloadTime");
    fieldNames.add("check");
    fieldNames.add("adTime");
    fieldNames.add("newTime");
    fieldNames.add("adState");
    fieldNames.add("link");
    c = Collections.unmodifiableList(fieldNames);
  }

  /**
   * The null check covers the case where an accessor already ran during the superclass constructor
   * and built b through b(). Binding then happens once, and b.k() runs only after b exists.
   */
  PaintingItemForRealmRealmProxy() {
    if (b == null) {
      b();
    }
    b.k();
  }

  // Binds this proxy to the object context of the current thread.
  @SuppressWarnings("cast")
  private void b() {
    // The cast and the lookups depend on the context holding this model's values at the moment of
    // construction. copyOrUpdate below fills the context just before creating a proxy and clears
    // it in finally, so a proxy built outside such a window gets whatever the context holds then.
    final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.h.get();
    this.a = (PaintingItemForRealmColumnInfo) context.c();
    // The ProxyState is created with the model class and this proxy. The four context values (a(),
    // b(), d(), e()) are then handed to it through its overloaded a(...) setters, in that order.
    this.b = new ProxyState<PaintingItemForRealm>(PaintingItemForRealm.class, this);
    b.a(context.a());
    b.a(context.b());
    b.a(context.d());
    b.a(context.e());
  }

  @SuppressWarnings("cast")
  public String realmGet$id() {
    if (b == null) {
      b();
    }
    // Every getter follows this order: bind b if needed, call b.a().e(), then read the column from
    // the row returned by b.b(). The string getters read through k(index), so id is read from
    // column a.a.
    b.a().e();
    return (java.lang.String) b.b().k(a.a);
  }

  /**
   * The argument is never stored. When b.j() is false, b.a().e() runs and a RealmException is
   * raised. When b.j() is true, the method returns without writing. Copy helpers below therefore
   * pass id only to row creation and never call this setter.
   */
  public void realmSet$id(String value) {
    if (b == null) {
      b();
    }
    if (!b.j()) {
      b.a().e();
      throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }
  }

  @SuppressWarnings("cast")
  public long realmGet$version() {
    if (b == null) {
      b();
    }
    b.a().e();
    return (long) b.b().f(a.b);
  }

  /**
   * Shared setter shape. If b.j() holds, the write goes through the row's table as
   * row.b().a(column, row.c(), value, true), and only when b.c() also holds; then the method
   * returns. Otherwise b.a().e() runs first and the value is written through the row's own
   * a(column, value).
   */
  public void realmSet$version(long value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.b, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // int and long values are both stored through the long overload. An int such as category 7 is
    // widened to 7L before the write.
    b.b().a(a.b, (long) value);
  }

  @SuppressWarnings("cast")
  public int realmGet$category() {
    if (b == null) {
      b();
    }
    b.a().e();
    // The stored long is narrowed to int by a Java cast that keeps only the low 32 bits. For
    // example, a stored 4294967297 (2^32 + 1) reads back as 1. The same holds for state, check and
    // adState.
    return (int) b.b().f(a.c);
  }

  public void realmSet$category(int value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.c, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    b.b().a(a.c, (long) value);
  }

  @SuppressWarnings("cast")
  public String realmGet$imgUrl() {
    if (b == null) {
      b();
    }
    b.a().e();
    return (java.lang.String) b.b().k(a.d);
  }

  /**
   * Unlike the primitive setters, null gets its own call. On the b.j() path it is
   * row.b().a(column, row.c(), true), without a value. On the direct path it is row.c(column).
   * Non-null strings use the value-taking overloads. The same split appears in the paintingUrl,
   * thumbUrl and link setters.
   */
  public void realmSet$imgUrl(String value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        if (value == null) {
          row.b().a(a.d, row.c(), true);
        } else {
          row.b().a(a.d, row.c(), value, true);
        }
      }
      return;
    }
    b.a().e();
    if (value == null) {
      b.b().c(a.d);
    } else {
      b.b().a(a.d, value);
    }
  }

  @SuppressWarnings("cast")
  public String realmGet$paintingUrl() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Reads column a.e through the string accessor k, so a null stored in this nullable column
    // comes back as null for callers to handle.
    return (java.lang.String) b.b().k(a.e);
  }

  public void realmSet$paintingUrl(String value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        if (value == null) {
          row.b().a(a.e, row.c(), true);
        } else {
          row.b().a(a.e, row.c(), value, true);
        }
      }
      return;
    }
    b.a().e();
    if (value == null) {
      b.b().c(a.e);
    } else {
      b.b().a(a.e, value);
    }
  }

  @SuppressWarnings("cast")
  public String realmGet$thumbUrl() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Same read path as imgUrl and paintingUrl, against column a.f.
    return (java.lang.String) b.b().k(a.f);
  }

  public void realmSet$thumbUrl(String value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        if (value == null) {
          row.b().a(a.f, row.c(), true);
        } else {
          row.b().a(a.f, row.c(), value, true);
        }
      }
      return;
    }
    b.a().e();
    if (value == null) {
      b.b().c(a.f);
    } else {
      b.b().a(a.f, value);
    }
  }

  @SuppressWarnings("cast")
  public boolean realmGet$isUnzip() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Booleans are read through g(index) rather than the long reader f used by the numeric
    // columns.
    return (boolean) b.b().g(a.g);
  }

  public void realmSet$isUnzip(boolean value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.g, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Stored through the boolean overload of the row's a(...), mirroring the getter's use of g.
    b.b().a(a.g, (boolean) value);
  }

  @SuppressWarnings("cast")
  public boolean realmGet$isImgDownloadComplete() {
    if (b == null) {
      b();
    }
    b.a().e();
    return (boolean) b.b().g(a.h);
  }

  public void realmSet$isImgDownloadComplete(boolean value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.h, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Same boolean write pattern as isUnzip, aimed at column a.h.
    b.b().a(a.h, (boolean) value);
  }

  @SuppressWarnings("cast")
  public boolean realmGet$isPaintingDownloadComplete() {
    if (b == null) {
      b();
    }
    b.a().e();
    return (boolean) b.b().g(a.i);
  }

  public void realmSet$isPaintingDownloadComplete(boolean value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.i, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Same boolean write pattern, aimed at column a.i.
    b.b().a(a.i, (boolean) value);
  }

  @SuppressWarnings("cast")
  public int realmGet$state() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Narrowed from the stored long like category. Values outside the int range wrap.
    return (int) b.b().f(a.j);
  }

  public void realmSet$state(int value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.j, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    b.b().a(a.j, (long) value);
  }

  @SuppressWarnings("cast")
  public long realmGet$localUnZipTime() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Returned as read, with no narrowing, since the field is a long.
    return (long) b.b().f(a.k);
  }

  public void realmSet$localUnZipTime(long value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.k, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // The (long) cast is a no-op here because value is already a long. It matches the shared
    // setter form.
    b.b().a(a.k, (long) value);
  }

  @SuppressWarnings("cast")
  public long realmGet$localDownloadTime() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Read from column a.l as a full long.
    return (long) b.b().f(a.l);
  }

  public void realmSet$localDownloadTime(long value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.l, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    b.b().a(a.l, (long) value);
  }

  @SuppressWarnings("cast")
  public int realmGet$check() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Narrowed to int from the stored long, as with category and state.
    return (int) b.b().f(a.m);
  }

  public void realmSet$check(int value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.m, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Widened from int to long before the row write, as for category and state.
    b.b().a(a.m, (long) value);
  }

  @SuppressWarnings("cast")
  public long realmGet$adTime() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Read from column a.n as a full long.
    return (long) b.b().f(a.n);
  }

  public void realmSet$adTime(long value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.n, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Written to column a.n through the long overload.
    b.b().a(a.n, (long) value);
  }

  @SuppressWarnings("cast")
  public long realmGet$newTime() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Read from column a.o as a full long.
    return (long) b.b().f(a.o);
  }

  public void realmSet$newTime(long value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.o, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Written to column a.o through the long overload.
    b.b().a(a.o, (long) value);
  }

  @SuppressWarnings("cast")
  public int realmGet$adState() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Narrowed to int from the stored long. This is the last of the four int columns.
    return (int) b.b().f(a.p);
  }

  public void realmSet$adState(int value) {
    if (b == null) {
      b();
    }
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        row.b().a(a.p, row.c(), value, true);
      }
      return;
    }
    b.a().e();
    // Widened from int before the write, like the other int setters.
    b.b().a(a.p, (long) value);
  }

  @SuppressWarnings("cast")
  public String realmGet$link() {
    if (b == null) {
      b();
    }
    b.a().e();
    // Nullable string column a.q. toString below prints a null here as the text "null".
    return (java.lang.String) b.b().k(a.q);
  }

  public void realmSet$link(String value) {
    if (b == null) {
      b();
    }
    // Same null-aware branching as imgUrl, aimed at column a.q.
    if (b.j()) {
      if (b.c()) {
        final Row row = b.b();
        if (value == null) {
          row.b().a(a.q, row.c(), true);
        } else {
          row.b().a(a.q, row.c(), value, true);
        }
      }
      return;
    }
    b.a().e();
    if (value == null) {
      b.b().c(a.q);
    } else {
      b.b().a(a.q, value);
    }
  }

  // Returns the object schema for PaintingItemForRealm, creating it if absent.
  @SuppressWarnings("cast")
  public static RealmObjectSchema a(RealmSchema realmSchema) {
    RealmObjectSchema realmObjectSchema;
    // Only when realmSchema.c reports the class absent are the 17 properties added. Otherwise the
    // existing entry from a(...) is returned without any check of its fields. id is the only
    // property built with Property.a and Property.c set. id and the four string fields negate
    // Property.b, while the twelve numeric and boolean fields set it. This mirrors the nullable
    // flags passed in the table builder.
    if (!realmSchema.c("PaintingItemForRealm")) {
      realmObjectSchema = realmSchema.b("PaintingItemForRealm");
      realmObjectSchema.a(new Property("id", RealmFieldType.STRING, Property.a, Property.c, !Property.b));
      realmObjectSchema.a(new Property("version", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("category", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("imgUrl", RealmFieldType.STRING, !Property.a, !Property.c, !Property.b));
      realmObjectSchema.a(new Property("paintingUrl", RealmFieldType.STRING, !Property.a, !Property.c, !Property.b));
      realmObjectSchema.a(new Property("thumbUrl", RealmFieldType.STRING, !Property.a, !Property.c, !Property.b));
      realmObjectSchema.a(new Property("isUnzip", RealmFieldType.BOOLEAN, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("isImgDownloadComplete", RealmFieldType.BOOLEAN, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("isPaintingDownloadComplete", RealmFieldType.BOOLEAN, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("state", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("localUnZipTime", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("localDownloadTime", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("check", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("adTime", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("newTime", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("adState", RealmFieldType.INTEGER, !Property.a, !Property.c, Property.b));
      realmObjectSchema.a(new Property("link", RealmFieldType.STRING, !Property.a, !Property.c, !Property.b));
    } else {
      realmObjectSchema = realmSchema.a("PaintingItemForRealm");
    }
    return realmObjectSchema;
  }

  // Returns the backing table, creating its columns and primary key if absent.
  public static Table a(SharedRealm sharedRealm) {
    Table table = null;
    // Only a newly created table gets columns. When the table already exists, the same
    // sharedRealm.b call simply returns it unchanged. The third argument of each column add is
    // true for id and the four URL/link strings and false for the twelve numeric and boolean
    // columns. The validator below expects exactly this split through table.b(column).
    if (!sharedRealm.a("class_PaintingItemForRealm")) {
      table = sharedRealm.b("class_PaintingItemForRealm");
      table.a(RealmFieldType.STRING, "id", true);
      table.a(RealmFieldType.INTEGER, "version", false);
      table.a(RealmFieldType.INTEGER, "category", false);
      table.a(RealmFieldType.STRING, "imgUrl", true);
      table.a(RealmFieldType.STRING, "paintingUrl", true);
      table.a(RealmFieldType.STRING, "thumbUrl", true);
      table.a(RealmFieldType.BOOLEAN, "isUnzip", false);
      table.a(RealmFieldType.BOOLEAN, "isImgDownloadComplete", false);
      table.a(RealmFieldType.BOOLEAN, "isPaintingDownloadComplete", false);
      table.a(RealmFieldType.INTEGER, "state", false);
      table.a(RealmFieldType.INTEGER, "localUnZipTime", false);
      table.a(RealmFieldType.INTEGER, "localDownloadTime", false);
      table.a(RealmFieldType.INTEGER, "check", false);
      table.a(RealmFieldType.INTEGER, "adTime", false);
      table.a(RealmFieldType.INTEGER, "newTime", false);
      table.a(RealmFieldType.INTEGER, "adState", false);
      table.a(RealmFieldType.STRING, "link", true);
      // The primary key step runs after all columns exist, because it needs the index of "id"
      // resolved through table.a("id"). It is followed by table.b("id") on the same column.
      table.j(table.a("id"));
      table.b("id");
    } else {
      table = sharedRealm.b("class_PaintingItemForRealm");
    }
    return table;
  }

  // Checks the existing table against the expected schema and returns its column info.
  public static PaintingItemForRealmColumnInfo a(SharedRealm sharedRealm, boolean allowExtraColumns) {
    // Checks run in a fixed order: table existence, column count, a name-to-type map, column info,
    // then each field in schema order. The first mismatch throws RealmMigrationNeededException
    // carrying sharedRealm.i().
    if (!sharedRealm.a("class_PaintingItemForRealm")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "The 'PaintingItemForRealm' class is missing from the schema for this Realm.");
    }
    Table table = sharedRealm.b("class_PaintingItemForRealm");
    final long columnCount = table.b();
    // Count check with 17 expected. A table with 16 columns throws. One with 18 is logged through
    // RealmLog.b and accepted only when allowExtraColumns is true; otherwise it throws. Extra
    // columns pass the later checks, because only the 17 expected names are ever looked up.
    if (columnCount != 17) {
      if (columnCount < 17) {
        throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is less than expected - expected 17 but was " + columnCount);
      }
      if (allowExtraColumns) {
        RealmLog.b("Field count is more than expected - expected 17 but was %1$d", columnCount);
      } else {
        throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is more than expected - expected 17 but was " + columnCount);
      }
    }
    Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    // Every column is read into the name-to-type map. A duplicated column name keeps only the
    // last type read.
    for (long i = 0; i < columnCount; i++) {
      columnTypes.put(table.c(i), table.d(i));
    }

    // Built before the per-field checks, so the constructor's name lookups run against the table
    // as it stands, including any extra columns.
    final PaintingItemForRealmColumnInfo columnInfo = new PaintingItemForRealmColumnInfo(sharedRealm.i(), table);

    if (!columnTypes.containsKey("id")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    // id has the most checks. Its type must be STRING, table.b on its index must be true,
    // table.c() must equal the index found for "id", and table.l on that index must be true. Each
    // failure has its own message.
    if (columnTypes.get("id") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'id' in existing Realm file.");
    }
    if (!table.b(columnInfo.a)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
    }
    if (table.c() != table.a("id")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
    }
    if (!table.l(table.a("id"))) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    if (!columnTypes.containsKey("version")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'version' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("version") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'long' for field 'version' in existing Realm file.");
    }
    // Numeric and boolean fields must fail table.b on their column. A true result here throws,
    // which is the reverse of the string fields' test.
    if (table.b(columnInfo.b)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'version' does support null values in the existing Realm file. Use corresponding boxed type for field 'version' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("category")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'category' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("category") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'category' in existing Realm file.");
    }
    if (table.b(columnInfo.c)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'category' does support null values in the existing Realm file. Use corresponding boxed type for field 'category' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("imgUrl")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'imgUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("imgUrl") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'imgUrl' in existing Realm file.");
    }
    // String fields must pass table.b on their column, unlike the numeric fields above. A false
    // result throws.
    if (!table.b(columnInfo.d)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'imgUrl' is required. Either set @Required to field 'imgUrl' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("paintingUrl")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'paintingUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("paintingUrl") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'paintingUrl' in existing Realm file.");
    }
    if (!table.b(columnInfo.e)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'paintingUrl' is required. Either set @Required to field 'paintingUrl' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("thumbUrl")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'thumbUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("thumbUrl") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'thumbUrl' in existing Realm file.");
    }
    if (!table.b(columnInfo.f)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'thumbUrl' is required. Either set @Required to field 'thumbUrl' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("isUnzip")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'isUnzip' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("isUnzip") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'boolean' for field 'isUnzip' in existing Realm file.");
    }
    if (table.b(columnInfo.g)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'isUnzip' does support null values in the existing Realm file. Use corresponding boxed type for field 'isUnzip' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("isImgDownloadComplete")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'isImgDownloadComplete' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("isImgDownloadComplete") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'boolean' for field 'isImgDownloadComplete' in existing Realm file.");
    }
    if (table.b(columnInfo.h)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'isImgDownloadComplete' does support null values in the existing Realm file. Use corresponding boxed type for field 'isImgDownloadComplete' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("isPaintingDownloadComplete")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'isPaintingDownloadComplete' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("isPaintingDownloadComplete") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'boolean' for field 'isPaintingDownloadComplete' in existing Realm file.");
    }
    if (table.b(columnInfo.i)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'isPaintingDownloadComplete' does support null values in the existing Realm file. Use corresponding boxed type for field 'isPaintingDownloadComplete' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("state")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'state' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("state") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'state' in existing Realm file.");
    }
    if (table.b(columnInfo.j)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'state' does support null values in the existing Realm file. Use corresponding boxed type for field 'state' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("localUnZipTime")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'localUnZipTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("localUnZipTime") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'long' for field 'localUnZipTime' in existing Realm file.");
    }
    if (table.b(columnInfo.k)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'localUnZipTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'localUnZipTime' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("localDownloadTime")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'localDownloadTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("localDownloadTime") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'long' for field 'localDownloadTime' in existing Realm file.");
    }
    if (table.b(columnInfo.l)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'localDownloadTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'localDownloadTime' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("check")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'check' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("check") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'check' in existing Realm file.");
    }
    if (table.b(columnInfo.m)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'check' does support null values in the existing Realm file. Use corresponding boxed type for field 'check' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("adTime")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'adTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("adTime") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'long' for field 'adTime' in existing Realm file.");
    }
    if (table.b(columnInfo.n)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'adTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'adTime' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("newTime")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'newTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("newTime") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'long' for field 'newTime' in existing Realm file.");
    }
    if (table.b(columnInfo.o)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'newTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'newTime' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("adState")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'adState' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("adState") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'adState' in existing Realm file.");
    }
    if (table.b(columnInfo.p)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'adState' does support null values in the existing Realm file. Use corresponding boxed type for field 'adState' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("link")) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'link' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("link") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'link' in existing Realm file.");
    }
    if (!table.b(columnInfo.q)) {
      throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'link' is required. Either set @Required to field 'link' or migrate using RealmObjectSchema.setNullable().");
    }
    // Reached only when all 17 fields match. The column info built above is returned as is,
    // without being copied.
    return columnInfo;
  }

  // Name of the backing table.
  public static String a() {
    return "class_PaintingItemForRealm";
  }

  // Copies the object into the realm, or updates the stored row with the same id when asked to.
  public static PaintingItemForRealm a(Realm realm, PaintingItemForRealm object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    // Copying across realms is refused: an object whose ProxyState realm has a different c than
    // the target throws. An object already attached to a realm with the same path f() is returned
    // untouched, so no row is created or overwritten.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).c().a() != null && ((RealmObjectProxy) object).c().a().c != realm.c) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).c().a() != null && ((RealmObjectProxy) object).c().a().f().equals(realm.f())) {
      return object;
    }
    final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.h.get();
    // The cache maps source objects to the proxies already made during this copy. A source object
    // reached twice returns the same managed proxy instead of creating a second row.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (PaintingItemForRealm) cachedRealmObject;
    } else {
      PaintingItemForRealm realmObject = null;
      boolean canUpdate = update;
      if (canUpdate) {
        Table table = realm.b(PaintingItemForRealm.class);
        long pkColumnIndex = table.c();
        String value = ((PaintingItemForRealmRealmProxyInterface) object).realmGet$id();
        long rowIndex;
        // Primary-key lookup. A null id goes through table.n(pkColumnIndex), and any other id goes
        // through table.a(pkColumnIndex, value). A result of -1 means no row was found, which
        // turns update off so that the object is created instead.
        if (value == null) {
          rowIndex = table.n(pkColumnIndex);
        } else {
          rowIndex = table.a(pkColumnIndex, value);
        }
        if (rowIndex != -1L) {
          try {
            // The proxy constructor calls b(), which reads this context, so construction must
            // happen after objectContext.a(...) and before the finally block calls f(). Moving the
            // constructor outside the try would bind it to a different context.
            objectContext.a(realm, table.g(rowIndex), realm.f.a(PaintingItemForRealm.class), false, Collections.<String> emptyList());
            realmObject = new PaintingItemForRealmRealmProxy();
            cache.put(object, (RealmObjectProxy) realmObject);
          } finally {
            objectContext.f();
          }
        } else {
          canUpdate = false;
        }
      }
      if (canUpdate) {
        // The found row is overwritten field by field, with id left as it is. When there was no
        // match, or update was false, a new row is created.
        return a(realm, realmObject, object, cache);
      } else {
        return b(realm, object, update, cache);
      }
    }
  }

  // Creates a new managed object and copies all fields of the given one into it.
  public static PaintingItemForRealm b(Realm realm, PaintingItemForRealm newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    // Checks the cache again so a direct call still reuses an existing copy. On a miss, the row is
    // created with the source's id passed to realm.a, and the result is cached before any field is
    // copied.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (PaintingItemForRealm) cachedRealmObject;
    } else {
      PaintingItemForRealm realmObject = realm.a(PaintingItemForRealm.class, ((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
      cache.put(newObject, (RealmObjectProxy) realmObject);

      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$version(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$version());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$category(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$category());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$imgUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$imgUrl());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$paintingUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$paintingUrl());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$thumbUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$thumbUrl());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isUnzip(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isUnzip());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isImgDownloadComplete(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isImgDownloadComplete());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isPaintingDownloadComplete(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isPaintingDownloadComplete());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$state(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$state());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$localUnZipTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$localUnZipTime());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$localDownloadTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$localDownloadTime());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$check(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$check());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$adTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$adTime());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$newTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$newTime());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$adState(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$adState());
      ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$link(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$link());
      // Returns the new managed object with all 17 fields now stored in its row.
      return realmObject;
    }
  }

  // Copies all non-key fields of newObject onto the managed realmObject.
  static PaintingItemForRealm a(Realm realm, PaintingItemForRealm realmObject, PaintingItemForRealm newObject, Map<RealmModel, RealmObjectProxy> cache) {
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$version(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$version());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$category(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$category());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$imgUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$imgUrl());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$paintingUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$paintingUrl());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$thumbUrl(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$thumbUrl());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isUnzip(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isUnzip());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isImgDownloadComplete(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isImgDownloadComplete());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$isPaintingDownloadComplete(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$isPaintingDownloadComplete());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$state(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$state());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$localUnZipTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$localUnZipTime());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$localDownloadTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$localDownloadTime());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$check(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$check());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$adTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$adTime());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$newTime(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$newTime());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$adState(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$adState());
    ((PaintingItemForRealmRealmProxyInterface) realmObject).realmSet$link(((PaintingItemForRealmRealmProxyInterface) newObject).realmGet$link());
    // Hands back the same managed object it was given, now holding the source's values.
    return realmObject;
  }

  @Override
  public String toString() {
    // An object failing RealmObject.isValid prints only "Invalid object" and no getter is called.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Produces text such as "PaintingItemForRealm = [{id:a1},{version:3},...,{link:null}]". String
    // fields that read null print as "null". Each string getter runs twice, once for the null test
    // and once for the value.
    StringBuilder stringBuilder = new StringBuilder("PaintingItemForRealm = [");
    stringBuilder.append("{id:");
    stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{version:");
    stringBuilder.append(realmGet$version());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{category:");
    stringBuilder.append(realmGet$category());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{imgUrl:");
    stringBuilder.append(realmGet$imgUrl() != null ? realmGet$imgUrl() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{paintingUrl:");
    stringBuilder.append(realmGet$paintingUrl() != null ? realmGet$paintingUrl() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{thumbUrl:");
    stringBuilder.append(realmGet$thumbUrl() != null ? realmGet$thumbUrl() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isUnzip:");
    stringBuilder.append(realmGet$isUnzip());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isImgDownloadComplete:");
    stringBuilder.append(realmGet$isImgDownloadComplete());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isPaintingDownloadComplete:");
    stringBuilder.append(realmGet$isPaintingDownloadComplete());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{state:");
    stringBuilder.append(realmGet$state());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{localUnZipTime:");
    stringBuilder.append(realmGet$localUnZipTime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{localDownloadTime:");
    stringBuilder.append(realmGet$localDownloadTime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{check:");
    stringBuilder.append(realmGet$check());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{adTime:");
    stringBuilder.append(realmGet$adTime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{newTime:");
    stringBuilder.append(realmGet$newTime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{adState:");
    stringBuilder.append(realmGet$adState());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{link:");
    stringBuilder.append(realmGet$link() != null ? realmGet$link() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public ProxyState c() {
    // Returns the field directly. The constructor always runs b(), so this is non-null for any
    // proxy built through it.
    return b;
  }

  @Override
  public int hashCode() {
    // Hashes only where the row lives: realm path, table name and row index, combined with the
    // usual 17/31 scheme. Two proxies for the same row of the same file hash alike whatever their
    // field values. Row index 5 contributes 5 ^ (5 >>> 32) = 5.
    String realmName = b.a().f();
    String tableName = b.b().b().h();
    long rowIndex = b.b().c();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit row index into 32 bits by XOR-ing its high half into its low half before
    // the int cast.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same proxy class, so an unmanaged PaintingItemForRealm never equals a
    // proxy, even one with identical field values.
    if (o == null || getClass() != o.getClass()) return false;

    PaintingItemForRealmRealmProxy aPaintingItemForRealm = (PaintingItemForRealmRealmProxy)o;

    String path = b.a().f();
    String otherPath = aPaintingItemForRealm.b.a().f();
    // Path, table name and row index are compared in turn, each null-safe for the two strings.
    // Field contents are never compared, which keeps this consistent with hashCode.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = b.b().b().h();
    String otherTableName = aPaintingItemForRealm.b.b().b().h();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (b.b().c() != aPaintingItemForRealm.b.b().c()) return false;

    return true;
  }

}
