/*
 * Runs the app's network code against the replacement server and checks what comes back. setUp
 * resets the painting file manager, makes sure the server runs and stores the config it returns
 * before each test. One test parses the category, item and book lists straight from the request
 * classes; another runs the full content sync, then downloads, unzips and loads one stored sheet
 * and probes its paint areas. syncContent and idleUntil drive the app's asynchronous work by
 * idling the main looper until a latch opens.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.BookListRequest;
import net.lorralia.colorfil.api.CategoryRequest;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.model.artist.ArtistRealm;
import net.lorralia.colorfil.model.book.BookListResponse;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintArea;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.painting.PaintingManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.sync.ContentSyncManager;

import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerContentTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        PaintAreaLibTest.freshFileManager();
        StubServerProcess.ensureRunning();
        // The server must be up before this first request, so ensureRunning comes first.
        Response config = new ConfigRequest().run();
        assertTrue(config.isSuccessful());
        AppConfig.setConfig(config.body().string());
    }

    @Test
    public void requestClassesGetTheServersContent() throws Exception {
        // Each request's body is parsed into an array with Gson; an empty list fails the size
        // check below.
        PaintingCategory[] categories = gson.fromJson(new CategoryRequest().run().body().string(), PaintingCategory[].class);
        assertTrue(categories.length > 0);
        ContentItem[] items = gson.fromJson(new ItemsRequest(1440).run().body().string(), ContentItem[].class);
        assertTrue(items.length > 0);
        boolean paid = false;
        for (ContentItem item : items) {
            assertNotNull(item.file);
            // At least one item must have state 4, or the assertion after the loop fails.
            paid |= item.state == 4;
        }
        assertTrue(paid);
        BookListResponse books = gson.fromJson(new BookListRequest().run().body().string(), BookListResponse.class);
        assertTrue(books.bookItemArrayList.size() > 0);
    }

    @Test
    public void syncStoresContentAndADownloadedPackageHasItsAreas() throws Exception {
        // A sheet the server no longer lists is marked removed (state 1).
        ContentItem gone = gson.fromJson("{\"pk\":999,\"category_pk\":1,\"file_name\":\"f999\",\"state\":3,\"version\":1}", ContentItem.class);
        // The item is saved before the sync with pk 999, which is stored as id "999", as the query
        // below expects.
        new PaintingItem.Builder().buildForAPI(gone, 0, 0).save();

        syncContent();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingCategoryForRealm> categories = realm.where(PaintingCategoryForRealm.class)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll().sort("index");
        assertTrue(categories.size() > 0);
        assertTrue(realm.where(BookRealm.class).findAll().size() > 0);
        // Needs at least one stored artist, and the first one must hold sheets.
        assertTrue(realm.where(ArtistRealm.class).findAll().first().sheets.size() > 0);
        assertEquals(1, realm.where(PaintingItemForRealm.class).equalTo("id", "999").findAll().first().state);
        // Takes the first stored item whose state is 3, the state the removed item had before the
        // sync.
        PaintingItemForRealm item = realm.where(PaintingItemForRealm.class).equalTo("state", 3).findAll().first();
        String id = item.id;
        // The id is copied into a String first because a Realm object cannot be read once its
        // Realm is closed.
        realm.close();

        final CountDownLatch downloaded = new CountDownLatch(1);
        PaintingFileManager files = PaintingFileManager.getInstance();
        files.setOnFinishListener(new PaintingFileManager.PaintingFileListener() {
            // The latch opens on any finish, success or not; a failed download shows up only in
            // the asserts below.
            @Override public void onFinish(boolean success) { downloaded.countDown(); }
            @Override public void onImageDownloaded() { }
            @Override public void onFileFailed(int code) { }
            @Override public void onMakepainting(String paintingId) { }
            @Override public void onOOM() { }
        });
        files.downloadPainting(id);
        idleUntil(downloaded);
        // The unzipped folder for this id must then hold 1.area under the download directory.
        assertTrue(files.unzipPainting(id) > 0);
        assertTrue(new File(App.getDownloadPaintingDirectory() + "/" + id + "/1.area").exists());

        // Along the middle row the outside comes first, then the line, then the inside of the shape.
        files.loadPaintingOnNdk(id);
        PaintingManager manager = PaintingManager.getInstance();
        PaintArea outside = manager.findPaintArea(0, 256);
        PaintArea inside = manager.findPaintArea(256, 256);
        // Both points must hit an area; a null at x 0 or 256 would end the test with a
        // NullPointerException here.
        assertTrue(outside.id != inside.id);
        boolean line = false;
        // Stops at the first x in row 256 that has no area; with no such x up to 255, line stays
        // false.
        for (int x = 0; x < 256 && !line; x++) {
            line = manager.findPaintArea(x, 256) == null;
        }
        assertTrue(line);
    }

    @Test
    public void ntpTimeComesFromTheServer() {
        long time = NetworkUtils.getCurrentNetworkTime();
        // Passes when the network time is within 60,000 ms of the local clock.
        assertTrue(Math.abs(time - System.currentTimeMillis()) < 60_000);
    }

    /** Runs the app's content sync against the replacement server to its end. */
    static void syncContent() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ContentSyncManager sync = ContentSyncManager.getInstance();
        sync.setEmptyFile(true);
        sync.setOnFinishListener(new ContentSyncManager.SyncProgressListener() {
            @Override public void onMax(int maxNum) { }
            @Override public void onMaxPlus(int plusMaxNum) { }
            @Override public void onProgressPlus() { }
            // onGoMain is the only callback that opens the latch, so the sync counts as done
            // there.
            @Override public void onGoMain() { done.countDown(); }
        });
        sync.start();
        idleUntil(done);
    }

    /** Runs the main looper until the latch opens: the app posts its results to the UI thread. */
    static void idleUntil(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        // Checks the latch every 20 ms and idles the main looper in between; if the latch is still
        // shut about 60 s after the start, the assertion fails.
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
