/*
 * Checks that models saved through their own save methods land in Realm in the form the library
 * and filter screens query. Categories and items are parsed from JSON replies with Gson, fill
 * colours are built per painting and area, and the default Realm is opened from an older stored
 * schema version. Each test writes through the model classes, then opens the default Realm,
 * queries the ForRealm classes directly and closes it.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.model.painting.PaintAreaColor;
import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmModelsTest {

    /**
     * One Gson instance parses all the JSON fixtures in the tests.
     */
    private final Gson gson = new Gson();

    @Test
    public void savedCategoriesAndItemsAreFoundByTheLibraryQueries() {
        // Saved as the sync saves API replies: hidden (state 1) rows stay out of the library.
        for (PaintingCategory category : gson.fromJson("[{\"pk\":2,\"name\":\"b\",\"state\":3,\"ordered\":2},"
                + "{\"pk\":1,\"name\":\"a\",\"state\":3,\"ordered\":1},{\"pk\":3,\"name\":\"c\",\"state\":1,\"ordered\":0}]",
                PaintingCategory[].class)) {
            category.save();
        }
        for (ContentItem item : gson.fromJson("[{\"pk\":11,\"category_pk\":1,\"file_name\":\"f11\",\"state\":3,\"version\":5},"
                + "{\"pk\":12,\"category_pk\":1,\"file_name\":\"f12\",\"state\":4,\"version\":5},"
                + "{\"pk\":13,\"category_pk\":1,\"file_name\":\"f13\",\"state\":1,\"version\":5}]", ContentItem[].class)) {
            // Items 11 and 12 are visible states (3 and 4), while item 13 has state 1; all three
            // are version 5.
            new PaintingItem.Builder().buildForAPI(item, 0, 0).save();
        }
        // A newer version of an item overwrites it, an equal one does not.
        ContentItem update = gson.fromJson("{\"pk\":11,\"category_pk\":1,\"file_name\":\"f11\",\"state\":4,\"version\":6}", ContentItem.class);
        // Item 11 comes back at version 6 with state 4, so the stored row is expected to take both
        // values.
        new PaintingItem.Builder().buildForAPI(update, 0, 0).save();

        Realm realm = Realm.getDefaultInstance();
        // Category pk 3 (state 1) is filtered out despite its ordered 0. The rest sort by index,
        // with pk 1 (ordered 1) before pk 2 (ordered 2).
        RealmResults<PaintingCategoryForRealm> categories = realm.where(PaintingCategoryForRealm.class)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll().sort("index");
        assertEquals(2, categories.size());
        assertEquals(1, categories.get(0).id);
        assertEquals(2, categories.get(1).id);

        // Item 13 drops out by state. The stored id is the string "11", and it now holds state 4
        // and version 6.
        RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class)
                .equalTo("category", 1).greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll()
                .sort("id", Sort.ASCENDING);
        assertEquals(2, items.size());
        assertEquals("11", items.get(0).id);
        assertEquals(4, items.get(0).state);
        assertEquals(6, items.get(0).version);
        realm.close();
    }

    @Test
    public void fillColoursAreReadBackByTheFilterScreenQuery() {
        // Fields are assigned again after build, and area 7 is saved before area 2, so the sort by
        // areaIndex is what puts area 2 first.
        PaintAreaColor second = new PaintAreaColor.Builder().build("p1", 7);
        second.paintingId = "p1";
        second.areaIndex = 7;
        second.beginColorDecimal = 0xff0000;
        second.save();
        // Saved within the same millisecond, the next area still gets a row of its own.
        PaintAreaColor first = new PaintAreaColor.Builder().build("p1", 2);
        first.paintingId = "p1";
        first.areaIndex = 2;
        first.beginColorDecimal = 0x00ff00;
        first.save();
        // Painting the same area again replaces its colour.
        PaintAreaColor again = new PaintAreaColor.Builder().build("p1", 7);
        again.beginColorDecimal = 0x0000ff;
        again.save();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintAreaColorForRealm> colors = realm.where(PaintAreaColorForRealm.class)
                .equalTo("paintingId", "p1").findAll().sort("areaIndex", Sort.ASCENDING);
        // Two rows, not three: the second save for area 7 replaced its colour with 0x0000ff.
        assertEquals(2, colors.size());
        assertEquals(2, colors.get(0).areaIndex);
        assertEquals(0x0000ff, colors.get(1).beginColorDecimal);
        realm.close();
    }

    @Test
    public void migrationRunsFromAnOldSchemaVersion() {
        // Marks the stored schema as version 0, so opening the default instance must go through
        // migration; the test passes when no exception is thrown.
        Realm.setStoredSchemaVersionForTest(0);
        Realm realm = Realm.getDefaultInstance();
        realm.close();
    }
}
