/*
 * Opens FilterActivity on the files a finished painting leaves, then checks what each control
 * produces: the line tint and GPU filter group, locked textures, saving, publishing, sharing,
 * watermark removal and the continue-editing page. open builds those files from the first item the
 * server lists. It downloads the line drawing, paints it over yellow, stores two area colours and
 * the painting, then writes both pictures to temporary files passed as extras. setUp resets the
 * file manager and loads the server's config into AppConfig before each test. Results come from
 * background threads, so tests run the main looper with idle or poll with idleUntil and
 * waitForStart.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import net.lorralia.colorfil.activity.Ads.WaterMarkDeleteActivity;
import net.lorralia.colorfil.activity.Filter.FilterActivity;
import net.lorralia.colorfil.activity.event.GiftActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationPopupActivity;
import net.lorralia.colorfil.activity.main.PopupImageActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.AreaColorUploadRequest;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.painting.PaintAreaColor;
import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The finished-picture screen, opened as Complete on the painting screen opens it (request 15,
 * extras WaterMark, id, bg, line, continew) from a painting downloaded from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {

    /**
     * Key of the server item as text; set by open and expected back as the itemPk extra of the
     * inspiration screens.
     */
    private String originalId;
    /**
     * originalId with "_0" appended: the id under which the painting, its area colours and the
     * saved picture are stored.
     */
    private String paintingId;

    @Before
    public void setUp() throws Exception {
        PaintAreaLibTest.freshFileManager();
        StubServerProcess.ensureRunning();
        // Loads the config body from the server into AppConfig before any screen opens.
        AppConfig.setConfig(new ConfigRequest().run().body().string());
    }

    @Test
    public void outlineFilterTextureAndEditBarReachThePictureWithTheirValues() throws Exception {
        FilterActivity activity = open(true);
        // The outline tab comes first; a colour row tints the line drawing over the picture. The
        // renderer's group is main filter, outline, texture, then the edits.
        ImageView line = (ImageView) ((ViewGroup) activity.findViewById(R.id.rl_content)).getChildAt(1);
        // Waits until the line view holds a picture.
        idleUntil(() -> line.getDrawable() != null);
        click(activity, R.id.recycler_outline, 2);
        // The outline row tints the line by adding its colour through a LightingColorFilter, read
        // back with getColorAdd.
        assertEquals(0xFFDBDBDB, ((LightingColorFilter) line.getDrawable().getColorFilter()).getColorAdd());

        activity.findViewById(R.id.ll_filter).performClick();
        click(activity, R.id.recycler_filter, 1);
        // Filter row 1 puts a tone curve first in the group.
        GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) filters(activity).get(0);
        // blue.acv: its blue curve lifts the middle (128 -> 150).
        assertEquals(150 / 255f, curve.getCurves().get(3)[1].y, 0.001f);

        activity.findViewById(R.id.ll_texture).performClick();
        click(activity, R.id.recycler_texture, 1);
        // The texture is third in the group, after the main filter and the outline.
        GPUImageDissolveBlendFilter texture = (GPUImageDissolveBlendFilter) filters(activity).get(2);
        // A newly chosen texture starts with a mix of 0.2, with its bitmap loaded.
        assertEquals(0.2f, texture.getMix(), 0f);
        assertNotNull(texture.getBitmap());

        activity.findViewById(R.id.ll_edit).performClick();
        click(activity, R.id.recycler_edit, 0);
        // Edit row 0 opens the seek bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_seekbar).getVisibility());
        GPUImageSaturationFilter saturation = (GPUImageSaturationFilter) filters(activity).get(3);
        // Saturation starts at 1.0, the value that leaves colours as they are.
        assertEquals(1.0f, saturation.getSaturation(), 0.001f);
        // A tap at the right end of the bar: the most saturated picture, kept by OK.
        View bar = activity.findViewById(R.id.seekBar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        // The bar's right end gives 2.0, twice the starting saturation.
        assertEquals(2.0f, saturation.getSaturation(), 0.001f);
        activity.findViewById(R.id.ll_seekbar_ok).performClick();
        // After OK, the edit row is opened again and the group still holds 2.0.
        click(activity, R.id.recycler_edit, 0);
        assertEquals(2.0f, ((GPUImageSaturationFilter) filters(activity).get(3)).getSaturation(), 0.001f);
    }

    @Test
    public void paidTextureStaysLockedAndOpensPurchaseOrGift() throws Exception {
        FilterActivity activity = open(true);
        activity.findViewById(R.id.ll_texture).performClick();
        // Row 4 of the remote list (bokeh) is paid.
        click(activity, R.id.recycler_texture, 4);
        // Opened for a result, with startPoint naming the texture purchase.
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("purchase_texture", purchase.getStringExtra("startPoint"));
        // Nothing is applied, so the renderer still has no filter.
        assertNull(gpuView(activity).getFilter());

        // With a gift pending, the same paid row opens the gift screen instead.
        AppPreferences.getInstance().setNeedGift(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(activity, R.id.recycler_texture, 4);
        assertEquals(GiftActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(gpuView(activity).getFilter());
    }

    @Test
    public void saveWritesThePictureIntoTheSaveFolder() throws Exception {
        FilterActivity activity = open(false);
        // The first tap only shows the share panel.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_share).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap, a second of looper time later, saves the picture and finishes with
        // RESULT_OK.
        activity.findViewById(R.id.btn_save).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(PaintingFileManager.getInstance().loadSaveImageFile(paintingId).getPath());
        // The picture saved without a watermark is square.
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void publishUploadsThePictureAndAreaColoursAndTheServerListsThePost() throws Exception {
        // Signs in with the password provider and sets a nick before the screen opens.
        FirebaseAuth.getInstance().signIn("password");
        AppPreferences.getInstance().setNick("painter");
        FilterActivity activity = open(true);
        activity.findViewById(R.id.ll_publish).performClick();
        // Publishing ends by starting the inspiration popup for the item.
        Intent inspiration = waitForStart(activity);
        assertEquals(InspirationPopupActivity.class.getName(), inspiration.getComponent().getClassName());
        assertEquals(originalId, inspiration.getStringExtra("itemPk"));

        // Asks the server for the item's latest posts; the published picture must be the only one.
        PagedPostResponse posts = new Gson().fromJson(new PostListRequest("item", "", Integer.parseInt(originalId), 1, 10, "latest")
                .run().body().string(), PagedPostResponse.class);
        assertEquals(1, posts.postArrayList.size());
        // The server answers with the count of area colours it holds for the post.
        String count = new AreaColorUploadRequest(posts.postArrayList.get(0).pk, originalId,
                Collections.<PaintAreaColorForRealm>emptyList()).run().body().string();
        // Sending an empty list reads the count back, and 2 matches the two area colours open
        // stored, so publishing uploaded both.
        assertTrue(count, count.contains("\"count\":2"));
    }

    @Test
    public void shareSendsTheWatermarkedPictureThroughFileProviderOrToastsAMissingApp() throws Exception {
        FilterActivity activity = open(true);
        // Save shows the share panel that holds the share buttons.
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        activity.findViewById(R.id.iv_instagram).performClick();
        // No Instagram app is installed under Robolectric, so its button only shows a toast.
        assertEquals(activity.getString(R.string.share_not_installed_insta), ShadowToast.getTextOfLatestToast());
        idle();

        activity.findViewById(R.id.iv_more).performClick();
        // The more button opens a chooser wrapping a send intent.
        Intent chooser = waitForStart(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through the app's FileProvider authority.
        assertEquals("net.lorralia.colorfil.fileprovider", uri.getAuthority());
        // The watermark's bars are drawn above and below the square picture.
        Bitmap picture = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertTrue(picture.getHeight() > picture.getWidth());
    }

    @Test
    public void watermarkRemovalNeedsAWatchedAdOrAPurchase() throws Exception {
        FilterActivity activity = open(true);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        ViewGroup content = activity.findViewById(R.id.rl_content);
        // rl_content's children are the GPU view, the line, the watermark and, at index 3, its
        // delete button.
        View watermark = content.getChildAt(2);
        View delete = content.getChildAt(3);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        delete.performClick();
        Intent removal = waitForStart(activity);
        assertEquals(WaterMarkDeleteActivity.class.getName(), removal.getComponent().getClassName());
        // The removal screen gets the path of a picture file that exists.
        assertTrue(new File(removal.getStringExtra("imagepath")).exists());

        // A copy of the started intent gives the offer screen the same extras.
        WaterMarkDeleteActivity offer = Robolectric.buildActivity(WaterMarkDeleteActivity.class, new Intent(removal)).setup().get();
        idle();
        // Purchase starts the purchase screen and leaves the offer open.
        offer.findViewById(R.id.ll_btn_purchase).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(offer.isFinishing());
        // The ad button ends the offer with RESULT_OK once the looper has run.
        offer.findViewById(R.id.btn_ad_free).performClick();
        idle();
        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());

        // Passing that result back to the filter screen hides the watermark.
        shadowOf(activity).receiveResult(removal, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, watermark.getVisibility());
    }

    @Test
    public void inspirationAndContinueEditingOnThePartnerSiteAfterTheHint() throws Exception {
        FilterActivity activity = open(true);
        activity.findViewById(R.id.btn_inspiration).performClick();
        // The inspiration button passes the item's key.
        assertEquals(originalId, shadowOf(activity).getNextStartedActivity().getStringExtra("itemPk"));
        idle();

        activity.findViewById(R.id.ll_continew).performClick();
        // The hint is started for a result, and it is checked by resolving it through the package
        // manager rather than by reading a component.
        Intent hint = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PopupImageActivity.class.getName(),
                activity.getPackageManager().resolveActivity(hint, 0).activityInfo.name);
        PopupImageActivity popup = Robolectric.buildActivity(PopupImageActivity.class, new Intent(hint)).setup().get();
        // Shop closes the hint; its result code and intent are handed back to the filter screen as
        // the hint's result.
        popup.findViewById(R.id.ll_btn_shop).performClick();
        shadowOf(activity).receiveResult(hint, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        Uri page = waitForStart(activity).getData();
        while (!"https".equals(page.getScheme())) page = waitForStart(activity).getData();
        // The page address is CONTINEW_EDIT_URL followed by a query after "?".
        assertEquals(AppConfig.CONTINEW_EDIT_URL, page.toString().substring(0, page.toString().indexOf('?')));
        // The partner's page shows the picture uploaded under the key it answered.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(page.toString()).build()).execute().code());
    }

    /** Opens the filter screen with the files the painting screen's Complete makes. */
    private FilterActivity open(boolean waterMark) throws Exception {
        // The first item the server lists is the one painted.
        ContentItem[] items = new Gson().fromJson(new ItemsRequest(1440).run().body().string(), ContentItem[].class);
        ContentItem item = items[0];
        // Saved as a PaintingItem before its image is downloaded.
        new PaintingItem.Builder().buildForAPI(item, 0, 0).save();
        originalId = String.valueOf(item.pk);
        final CountDownLatch downloaded = new CountDownLatch(1);
        PaintingFileManager files = PaintingFileManager.getInstance();
        // Only onImageDownloaded opens the latch and the other callbacks do nothing, so a failed
        // download leaves the wait below unreleased.
        files.setOnFinishListener(new PaintingFileManager.PaintingFileListener() {
            @Override public void onFinish(boolean success) { }
            @Override public void onImageDownloaded() { downloaded.countDown(); }
            @Override public void onFileFailed(int code) { }
            @Override public void onMakepainting(String id) { }
            @Override public void onOOM() { }
        });
        files.downloadImage(originalId);
        ServerContentTest.idleUntil(downloaded);
        Bitmap line = files.loadDownloadImage(originalId);
        // Same size as the line drawing, filled yellow, with the line drawn over it: a picture
        // painted in one colour.
        Bitmap painting = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(painting);
        canvas.drawColor(Color.YELLOW);
        canvas.drawBitmap(line, 0, 0, null);
        paintingId = originalId + "_0";
        // Two area colours, at indexes 1 and 2, each 0xFFFF00, the RGB of Color.YELLOW; the
        // publish test expects the server to hold these two.
        for (int index = 1; index <= 2; index++) {
            PaintAreaColor area = new PaintAreaColor.Builder().build(paintingId, index);
            area.paintingId = paintingId;
            area.areaIndex = index;
            area.type = "";
            area.beginColorDecimal = 0xFFFF00;
            area.save();
            // Area colours are keyed by the time they are saved.
            Thread.sleep(2);
        }
        // The painting is stored under paintingId before the screen opens.
        files.saveSavePaintingImage(paintingId, painting, false);

        Intent intent = new Intent(App.getContext(), FilterActivity.class);
        intent.putExtra("WaterMark", waterMark);
        intent.putExtra("id", paintingId);
        // bg carries the painted picture and line the drawing alone, both as file URIs of
        // temporary PNGs.
        intent.putExtra("bg", Uri.fromFile(files.savePngToTemp(painting, true)).toString());
        intent.putExtra("line", Uri.fromFile(files.savePngToTemp(line, false)).toString());
        intent.putExtra("continew", 1);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // Lets the screen's start-up work run before the test uses it.
        idle();
        return activity;
    }

    private static void idle() {
        // 1100 ms of looper time, a little over one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static List<GPUImageFilter> filters(FilterActivity activity) {
        // Casts the renderer's filter to a group, so this fails while no filter is set.
        return ((GPUImageFilterGroup) gpuView(activity).getFilter()).getFilters();
    }

    private static GPUImageView gpuView(Activity activity) {
        // The GPU view is rl_content's first child.
        return (GPUImageView) ((ViewGroup) activity.findViewById(R.id.rl_content)).getChildAt(0);
    }

    private static void click(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling first makes sure the row gets a view holder; the idle lays it out, and the
        // later idle runs what the click set off.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls like CommentsTest's waitFor but with a one-minute limit and 50 ms steps, checking
        // the deadline after each step.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The next screen the activity starts, once its background work has started it. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local; each
        // getNextStartedActivity call removes the start it returns.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
