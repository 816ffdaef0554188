/*
 * Drives the app end to end under Robolectric. Sheets are tapped in the library activity, fetched
 * from the stub server, opened on the painting screen, then painted, saved, reopened, shared and
 * ordered. Helpers turn image pixels into screen touches through the image matrix, tap palette
 * cells at their drawn centres, and pass results between activities by hand through the shadows.
 * Most waits go through idle, which advances the main looper and sleeps until a condition holds,
 * because several results appear only after posted or background work. State is shared through
 * singletons (file, painting and palette managers, preferences, config) and the default Realm.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lorralia.colorfil.activity.Filter.FilterActivity;
import net.lorralia.colorfil.activity.event.GiftActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.myColorfil.MyColorfilActivity;
import net.lorralia.colorfil.activity.painting.ColorRecommendAdapter;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.model.PaletteColor;
import net.lorralia.colorfil.model.painting.PaintArea;
import net.lorralia.colorfil.model.painting.ColorRecommend;
import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.Network.OkhttpClientManager;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.painting.PaintingManager;
import net.lorralia.colorfil.util.painting.PaletteManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.view.painting.PaintingView;
import net.lorralia.colorfil.view.palette.ColorPickerView;
import net.lorralia.colorfil.view.palette.PalettePagerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sheets opened from the library screen (MainActivity, as its pager's sheet taps call it) against
 * the replacement server, and painted on the painting screen. Sheet 1001 is free, 1003 is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingTest {

    /**
     * The library activity that every sheet tap and saved-drawing menu goes through. setUp builds
     * it, and the gift test rebuilds it after changing the remote switches.
     */
    private MainActivity library;

    /**
     * Resets the file manager before anything loads, starts the stub server if needed, installs
     * the server's config and syncs the content, then builds a fully set-up library, so every test
     * starts from the same state.
     */
    @Before
    public void setUp() throws Exception {
        PaintAreaLibTest.freshFileManager();
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        ServerContentTest.syncContent();
        library = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aLibrarySheetDownloadsUnzipsAndOpens() throws Exception {
        Intent intent = tapSheet("1001");
        assertEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("id"));
        File dir = new File(App.getDownloadPaintingDirectory(), "1001");
        // The package was unzipped into folder 1001: the line image and both area files exist, and
        // the package file err is gone.
        assertTrue(new File(dir, "pg").length() > 0);
        assertTrue(new File(dir, "1.area").exists() && new File(dir, "2.area").exists());
        assertFalse(new File(dir, "err").exists());

        PaintingView view = open(intent);
        // The sheet is 512 pixels wide and starts unpainted, so pixel (256,256) holds 0, which is
        // fully transparent.
        assertEquals(512, view.getPaintingImage().getWidth());
        assertEquals(0, view.getPaintingImage().getPixel(256, 256));
    }

    @Test
    public void aTapFillsExactlyTheAreaUndoAndRedoStepThroughIt() throws Exception {
        PaintingView view = open(tapSheet("1001"));
        PaintingManager areas = PaintingManager.getInstance();
        PaintArea inside = areas.findPaintArea(256, 256);
        // The first colour of the original palette is the colour the fill is expected to use when
        // no other palette was picked.
        int color = PaletteManager.getInstance().getPALETTE_ORIGNAL()[0][0];

        tap(view, 256, 256);
        int[] filled = pixels(view);
        // Every pixel must hold the colour where the tapped area's mask is set and 0 everywhere
        // else, which shows that no neighbouring area leaked.
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                assertEquals(x + "," + y, inArea(inside, x, y) ? color : 0, filled[y * 512 + x]);
            }
        }
        // Steps left from the centre until findPaintArea returns null, which is the first line
        // pixel. A tap there must leave the image unchanged.
        int line = 256;
        while (areas.findPaintArea(line, 256) != null) line--;
        tap(view, line, 256);
        assertArrayEquals(filled, pixels(view));

        tap(view, 256, 256);   // the same colour again paints the area white
        assertEquals(Color.WHITE, view.getPaintingImage().getPixel(256, 256));
        click(view, R.id.btn_undo);
        assertArrayEquals(filled, pixels(view));
        click(view, R.id.btn_rendo);
        assertEquals(Color.WHITE, view.getPaintingImage().getPixel(256, 256));

        // Undo over a linear gradient brings the gradient back, and records it as one.
        PaletteColor gradient = new PaletteColor();
        // Type 12 is the linear gradient set, as the palette table below maps rl_gradient to 12.
        // Here the gradient runs from red to blue.
        gradient.intColors = new int[]{Color.RED, Color.BLUE};
        view.setType(12);
        view.setCurrentPaletteColor(gradient);
        // (300,300) must lie in the centre area, because the Realm row checked below is the one
        // for inside.id.
        tap(view, 300, 300);
        int[] linear = pixels(view);
        view.setType(11);
        view.setCurrentColor(Color.GREEN);
        tap(view, 300, 300);
        click(view, R.id.btn_undo);
        assertArrayEquals(linear, pixels(view));
        // Of the rows saved for 1001_0, the centre area's row still has type GL after the green
        // fill was undone.
        assertEquals("GL", colours("1001_0").stream().filter(row -> row.areaIndex == inside.id).findFirst().get().type);
    }

    @Test
    public void leavingSavesAndContinuingShowsTheSameColours() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        tap(view, 256, 256);
        int[] painted = pixels(view);
        // Home saves under 1001_0, the sheet id followed by _0, and its painting.paint file must
        // exist afterwards.
        leave(intent, view);
        assertTrue(new File(App.getSaveDirectory(), "1001_0/painting.paint").exists());

        // Tapping the sheet again opens the saved-drawing menu, and continue reopens 1001_0 with
        // the same pixels.
        menu(R.id.btn_continue);
        Intent resumed = nextStarted();
        assertEquals("1001_0", resumed.getStringExtra("id"));
        assertArrayEquals(painted, pixels(open(resumed)));
    }

    /** The saved-drawing menu: duplicate copies a save with its area colours, delete removes one with them. */
    @Test
    public void theSaveMenuDuplicatesAndDeletesWithTheAreaColours() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        String pattern = "http://cdn.example/img_collage_01.jpg";
        // Type 14 is the pattern set, and the pattern is given by its image address.
        view.setType(14);
        view.setCurrentPalettePattern(pattern);
        tap(view, 256, 256);
        // Waits until the fill has written a Realm colour row, so the duplicate below has a row to
        // copy.
        idle(() -> colours("1001_0").size() > 0);
        leave(intent, view);

        // Duplicate opens 1001_1 with a copy of the save file and of the area row, keeping type CG
        // and the pattern id.
        menu(R.id.btn_duplicate);
        assertEquals("1001_1", nextStarted().getStringExtra("id"));
        assertTrue(new File(App.getSaveDirectory(), "1001_1/painting.paint").exists());
        assertEquals("CG", colours("1001_1").get(0).type);
        assertEquals(pattern, colours("1001_1").get(0).patternId);

        // Delete asks for confirmation first. The dialog's positive button confirms, and the
        // looper run lets the removal happen. The copy 1001_1 loses its folder and rows, while
        // 1001_0 keeps its one row.
        menu(R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(App.getSaveDirectory(), "1001_1").exists());
        assertEquals(0, colours("1001_1").size());
        assertEquals(1, colours("1001_0").size());
    }

    /** The saved-drawing menu: share opens a chooser for a provider image, gallery save writes a picture, cancel closes. */
    @Test
    public void theSaveMenuSharesSavesToTheGalleryAndCancels() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        tap(view, 256, 256);
        leave(intent, view);

        // Share starts a chooser whose wrapped send intent streams the image through the app's
        // file provider authority.
        menu(R.id.btn_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.lorralia.colorfil.fileprovider", stream.getAuthority());
        // Storage permissions are granted before the gallery save writes into the public Pictures
        // folder. The file count taken first lets the wait check for exactly one more file, with
        // every file non-empty.
        shadowOf(library.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final int before = pictures.exists() ? pictures.listFiles().length : 0;
        menu(R.id.btn_gallery_save);
        idle(() -> pictures.exists() && pictures.listFiles().length == before + 1
                && Arrays.stream(pictures.listFiles()).allMatch(file -> file.length() > 0));

        menu(R.id.btn_cancel);
        // 300 ms of looper time pass before the menu is checked as gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, library.findViewById(R.id.menu).getVisibility());
    }

    /** Start over keeps the save and opens a blank new one; order uploads the square and opens the partner's page. */
    @Test
    public void theSaveMenuStartsOverAndOrders() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        tap(view, 256, 256);
        leave(intent, view);

        // Start over opens 1001_1 blank, with pixel 0 at the centre, and leaves the file of 1001_0
        // in place.
        menu(R.id.btn_new);
        Intent fresh = nextStarted();
        assertEquals("1001_1", fresh.getStringExtra("id"));
        assertTrue(new File(App.getSaveDirectory(), "1001_0/painting.paint").exists());
        assertEquals(0, open(fresh).getPaintingImage().getPixel(256, 256));

        Realm realm = Realm.getDefaultInstance();   // a category that sells prints of its sheets
        realm.beginTransaction();
        // Every category gets continew = 1, so the category holding sheet 1001 qualifies whichever
        // it is.
        for (PaintingCategoryForRealm category : realm.where(PaintingCategoryForRealm.class).findAll()) category.continew = 1;
        realm.commitTransaction();
        realm.close();
        menu(R.id.btn_order);
        // Order starts a view of a page under CONTINEW_EDIT_URL. Its colorfil_Unique_key parameter
        // fetches the uploaded image back from the partner server, and that image must decode to
        // 512 pixels wide.
        Uri page = nextStarted().getData();
        assertTrue(page.toString().startsWith(AppConfig.CONTINEW_EDIT_URL));
        Response image = new OkHttpClient().newCall(new Request.Builder()
                .url("https://www.partner.example/mng/image.php?key=" + page.getQueryParameter("colorfil_Unique_key")).build()).execute();
        assertEquals(512, BitmapFactory.decodeStream(image.body().byteStream()).getWidth());
    }

    /** My page, opened from the library's bottom bar, lists the save on its works tab; a tap opens the saved-drawing menu. */
    @Test
    public void mySavedWorkIsListedOnMyPageAndOpensTheSaveMenu() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        tap(view, 256, 256);
        leave(intent, view);

        library.findViewById(R.id.action_my_colorfil).performClick();
        // The bottom-bar click only records a started intent, so My page is built from that intent
        // here.
        MyColorfilActivity my = Robolectric.buildActivity(MyColorfilActivity.class, nextStarted()).setup().get();
        // The works list is the RecyclerView inside the pager's first child.
        final RecyclerView works = ((ViewGroup) my.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.rv);
        idle(() -> works.getAdapter().getItemCount() > 0);
        assertEquals(1, works.getAdapter().getItemCount());
        // Measuring and laying the list out at 1080x1920 makes it bind its view holders. Without
        // this, findViewHolderForAdapterPosition would find none.
        works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        works.layout(0, 0, 1080, 1920);
        works.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, my.findViewById(R.id.menu).getVisibility());
    }

    /**
     * From the palette menu a linear and a radial gradient (the gradient's colours are recorded only when the
     * palette handed them over) and a collage pattern fill an area; an own photo through the cropper fills it with its pixels.
     */
    @Test
    public void gradientsPatternsAndAnOwnPhotoFillAnArea() throws Exception {
        PaintingView view = open(tapSheet("1001"));
        PaintingActivity painting = (PaintingActivity) view.getContext();
        PalettePagerView palettes = painting.findViewById(R.id.palette);
        final PaintArea area = PaintingManager.getInstance().findPaintArea(256, 256);
        // Each row pairs a palette-set button, the palette view that button shows, and the Realm
        // type string an area filled from it records.
        Object[][] sets = {{R.id.rl_gradient, palettes.paletteGradientLinearView, "GL"},
                {R.id.rl_gradient_radial, palettes.paletteGradientRadialView, "GR"},
                {R.id.rl_pattern, palettes.paletteViewPattern, "CG"}};
        for (Object[] set : sets) {
            click(view, R.id.btn_color);
            click(view, (Integer) set[0]);
            pick((View) set[1], 0);
            tap(view, 256, 256);
            // Waits for a Realm row for the centre area with this set's type before the next set
            // is tried.
            idle(() -> colours("1001_0").stream().anyMatch(row -> row.areaIndex == area.id && set[2].equals(row.type)));
        }

        // The gallery button starts the cropper, and the cropper starts a picker. The picker's
        // result is the green 64x48 PNG, and the cropper's own result is then handed back to the
        // painting screen by hand.
        click(view, R.id.iv_pattern_gallery);
        Intent crop = shadowOf(painting).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File photo = new File(painting.getCacheDir(), "photo.png");
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(painting).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        tap(view, 256, 256);
        // The channels are checked loosely, green above 200 and red below 50, instead of against
        // one exact pixel value.
        idle(() -> Color.green(view.getPaintingImage().getPixel(256, 256)) > 200 && Color.red(view.getPaintingImage().getPixel(256, 256)) < 50);
    }

    /** The remote gift switch: as shipped (off) a paid pattern page opens the purchase screen; answered on, the gift popup, once. */
    @Test
    public void theServersGiftSwitchOpensTheGiftPopupOnceForAPaidPattern() throws Exception {
        // With the switch off, a pattern on the second page of the pattern palette of a free sheet
        // opens the purchase screen.
        assertEquals(PurchaseActivity.class.getName(), paidPattern("1001").getComponent().getClassName());

        OkHttpClient client = OkhttpClientManager.getInstance().getClient();
        // Makes the stub server answer the remote config path with the gift switch on. The finally
        // block restores an empty answer, refetches and clears the already-gifted flag, so later
        // tests see the switch off.
        StubServerProcess.answer(client, "/remote_config.json", "{\"give_gift_palette\": true}");
        try {
            library = Robolectric.buildActivity(MainActivity.class).setup().get();   // the library fetches the switches
            idle(() -> ConfigManager.getInstance().getConfignBooleanValue("give_gift_palette"));
            Intent gift = paidPattern("1002");
            assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
            // Building the gift screen marks the gift as given. After that, a paid pattern on a
            // third sheet starts nothing, so paidPattern returns null.
            Robolectric.buildActivity(GiftActivity.class, gift).setup();
            idle(() -> AppPreferences.getInstance().getAlreadyGift());
            assertEquals(null, paidPattern("1004"));
        } finally {
            StubServerProcess.answer(client, "/remote_config.json", "");
            ConfigManager.getInstance().fetch();
            idle(() -> !ConfigManager.getInstance().getConfignBooleanValue("give_gift_palette"));
            AppPreferences.getInstance().setAlreadyGift(false);
        }
    }

    /** A sheet opened from the library, and a tap on the second page of its pattern palette: what that started. */
    private Intent paidPattern(String sheet) throws Exception {
        PaintingView view = open(tapSheet(sheet));
        PaintingActivity painting = (PaintingActivity) view.getContext();
        PalettePagerView palettes = painting.findViewById(R.id.palette);
        click(view, R.id.btn_color);
        click(view, R.id.rl_pattern);
        // Turns the pager to the second page and lets a second of looper time pass before cell 0
        // is tapped.
        palettes.goNextPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(palettes.paletteViewPattern, 0);
        // Returns null when the tap started no activity.
        return shadowOf(painting).getNextStartedActivity();
    }

    /** The seven palette sets switch; a custom colour from the picker fills the next area and becomes the first recent colour. */
    @Test
    public void palettesSwitchAndACustomColourFillsAndIsRecent() throws Exception {
        PaintingView view = open(tapSheet("1001"));
        PaintingActivity painting = (PaintingActivity) view.getContext();
        PalettePagerView palettes = painting.findViewById(R.id.palette);
        // Each row pairs a set button, the type the pager must report, and the palette view that
        // must be showing. The custom set comes last, so the pager ends on it.
        Object[][] sets = {{R.id.rl_original, 0, palettes.paletteViewPalette}, {R.id.rl_hue, 1, palettes.paletteViewHues},
                {R.id.rl_recommend, 2, palettes.paletteViewRecommend}, {R.id.rl_gradient, 12, palettes.paletteGradientLinearView},
                {R.id.rl_gradient_radial, 13, palettes.paletteGradientRadialView}, {R.id.rl_pattern, 14, palettes.paletteViewPattern},
                {R.id.rl_custom, 3, palettes.paletteViewCustom}};
        for (Object[] set : sets) {
            click(view, R.id.btn_color);
            click(view, (Integer) set[0]);
            assertEquals(set[1], palettes.getType());
            assertTrue(((View) set[2]).isShown());
        }

        pick(palettes.paletteViewCustom, 0);   // an empty cell opens the colour picker
        ColorPickerView picker = popup(painting).findViewById(R.id.color_picker);
        // The picker's selected colour is read back, not assumed equal to the rgb value that was
        // set.
        picker.setColor(Color.rgb(40, 90, 200));
        int custom = picker.getSelectedColor();
        popup(painting).findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking cell 0 again makes the custom colour the current one before the tap.
        pick(palettes.paletteViewCustom, 0);
        tap(view, 256, 256);
        assertEquals(custom, view.getPaintingImage().getPixel(256, 256));
        // The saved colours are JSON whose first object holds the custom colour.
        assertTrue(AppPreferences.getInstance().getSaveColors().startsWith("[{\"color\":" + custom + "}"));
    }

    /** The favourites editor keeps a recommended colour in the favourite palette; the preview shows the painting. */
    @Test
    public void theFavouritesEditorSavesAColourAndThePreviewShowsThePainting() throws Exception {
        PaintingView view = open(tapSheet("1001"));
        tap(view, 256, 256);
        PaintingActivity painting = (PaintingActivity) view.getContext();
        // Opens the recommend popup, picks its first colour and confirms with OK. That colour must
        // land in the first cell of the favourite palette, and the pager must report type 2, the
        // type of rl_recommend.
        click(view, R.id.btn_color_recommend);
        RecyclerView list = popup(painting).findViewById(R.id.rv);
        int color = ((ColorRecommend) ((ColorRecommendAdapter) list.getAdapter()).getItem(0)).color;
        list.getChildAt(0).findViewById(R.id.rl_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popup(painting).findViewById(R.id.ll_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color, PaletteManager.getInstance().getPALETTE_FAVORITE()[0][0]);
        assertEquals(2, ((PalettePagerView) painting.findViewById(R.id.palette)).getType());

        click(view, R.id.btn_preview);
        ImageView preview = popup(painting).findViewById(R.id.painting_image);
        // The preview popup's drawable must hold a bitmap equal to the painting image.
        assertEquals(view.getPaintingImage(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    /** Two fingers spreading zoom the sheet in, one finger drags it; a tap then still fills the area under the finger. */
    @Test
    public void aPinchZoomsADragPansAndATapStillFillsTheAreaUnderTheFinger() throws Exception {
        PaintingView view = open(tapSheet("1001"));
        ImageView image = view.findViewById(R.id.painting_image);
        View touch = view.findViewById(R.id.touchmng);
        // The image matrix before any gesture, kept so the scale after the pinches can be compared
        // with it.
        float[] fit = new float[9];
        image.getImageMatrix().getValues(fit);
        float x = touch.getWidth() / 2f;
        float y = touch.getHeight() / 2f;
        for (int pinch = 0; pinch < 3; pinch++) {
            for (int step = 0; step <= 10; step++) {   // two fingers from 180 to 310 pixels apart
                // Step 0 puts down one finger and step 1 adds a second as pointer index 1. Steps 2
                // to 9 move, and step 10 lifts pointer 1. An ACTION_UP then ends each pinch.
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                        : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
                // Half the finger gap is 90 at steps 0 and 1, then grows by 65/8 per step, giving
                // 155 at step 9 (fingers 310 apart) and 163.125 at step 10.
                float half = 90 + Math.max(0, step - 1) * 65 / 8f;
                touch.dispatchTouchEvent(fingers(action, step, step == 0 ? new float[]{x - half, y} : new float[]{x - half, y, x + half, y}));
            }
            touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 11, new float[]{x - 155, y}));
        }
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        // Three pinches must leave the horizontal scale at more than three times the fitted scale.
        assertTrue(zoomed[Matrix.MSCALE_X] > fit[Matrix.MSCALE_X] * 3);

        for (int step = 0; step <= 5; step++) {
            // A one-finger drag moves upward 8 pixels a step, 40 in all. Passing step*10 tenths of
            // a second puts the events one second apart.
            touch.dispatchTouchEvent(fingers(step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, step * 10, new float[]{x, y - step * 8}));
        }
        float[] moved = new float[9];
        image.getImageMatrix().getValues(moved);
        assertTrue(moved[Matrix.MTRANS_Y] < zoomed[Matrix.MTRANS_Y] - 5);   // up, as far as the sheet's edge lets it
        // A second of looper time passes before the tap, which maps pixel (256,256) through the
        // new matrix and so still hits that pixel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(view, 256, 256);
        assertEquals(PaletteManager.getInstance().getPALETTE_ORIGNAL()[0][0], view.getPaintingImage().getPixel(256, 256));
    }

    /** The tutorial shows on the first painting only and a touch closes it; the links of the sheet's category open from the link menu. */
    @Test
    public void theTutorialShowsOnceAndTheCategoryLinksOpen() throws Exception {
        AppPreferences.getInstance().setShowTutorial(true);   // a first start
        String youtube = "https://www.youtube.example/colorfil";
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Category 1 gets a site link and a video link. The last item of the link submenu must
        // open the video link.
        PaintingCategoryForRealm category = realm.where(PaintingCategoryForRealm.class).equalTo("id", 1).findAll().first();
        category.site = "https://www.partner.example/custom/app.php";
        category.youtube = youtube;
        realm.commitTransaction();
        realm.close();
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        Activity painting = (Activity) view.getContext();
        assertEquals(View.VISIBLE, painting.findViewById(R.id.ll_tutorial).getVisibility());
        click(view, R.id.ll_tutorial);
        assertEquals(View.GONE, painting.findViewById(R.id.ll_tutorial).getVisibility());

        click(view, R.id.btn_link1);
        assertTrue(painting.findViewById(R.id.ll_link_menu).isShown());
        ViewGroup links = painting.findViewById(R.id.ll_link_sub);
        click(links.getChildAt(links.getChildCount() - 1));
        assertEquals(youtube, shadowOf(painting).getNextStartedActivity().getDataString());
        click(view, R.id.iv_link_close);
        assertFalse(painting.findViewById(R.id.ll_link_menu).isShown());

        // Opening the same sheet again no longer shows the tutorial.
        assertEquals(View.GONE, ((Activity) open(intent).getContext()).findViewById(R.id.ll_tutorial).getVisibility());
    }

    @Test
    public void completeHandsTheSquarePaintingAndItsLinesToTheFilterScreen() throws Exception {
        Intent intent = tapSheet("1001");
        // before the painting has loaded, complete saves nothing and the screen stays usable
        PaintingActivity early = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
        ShadowChoreographer.setPaused(true);   // the waiting spinner would animate frames without end
        click(early.findViewById(R.id.btn_complete));
        // Waits until the button is clickable again and the waiting dialog has closed. No activity
        // may have started.
        idle(() -> early.findViewById(R.id.btn_complete).isClickable() && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(early).getNextStartedActivity());

        PaintingView view = open(intent);
        tap(view, 256, 256);
        click(view, R.id.btn_complete);
        final Activity painting = (Activity) view.getContext();
        final Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(painting).getNextStartedActivity()) != null);
        assertEquals(FilterActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1001_0", next[0].getStringExtra("id"));
        // bg and line are file URIs of two different, non-empty images.
        File bg = new File(Uri.parse(next[0].getStringExtra("bg")).getPath());
        File line = new File(Uri.parse(next[0].getStringExtra("line")).getPath());
        assertTrue(bg.length() > 0 && line.length() > 0 && !bg.equals(line));
        assertTrue(next[0].hasExtra("WaterMark") && next[0].hasExtra("continew"));
        assertTrue(new File(App.getSaveDirectory(), "1001_0/painting.paint").exists());
    }

    /** Every 4th touch writes a backup; a screen opened again after a kill shows it. */
    @Test
    public void aBackupKeepsTheColoursOfAKilledScreen() throws Exception {
        Intent intent = tapSheet("1001");
        PaintingView view = open(intent);
        PaintingManager areas = PaintingManager.getInstance();
        // As in the fill test, this is the first line pixel left of the centre. Taps there change
        // no pixel but still count as touches.
        int line = 256;
        while (areas.findPaintArea(line, 256) != null) line--;
        tap(view, 256, 256);
        tap(view, 5, 5);
        tap(view, line, 256);
        int[] painted = pixels(view);
        // The fourth touch. The backup written for it must hold the pixels left by the first
        // three.
        tap(view, line, 256);
        final File backup = new File(App.getSaveDirectory(), "1001_0/painting.backup");
        idle(() -> backup.length() > 0);
        // A new screen built from the same intent, with no home save in between, must show the
        // backed-up pixels.
        assertArrayEquals(painted, pixels(open(intent)));
    }

    @Test
    public void aPaidSheetWithoutSubscriptionOpensTheGateNotThePainting() throws Exception {
        // With no subscription, the paid sheet must go to the ads or purchase screen, and its pg
        // file must not be downloaded.
        assertFalse(App.hasSubscription);
        Intent intent = tapSheet("1003");
        assertNotEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getComponent().getClassName().matches(".*(AdsMediationActivity|PurchaseActivity)"));
        assertFalse(new File(App.getDownloadPaintingDirectory(), "1003/pg").exists());
    }

    private Intent tapSheet(String id) throws Exception {
        // Builds an item that carries only the id and returns the activity the library started for
        // it.
        library.onItemClick(new PaintingItem.Builder().build(id));
        return nextStarted();
    }

    /** Home on the painting screen saves and closes it; its result goes back to the library. */
    private void leave(Intent intent, PaintingView view) throws Exception {
        // Waits until the painting screen is finishing, then delivers its result intent to the
        // library under the original intent, since the shadows do not route results on their own.
        Activity painting = (Activity) view.getContext();
        click(view, R.id.btn_home);
        idle(painting::isFinishing);
        shadowOf(library).receiveResult(intent, Activity.RESULT_OK, shadowOf(painting).getResultIntent());
        // back in the library the after-painting sale screen may open; the user comes back from it
        while (shadowOf(library).getNextStartedActivity() != null) { }
    }

    /** A tap on the sheet with a save opens the menu; then one of its buttons. */
    private void menu(int button) throws Exception {
        // Sheet 1001 is the sheet with a save in these tests. The wait lets the menu appear before
        // its button is clicked.
        library.onItemClick(new PaintingItem.Builder().build("1001"));
        idle(() -> library.findViewById(button).getVisibility() == View.VISIBLE);
        library.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PaintAreaColorForRealm> colours(String paintingId) {
        Realm realm = Realm.getDefaultInstance();
        // Reads every area-colour row of one save from the default Realm into a list, then closes
        // the instance.
        List<PaintAreaColorForRealm> list = new ArrayList<>(realm.where(PaintAreaColorForRealm.class)
                .equalTo("paintingId", paintingId).findAll());
        realm.close();
        return list;
    }

    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda keep the intent it pulled. Polling stops at the
        // first non-null intent.
        final Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(library).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the painting screen as the system would, gives it the window focus and waits for its image. */
    private static PaintingView open(Intent intent) throws Exception {
        PaintingActivity activity = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        final PaintingView view = activity.findViewById(R.id.painting_view);
        // Waits, up to idle's limit, until getPaintingImage returns a bitmap.
        idle(() -> view.getPaintingImage() != null);
        return view;
    }

    /** A finger tap on the screen where the image's pixel (x, y) is shown. */
    private static void tap(PaintingView view, int x, int y) {
        ImageView image = view.findViewById(R.id.painting_image);
        Drawable drawable = image.getDrawable();
        // Screen units per image pixel are the drawable width over the bitmap width. For example,
        // a 1024-wide drawable on the 512 bitmap gives 2, so pixel 256 maps to 513 before the
        // matrix is applied.
        float unit = drawable.getIntrinsicWidth() / (float) view.getPaintingImage().getWidth();
        float[] point = {(x + 0.5f) * unit, (y + 0.5f) * unit};
        // The image matrix turns drawable coordinates into view coordinates. The touch view then
        // gets a down and an up event 50 ms apart at that point.
        image.getImageMatrix().mapPoints(point);
        View touch = view.findViewById(R.id.touchmng);
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // past the double-tap time, so that the next tap is a tap of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A click on a button of the painting screen; its click guard opens again once the looper runs. */
    private static void click(PaintingView view, int id) {
        click(((Activity) view.getContext()).findViewById(id));
    }

    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on cell i of a palette view, at the centre where the view draws it. */
    private static void pick(View palette, int i) throws Exception {
        Field field;
        try {
            // Palette views keep their cell centres in a private int[][] named centers, or in some
            // views gridPositions. The first two values of cell i are its x and y.
            field = palette.getClass().getDeclaredField("centers");
        } catch (NoSuchFieldException e) {
            field = palette.getClass().getDeclaredField("gridPositions");
        }
        field.setAccessible(true);
        int[] centre = ((int[][]) field.get(palette))[i];
        long now = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event of one or two fingers at (x, y) pairs, step tenths of a second after the gesture began. */
    private static MotionEvent fingers(int action, int step, float[] points) {
        // Points come as x,y pairs, so the pointer count is half the array length, and the pointer
        // ids are 0 and 1.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[points.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[2 * i];
            at[i].y = points[2 * i + 1];
        }
        long start = SystemClock.uptimeMillis();
        // The down time is the clock at each call, and the event time is step*100 ms after it.
        return MotionEvent.obtain(start, start + step * 100, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The content of the popup that the painting screen opened last. */
    private static View popup(Activity painting) {
        return shadowOf(painting.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int[] pixels(PaintingView view) {
        // Assumes a 512x512 painting, as the first test asserts.
        int[] pixels = new int[512 * 512];
        view.getPaintingImage().getPixels(pixels, 0, 512, 0, 0, 512, 512);
        return pixels;
    }

    private static boolean inArea(PaintArea area, int x, int y) {
        int ax = x - area.posX;
        // Translates the point to the area's own origin, checks it against the bounding box, then
        // reads the row-major mask.
        int ay = y - area.posY;
        return ax >= 0 && ay >= 0 && ax < area.width && ay < area.height && area.paints[ay * area.width + ax];
    }

    private static void idle(BooleanSupplier done) throws Exception {
        // Polls for at most 60 s of wall time and fails with "timed out" after that. Each round
        // runs 100 ms of main-looper time and sleeps 20 ms so other threads can progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
