/*
 * Upgrades the stored Realm schema one version at a time. Each if-block handles one version, then
 * increments oldVersion, so a database found at any version runs every later block in the same
 * call. For example, oldVersion 7 runs the blocks for 7, 8 and 9. The blocks add fields to
 * PaintingItemForRealm and PaintingCategoryForRealm, and create BookRealm, ArtistRealm and
 * PaintAreaColorForRealm with their fields. Each addition is guarded by hasField, so a field that
 * already exists is left as it is.
 */
package net.lorralia.colorfil.util.migration;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();

        // schema.get returns null for a class that does not exist, so these steps assume
        // PaintingItemForRealm was present at version 0.
        if (oldVersion == 0) {

            RealmObjectSchema objectSchema = schema.get("PaintingItemForRealm");

            if(!objectSchema.hasField("adTime")) {
                // A field added with a primitive type such as long.class is required in Realm, and
                // existing rows read 0.
                objectSchema.addField("adTime", long.class);
            }

            // Incrementing lets the next block run in the same call; without it, an upgrade from 0
            // would stop after this block.
            oldVersion++;
        }

        if (oldVersion == 1) {
            RealmObjectSchema objectSchema = schema.get("PaintingItemForRealm");

            if(!objectSchema.hasField("newTime")) {
                objectSchema.addField("newTime", long.class);
            }

            if(!objectSchema.hasField("adState")) {
                objectSchema.addField("adState", int.class);
            }

            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema objectSchema = schema.get("PaintingItemForRealm");

            if(!objectSchema.hasField("link")) {
                // String fields are nullable by default, so existing items get a null link.
                objectSchema.addField("link", String.class);
            }

            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema objectSchema = schema.get("PaintingItemForRealm");

            if(!objectSchema.hasField("link2")) {
                objectSchema.addField("link2", String.class);
            }

            if(!objectSchema.hasField("linkImage")) {
                objectSchema.addField("linkImage", String.class);
            }

            if(!objectSchema.hasField("linkImage2")) {
                objectSchema.addField("linkImage2", String.class);
            }

            // PaintingCategoryForRealm is also assumed to exist already; its nine new String
            // fields start as null on existing rows.
            RealmObjectSchema objectSchema2 = schema.get("PaintingCategoryForRealm");

            if(!objectSchema2.hasField("image")) {
                objectSchema2.addField("image", String.class);
            }

            if(!objectSchema2.hasField("facebook")) {
                objectSchema2.addField("facebook", String.class);
            }

            if(!objectSchema2.hasField("twitter")) {
                objectSchema2.addField("twitter", String.class);
            }

            if(!objectSchema2.hasField("instagram")) {
                objectSchema2.addField("instagram", String.class);
            }

            if(!objectSchema2.hasField("youtube")) {
                objectSchema2.addField("youtube", String.class);
            }

            if(!objectSchema2.hasField("site")) {
                objectSchema2.addField("site", String.class);
            }

            if(!objectSchema2.hasField("site2")) {
                objectSchema2.addField("site2", String.class);
            }

            if(!objectSchema2.hasField("siteImage")) {
                objectSchema2.addField("siteImage", String.class);
            }

            if(!objectSchema2.hasField("siteImage2")) {
                objectSchema2.addField("siteImage2", String.class);
            }

            oldVersion++;
        }

        if (oldVersion == 4) {
            // The class is created here, not fetched, so this step expects BookRealm to be
            // absent before version 4. The null checks only guard the field additions.
            RealmObjectSchema objectSchema = schema.create("BookRealm");
            if(objectSchema != null && !objectSchema.hasField("id")) {
                objectSchema.addField("id", int.class);
                // The primary key can only be set after the field exists. From here on, every
                // BookRealm row needs a distinct id.
                objectSchema.addPrimaryKey("id");
            }
            if(objectSchema != null && !objectSchema.hasField("name")) {
                objectSchema.addField("name", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("version")) {
                objectSchema.addField("version", long.class);
            }
            if(objectSchema != null && !objectSchema.hasField("category")) {
                objectSchema.addField("category", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("thumbUrl")) {
                objectSchema.addField("thumbUrl", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("state")) {
                objectSchema.addField("state", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("check")) {
                objectSchema.addField("check", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("paintingItemList")) {
                // paintingItemList is stored as a plain String, not as a Realm list link.
                objectSchema.addField("paintingItemList", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("nameBgColor")) {
                objectSchema.addField("nameBgColor", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("nameTextColor")) {
                objectSchema.addField("nameTextColor", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("newTime")) {
                // BookRealm gets its own newTime, separate from the one added to
                // PaintingItemForRealm in step 1.
                objectSchema.addField("newTime", long.class);
            }

            oldVersion++;
        }

        if (oldVersion == 5) {
            RealmObjectSchema objectSchema = schema.get("PaintingCategoryForRealm");

            if(!objectSchema.hasField("continew")) {
                // An int field, so existing categories read 0.
                objectSchema.addField("continew", int.class);
            }

            oldVersion++;
        }

        if (oldVersion == 6) {
            // The list fields below link to PaintingItemForRealm and BookRealm. This step
            // therefore depends on step 4 having created BookRealm.
            RealmObjectSchema objectSchema = schema.create("ArtistRealm");
            if(objectSchema != null && !objectSchema.hasField("id")) {
                objectSchema.addField("id", int.class);
                // As with BookRealm, every ArtistRealm row needs a distinct id once this primary
                // key is set.
                objectSchema.addPrimaryKey("id");
            }
            if(objectSchema != null && !objectSchema.hasField("nick")) {
                objectSchema.addField("nick", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("popular")) {
                objectSchema.addField("popular", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("profileImage")) {
                objectSchema.addField("profileImage", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("coverImage")) {
                objectSchema.addField("coverImage", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("sns")) {
                objectSchema.addField("sns", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("portfolio")) {
                objectSchema.addField("portfolio", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("shop")) {
                objectSchema.addField("shop", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("intro")) {
                objectSchema.addField("intro", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("state")) {
                objectSchema.addField("state", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("newTime")) {
                objectSchema.addField("newTime", long.class);
            }
            if(objectSchema != null && !objectSchema.hasField("sheets")) {
                // addRealmListField takes the schema of the target class, so each artist holds a
                // list of links to PaintingItemForRealm objects.
                objectSchema.addRealmListField("sheets", schema.get("PaintingItemForRealm"));
            }
            if(objectSchema != null && !objectSchema.hasField("books")) {
                objectSchema.addRealmListField("books", schema.get("BookRealm"));
            }

            // Here artist is added as a plain int on both BookRealm and PaintingItemForRealm, not
            // as a link to ArtistRealm.
            RealmObjectSchema objectSchema2 = schema.get("BookRealm");

            if(objectSchema2 != null && !objectSchema2.hasField("artist")) {
                objectSchema2.addField("artist", int.class);
            }

            RealmObjectSchema objectSchema3 = schema.get("PaintingItemForRealm");

            if(!objectSchema3.hasField("artist")) {
                objectSchema3.addField("artist", int.class);
            }

            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema objectSchema3 = schema.get("PaintingItemForRealm");

            if(!objectSchema3.hasField("areas")) {
                objectSchema3.addField("areas", int.class);
            }

            // Created like BookRealm, so this step expects PaintAreaColorForRealm to be absent
            // before version 7.
            RealmObjectSchema objectSchema = schema.create("PaintAreaColorForRealm");
            if(objectSchema != null && !objectSchema.hasField("date")) {
                objectSchema.addField("date", long.class);
                // date becomes the primary key, so every stored area color needs a distinct date
                // value.
                objectSchema.addPrimaryKey("date");
            }
            if(objectSchema != null && !objectSchema.hasField("paintingId")) {
                objectSchema.addField("paintingId", String.class);
            }
            if(objectSchema != null && !objectSchema.hasField("areaIndex")) {
                objectSchema.addField("areaIndex", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("poX")) {
                objectSchema.addField("poX", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("poY")) {
                objectSchema.addField("poY", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("beginColorDecimal")) {
                objectSchema.addField("beginColorDecimal", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("endColorDecimal")) {
                objectSchema.addField("endColorDecimal", int.class);
            }
            if(objectSchema != null && !objectSchema.hasField("type")) {
                objectSchema.addField("type", String.class);
            }

            oldVersion++;
        }

        if (oldVersion == 8) {
            // Relies on step 7 having created PaintAreaColorForRealm, whether in this call or an
            // earlier migration.
            RealmObjectSchema objectSchema = schema.get("PaintAreaColorForRealm");

            if(!objectSchema.hasField("patternId")) {
                objectSchema.addField("patternId", String.class);
            }

            if(!objectSchema.hasField("group")) {
                objectSchema.addField("group", int.class);
            }

            oldVersion++;
        }

        // No increment follows, so this is the last block the chain reaches.
        if (oldVersion == 9) {
            RealmObjectSchema objectSchema = schema.get("PaintingItemForRealm");

            if(!objectSchema.hasField("newException")) {
                objectSchema.addField("newException", int.class);
            }
        }
    }
}
