/*
 * Exercises the library screens under Robolectric. Most tests run SplashActivity until it starts
 * MainActivity, build MainActivity from that intent and read its ViewPager pages. Others write
 * categories and sheets straight into Realm and open MainActivity without the splash. Config tests
 * change the server's Config.json answer through StubServerProcess.answer on the app's shared
 * OkHttp client and reset it in finally, because that client outlives the test. Waits use
 * idleUntil, which pumps the main looper until a condition holds or a wall-clock limit runs out;
 * callers assert afterwards, so a timeout shows up as a failed assertion.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.time.Duration;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lorralia.colorfil.activity.main.AdsPopupDialog;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.main.MainGalleryAdapter;
import net.lorralia.colorfil.activity.main.SectionAdapter;
import net.lorralia.colorfil.activity.more.BookListDetailActivity;
import net.lorralia.colorfil.activity.more.MoreDetailActivity;
import net.lorralia.colorfil.activity.more.PaintingGridAdapter;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.activity.splash.SplashActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.model.HomeSection;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.Network.OkhttpClientManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** The steps of the last splash's sync: 8 on the local path. */
    private static int syncSteps;

    @Before
    public void setUp() throws Exception {
        PaintAreaLibTest.freshFileManager();
        // The library's screens also ask the server's clock (NTP).
        StubServerProcess.ensureRunning();
    }

    @Test
    public void splashSyncsAndOpensTheLibraryWithTheServersCategoriesAndItems() throws Exception {
        MainActivity main = splashToLibrary();
        ViewPager pager = main.findViewById(R.id.pager);
        // Three pages: the home plus one tab for each of the server's two categories.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Shapes", pager.getAdapter().getPageTitle(1));
        assertEquals("More shapes", pager.getAdapter().getPageTitle(2));

        // The home shows the server's popular sheets (shuffled by the sync) on screen.
        MainGalleryAdapter home = page(main, -5);
        List<Object> popular = ids(section(home, R.string.library_popular_sheets).itemsList);
        // Sorting removes the sync's shuffle so the ids can be compared with a fixed list. The raw
        // List cast lets Collections.sort accept a List<Object> whose elements are strings.
        Collections.sort((List) popular);
        assertEquals(ids("1002", "1003", "1005"), popular);
        RecyclerView homeList = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv);
        // At least one laid-out child shows the list is on screen, not only filled in its adapter.
        assertTrue(homeList.getChildCount() > 0);
        assertTrue(AppPreferences.getInstance().getSaleShow());

        // The store's popup ad shows once in 12 hours; its image opens the ad's link.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AdsPopupDialog && popup.isShowing());
        // Once the popup has shown, getShowPopup reads false.
        assertFalse(AppPreferences.getInstance().getShowPopup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup.findViewById(R.id.iv_content).performClick();
        // The ad's link arrives as the data of the started intent.
        assertEquals("http://www.shop-one.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** A start with nothing new on the server syncs from the stored data, and the store's popup waits 12 hours. */
    @Test
    public void aStartWithNothingNewSyncsLocallyAndThePopupShowsOnceIn12Hours() throws Exception {
        splashToLibrary();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Dismissed, so a popup shown again later would have to be a new dialog object.
        popup.dismiss();

        // Second start: with nothing new on the server, the splash syncs from stored data, and its
        // progress maximum of 8 marks that path.
        MainActivity again = splashToLibrary();
        assertEquals(8, syncSteps);
        assertEquals("More shapes", ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getPageTitle(2));
        List<Object> popular = ids(section(page(again, -5), R.string.library_popular_sheets).itemsList);
        Collections.sort((List) popular);
        assertEquals(ids("1002", "1003", "1005"), popular);
        // Still the dismissed dialog, so no new popup opened within 12 hours.
        assertTrue(ShadowDialog.getLatestDialog() == popup);

        // Back-dates the stored popup time by exactly 12 hours (12 × 60 × 60 × 1000 = 43,200,000
        // ms), so the next start counts the interval as passed.
        AppPreferences.getInstance().setShowPopup(System.currentTimeMillis() - 12 * 60 * 60 * 1000L);
        splashToLibrary();
        assertTrue(ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBookTileOpensTheBooksSheets() throws Exception {
        MainActivity main = splashToLibrary();
        MainGalleryAdapter home = page(main, -5);
        RecyclerView homeList = (RecyclerView) ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.rv);
        int featured = 0;
        while (home.getItem(featured) != section(home, R.string.library_featured_books)) featured++;
        homeList.scrollToPosition(featured);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each home section row holds its own horizontal RecyclerView of tiles; the first tile is
        // tapped.
        RecyclerView books = homeList.findViewHolderForAdapterPosition(featured).itemView.findViewById(R.id.recycler_view_list);
        books.getChildAt(0).findViewById(R.id.layout).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        BookListDetailActivity detail = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        RecyclerView.Adapter sheets = ((RecyclerView) detail.findViewById(R.id.recycler_view_list)).getAdapter();
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < sheets.getItemCount(); i++) listed.add(((PaintingItem) ((PaintingGridAdapter) sheets).getItem(i)).id);
        // The book's sheets are listed as 1001 then 1003, in that order.
        assertEquals(ids("1001", "1003"), listed);
    }

    @Test
    public void theToolbarStoreOpensThePurchaseScreenAndIsHiddenForSubscribers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.iv_store).performClick();
        // The store is started for a result, with request code 14.
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(14, purchase.requestCode);

        // App.hasSubscription is static and shared by every test, so finally resets it even when
        // the assertion fails.
        App.hasSubscription = true;
        try {
            MainActivity subscribed = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, subscribed.findViewById(R.id.rl_toolbar_content).getVisibility());
        } finally {
            App.hasSubscription = false;
        }
    }

    @Test
    public void withoutANetworkTheFirstStartAsksForOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App.getContext().getString(R.string.need_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up, the splash starts no next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void categoryTabsFollowTheIndexAndListOnlyTheirOwnSheets() throws Exception {
        // Tabs follow the index: Eight (1) before Seven (2). The Hidden category, state 2, gets no
        // tab, as the page count of 3 shows.
        category(7, "Seven", 3, 2);
        category(8, "Eight", 3, 1);
        category(9, "Hidden", 2, 0);
        // In Seven, 73 has check 1, 72 has version 3 and 71 has version 1, which gives the
        // expected order 73, 72, 71. Sheet 81 belongs to Eight and must not appear.
        sheet("71", 7, 3, 0, 1, 0);
        sheet("72", 7, 4, 0, 3, 0);
        sheet("73", 7, 3, 1, 0, 0);
        sheet("81", 8, 3, 0, 2, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Eight", pager.getAdapter().getPageTitle(1));
        assertEquals("Seven", pager.getAdapter().getPageTitle(2));

        // Selecting page 2 makes the pager create category 7's page.
        pager.setCurrentItem(2);
        MainGalleryAdapter seven = page(main, 7);
        List<Object> sheets = new ArrayList<>();
        for (int i = 0; i < seven.getItemCount(); i++) {
            PaintingItem item = (PaintingItem) seven.getItem(i);
            // Only rows of listType 2 are sheets; null items and other list types are skipped.
            if (item != null && item.listType == 2) sheets.add(item.id);
        }
        // Recommended first, then the newest version.
        assertEquals(ids("73", "72", "71"), sheets);
    }

    @Test
    public void aFailedConfigFallsBackToTheStoredConfig() throws Exception {
        // The stored copy differs from the server's in one list name.
        OkHttpClient client = OkhttpClientManager.getInstance().getClient();
        AppPreferences.getInstance().setConfig(serverConfig().replace("\"items.json\"", "\"items.json?stored\""));
        // A null answer makes the Config.json request fail.
        StubServerProcess.answer(client, "/Config.json", null);
        try {
            MainActivity main = splashToLibrary();
            // AppConfig.ITEMS ends with the stored copy's list name, which proves the stored
            // config was used.
            assertTrue(AppConfig.ITEMS.endsWith("items.json?stored"));
            assertEquals("Shapes", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        } finally {
            StubServerProcess.answer(client, "/Config.json", "");
        }
    }

    @Test
    public void aRequiredNewerVersionBlocksTheStartWithTheUpdateDialog() throws Exception {
        JsonObject config = new JsonParser().parse(serverConfig()).getAsJsonObject();
        // Raises the Android entry of need_update so the running app counts as too old.
        config.getAsJsonObject("need_update").addProperty("android", "\"2\"");
        OkHttpClient client = OkhttpClientManager.getInstance().getClient();
        StubServerProcess.answer(client, "/Config.json", config.toString());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(App.getContext().getString(R.string.need_update),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // Runs the dismiss handling; the splash must then be finishing without having started
            // any screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            StubServerProcess.answer(client, "/Config.json", "");
        }
    }

    @Test
    public void aConfigWithoutTheUpdateEntryAndWithADecimalVersionStillStarts() throws Exception {
        JsonObject config = new JsonParser().parse(serverConfig()).getAsJsonObject();
        config.remove("need_update");
        // Turns version into a decimal JSON number: a version of 12 becomes 12000.0. The start
        // must still succeed with that.
        config.addProperty("version", new BigDecimal(config.get("version").getAsLong() * 1000 + ".0"));
        AppConfig.NEED_UPDATE = "";   // as on a first start (another test may have left a required version)
        OkHttpClient client = OkhttpClientManager.getInstance().getClient();
        StubServerProcess.answer(client, "/Config.json", config.toString());
        try {
            MainActivity main = splashToLibrary();
            assertEquals("Shapes", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        } finally {
            StubServerProcess.answer(client, "/Config.json", "");
        }
    }

    /**
     * Fetches the server's current config as text through the app's shared client, the same client
     * StubServerProcess.answer is given. Tests edit this text and serve it back.
     */
    private static String serverConfig() throws Exception {
        return OkhttpClientManager.getInstance().getClient().newCall(new okhttp3.Request.Builder()
                .url("https://app-server.example/res_production/Config.json").build()).execute().body().string();
    }

    @Test
    public void moreOnASectionListsTheSameSheetsAsTheSection() throws Exception {
        category(1, "One", 3, 1);
        // Seven sheets, 11 to 17, in category 1: check alternates 1, 0, 1, … through i % 2,
        // versions run 1 to 7, and all have the current time as newTime.
        for (int i = 1; i <= 7; i++) sheet("1" + i, 1, 3, i % 2, i, System.currentTimeMillis());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainGalleryAdapter home = page(main, -5);
        RecyclerView homeList = (RecyclerView) ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.rv);
        for (int position = 0; position < home.getItemCount(); position++) {
            HomeSection section = (HomeSection) home.getItem(position);
            homeList.scrollToPosition(position);
            // Past the more button's 900 ms double-tap guard.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View more = homeList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_more);
            // Sections without a visible more button are skipped.
            if (more == null || more.getVisibility() != View.VISIBLE) continue;
            more.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(section.title, intent.getStringExtra("title"));

            MoreDetailActivity detail = Robolectric.buildActivity(MoreDetailActivity.class, intent).setup().get();
            RecyclerView list = detail.findViewById(R.id.recycler_view_list);
            ProgressBar progressBar = detail.findViewById(R.id.progressBar);
            // The detail's progress bar turning GONE is the sign that its list has loaded.
            idleUntil(() -> progressBar.getVisibility() == View.GONE, 10000);
            SectionAdapter adapter = (SectionAdapter) list.getAdapter();
            List<Object> listed = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) listed.add(((PaintingItem) adapter.getItemForSheet(i)).id);
            List<Object> shown = ids(section.itemsList);
            // Both lists are sorted, so only the sheets are compared, not their order.
            Collections.sort((List) listed);
            Collections.sort((List) shown);
            assertEquals(section.title, shown, listed);
        }
        // All seven new sheets land in the new-discovery section.
        assertEquals(7, ids(section(home, R.string.library_new_discovery).itemsList).size());
    }

    /** Launches the splash and lets it run until it opens the next screen, which it then starts. */
    private static MainActivity splashToLibrary() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops the intent, so the lambda stores it in next[0]. A one-slot
        // array is used because a lambda can only capture effectively final locals.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ProgressBar progressBar = splash.findViewById(R.id.progressBar);
        // A full progress bar shows the sync ran every step; its maximum is kept in syncSteps for
        // the step-count check.
        assertEquals(progressBar.getMax(), progressBar.getProgress());
        syncSteps = progressBar.getMax();
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /**
     * Polls the pager's children for a MainGalleryAdapter of the given category; the tests look
     * the home up with -5.
     */
    private static MainGalleryAdapter page(Activity main, int category) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        MainGalleryAdapter[] found = new MainGalleryAdapter[1];
        idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView.Adapter adapter = ((RecyclerView) pager.getChildAt(i).findViewById(R.id.rv)).getAdapter();
                if (adapter instanceof MainGalleryAdapter && ((MainGalleryAdapter) adapter).category == category
                        && ((MainGalleryAdapter) adapter).isLoaded) {
                    found[0] = (MainGalleryAdapter) adapter;
                }
            }
            return found[0] != null;
        }, 10000);
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Compares the localized string of the title resource with each section's title; throws an
     * AssertionError if none matches.
     */
    private static HomeSection section(MainGalleryAdapter home, int title) {
        for (int i = 0; i < home.getItemCount(); i++) {
            HomeSection section = (HomeSection) home.getItem(i);
            if (App.getContext().getString(title).equals(section.title)) return section;
        }
        throw new AssertionError("no section " + App.getContext().getString(title));
    }

    private static List<Object> ids(List<?> items) {
        List<Object> ids = new ArrayList<>();
        // Every element must be a PaintingItem, otherwise the cast throws.
        for (Object item : items) ids.add(((PaintingItem) item).id);
        return ids;
    }

    private static List<Object> ids(String... ids) {
        return new ArrayList<Object>(java.util.Arrays.asList(ids));
    }

    /**
     * Checks done before each pass, so a condition that already holds costs no time. On timeout it
     * returns without failing, and the caller's assertion reports it.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Writes one category to the default Realm in its own transaction and closes the instance.
     * copyToRealmOrUpdate replaces a stored row with the same id.
     */
    private static void category(int id, String name, int state, int index) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PaintingCategoryForRealm category = new PaintingCategoryForRealm();
        category.id = id;
        category.name = name;
        category.state = state;
        category.index = index;
        realm.copyToRealmOrUpdate(category);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Builds the ContentItem from JSON shaped like a server answer, then saves it as a
     * PaintingItem with the given newTime.
     */
    private static void sheet(String id, int category, int state, int check, long version, long newTime) {
        // The id goes in unquoted as pk, so it must be numeric; file_name becomes "f" followed by
        // the id.
        ContentItem item = new Gson().fromJson("{\"pk\":" + id + ",\"category_pk\":" + category + ",\"file_name\":\"f" + id
                + "\",\"state\":" + state + ",\"check\":" + check + ",\"version\":" + version + "}", ContentItem.class);
        new PaintingItem.Builder().buildForAPI(item, 0, newTime).save();
    }
}
