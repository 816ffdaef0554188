/*
 * Robolectric tests of the artist screens. Before each test, a local server process is started if
 * needed, the app config is fetched and set, and content is synced. The screens are reached the
 * way a user would: from the bottom bar of MainActivity, then through the started intents, which
 * are rebuilt as activities. idleUntil polls a condition while advancing the main looper, so
 * asynchronous loads can finish within a 30-second wall-clock deadline.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.lorralia.colorfil.activity.artist.ArtistActivity;
import net.lorralia.colorfil.activity.artist.ArtistAdapter;
import net.lorralia.colorfil.activity.artist.ArtistDetailActivity;
import net.lorralia.colorfil.activity.artist.FeaturedArtistActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.artist.AdInfo;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.painting.PaintingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The artist screens over the replacement server's artists.json, books.json and items.json. */
@RunWith(RobolectricTestRunner.class)
public class ArtistTest {

    @Before
    public void syncContent() throws Exception {
        // The order matters: the server must be up before the config request, and the config must
        // be set before content syncs.
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        ServerContentTest.syncContent();
    }

    @Test
    public void listShowsTheVisibleArtistsInEachTabsOrderAndOpensTheDetailOfOne() throws Exception {
        ArtistActivity artists = openArtistsFromTheBottomBar();
        ViewPager pager = artists.findViewById(R.id.pager);
        RecyclerView popular = pager.getChildAt(0).findViewById(R.id.rv);
        RecyclerView latest = pager.getChildAt(1).findViewById(R.id.rv);
        // ppl: Hidden Hand 50 (hidden), Dot Painter 30, Wave Drawer 20, Line Maker 10
        assertEquals(Arrays.asList("Dot Painter", "Wave Drawer", "Line Maker"), nicks(popular));
        assertEquals(Arrays.asList("Wave Drawer", "Dot Painter", "Line Maker"), nicks(latest));

        popular.getChildAt(0).performClick();
        Intent detail = shadowOf(artists).getNextStartedActivityForResult().intent;
        // The first popular row is Dot Painter, so this id is the one the detail screen is
        // expected to be opened with.
        assertEquals(302, detail.getIntExtra("id", 0));
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, detail).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv);
        // Rows load asynchronously, so the test waits for at least one before reading the adapter.
        idleUntil(() -> rows.getAdapter().getItemCount() > 0);

        // header, books row, sheets title, then the artist's own sheets only
        List<Integer> types = new ArrayList<>();
        // A set is used because the order of the sheet rows is not asserted, only which sheets
        // appear.
        HashSet<String> sheets = new HashSet<>();
        List<Integer> books = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            PaintingItem row = (PaintingItem) ((ArtistAdapter) rows.getAdapter()).getItem(i);
            types.add(row.listType);
            if (row.listType == 2) sheets.add(row.id);
            if (row.listType == 5) for (ContentItem book : row.itemsList) books.add(((Book) book).id);
        }
        // There are two rows of type 2, so along with the set below, this means exactly the sheets
        // 1006 and 1007 are listed.
        assertEquals(Arrays.asList(6, 5, 3, 2, 2), types);
        assertEquals(new HashSet<>(Arrays.asList("1006", "1007")), sheets);
        assertEquals(Arrays.asList(502), books);

        // the intro's translation comes from the translation service
        idleUntil(() -> rows.getChildCount() > 0);
        // Child 0 is the header row, and its translate button starts the translation request.
        rows.getChildAt(0).findViewById(R.id.tv_translate).performClick();
        AdInfo header = ((PaintingItem) ((ArtistAdapter) rows.getAdapter()).getItem(0)).artistDetailHeaderItem;
        idleUntil(() -> header.transType == 2);
        assertTrue(header.translateContent.contains("Dots and rings."));
    }

    @Test
    public void bannerWithoutALinkOpensTheRecommendedArtists() throws Exception {
        ArtistActivity artists = openArtistsFromTheBottomBar();
        artists.findViewById(R.id.iv_expandedImage).performClick();
        Intent link = shadowOf(artists).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the test checks which
        // activity it actually reaches rather than reading its fields.
        ResolveInfo target = artists.getPackageManager().resolveActivity(link, 0);
        assertEquals(FeaturedArtistActivity.class.getName(), target.activityInfo.name);

        FeaturedArtistActivity featured = Robolectric.buildActivity(FeaturedArtistActivity.class, link).setup().get();
        RecyclerView cards = featured.findViewById(R.id.rv);
        idleUntil(() -> cards.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Dot Painter", "Line Maker"), nicks(cards));
    }

    private ArtistActivity openArtistsFromTheBottomBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_artist);
        // Advancing the looper lets the navigation handler run and start ArtistActivity.
        idle(1000);   // also past the click filters' first 900 ms
        Intent next = shadowOf(main).getNextStartedActivity();
        ArtistActivity artists = Robolectric.buildActivity(ArtistActivity.class, next).setup().get();
        ViewPager pager = artists.findViewById(R.id.pager);
        // Both pages must exist and show rows before the tests read the lists by page index.
        idleUntil(() -> pager.getChildCount() == 2 && shown(pager, 0) && shown(pager, 1));
        return artists;
    }

    private static boolean shown(ViewPager pager, int page) {
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.rv);
        // A list counts as shown only when its adapter has items and rows have been laid out as
        // children.
        return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
    }

    private static List<String> nicks(RecyclerView list) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // getItem is found by reflection, so this works for any adapter with a public
            // getItem(int) that returns an Artist. Any other adapter makes the call throw and
            // fails the test.
            out.add(((Artist) list.getAdapter().getClass().getMethod("getItem", int.class).invoke(list.getAdapter(), i)).nick);
        }
        return out;
    }

    private static void idleUntil(java.util.function.BooleanSupplier shown) throws InterruptedException {
        // The deadline is in real time, not looper time, so slow network calls still count against
        // it.
        long end = System.currentTimeMillis() + 30_000;
        while (!shown.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs 50 ms of main-looper tasks and then sleeps 10 ms of real time, so
            // work on background threads can move forward.
            idle(50);
            Thread.sleep(10);
        }
    }

    private static void idle(long ms) {
        // This advances the paused main looper's clock by ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
