/*
 * Connects a PaintingActivity to the views in its layout. It looks up each id under a source view,
 * stores the view in an activity field, and adds click listeners that call activity methods. The
 * constructor does every lookup and throws at the first id that is missing or has the wrong type.
 * Each clickable view is also kept in a view* field of this object, so unbind can null the
 * activity's fields, remove every listener and drop those references. unbind works once; a second
 * call throws.
 */
package net.lorralia.colorfil.activity.painting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.view.painting.PaintingView;
import net.lorralia.colorfil.view.palette.ColorCollectionView;
import net.lorralia.colorfil.view.palette.PalettePagerView;
import net.lorralia.colorfil.view.palette.PaletteSaveView;

public class PaintingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which checks for null to catch a repeated call.
     */
    private PaintingActivity target;

    /**
     * Kept for unbind. Views bound only for a click (rendo, the palette rows, inspiration) have no
     * activity field, so these are the only references through which their listeners can be
     * removed.
     */
    private View viewHome;
    private View viewComplete;
    private View viewUndo;
    private View viewPreview;
    private View viewColorRecommend;
    private View viewPatternGallery;
    private View viewTutorial;
    private View viewLinkMenu;
    private View viewLinkClose;
    private View viewPaletteSave1;
    private View viewPaletteSave2;
    private View viewPaletteSave3;
    private View viewMenu;
    private View viewColor;
    private View viewRendo;
    private View viewOriginal;
    private View viewHue;
    private View viewRecommend;
    private View viewCustom;
    private View viewGradient;
    private View viewGradientRadial;
    private View viewPattern;
    private View viewInspiration;

    /**
     * Uses the window's decor view as the search root, so each required id must already be in the
     * window's content when this runs, or the first missing one throws.
     */
    public PaintingActivity_ViewBinding(PaintingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Bindings run in a fixed order. An exception at one id leaves the earlier activity fields set
     * and the later ones null, and no instance is returned, so unbind cannot run.
     */
    public PaintingActivity_ViewBinding(final PaintingActivity target, View source) {
        this.target = target;

        // Reused for each clickable view. The castView argument assigns it, so the same View can
        // be stored for unbind and given a listener.
        View view;
        // findRequiredViewAsType finds and casts in one step; the quoted text names the field in
        // the exception raised when the lookup or cast fails.
        target.paintingView = Utils.findRequiredViewAsType(source, R.id.painting_view, "field 'paintingView'", PaintingView.class);
        target.palettePager = Utils.findRequiredViewAsType(source, R.id.palette, "field 'palettePager'", PalettePagerView.class);
        target.txtPalette = Utils.findRequiredViewAsType(source, R.id.txt_palette, "field 'txtPalette'", TextView.class);
        target.txtPaletteTitle = Utils.findRequiredViewAsType(source, R.id.txt_palette_title, "field 'txtPaletteTitle'", TextView.class);
        // Bindings that are both a field and a click take two steps. The raw View is captured in
        // view for the listener, and the cast result goes to the activity field.
        target.mIBhome = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_home, "field 'mIBhome' and method 'goHome'"), R.id.btn_home, "field 'mIBhome'", ImageButton.class);
        viewHome = view;
        // Clicks go through DebouncingOnClickListener, which calls doClick and ignores clicks that
        // arrive before it enables itself again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.goHome();
            }
        });

        // This is the only handler that gets the clicked view as an argument; the others take
        // none.
        target.mIBcomplete = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_complete, "field 'mIBcomplete' and method 'btnCompleteClick'"), R.id.btn_complete, "field 'mIBcomplete'", ImageButton.class);
        viewComplete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnCompleteClick(clickedView);
            }
        });

        target.mIBundo = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_undo, "field 'mIBundo' and method 'doUndo'"), R.id.btn_undo, "field 'mIBundo'", ImageButton.class);
        viewUndo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doUndo();
            }
        });

        target.mIBpreview = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_preview, "field 'mIBpreview' and method 'doPreview'"), R.id.btn_preview, "field 'mIBpreview'", ImageButton.class);
        viewPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doPreview();
            }
        });

        target.mIBcolorRecommend = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_color_recommend, "field 'mIBcolorRecommend' and method 'doColorRecommend'"), R.id.btn_color_recommend, "field 'mIBcolorRecommend'", ImageButton.class);
        viewColorRecommend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doColorRecommend();
            }
        });

        // The cast target is ImageView, so the layout can put any ImageView subclass at this id,
        // ImageButton included.
        target.mIBpatternGallery = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_pattern_gallery, "field 'mIBpatternGallery' and method 'patternGallery'"), R.id.iv_pattern_gallery, "field 'mIBpatternGallery'", ImageView.class);
        viewPatternGallery = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.patternGallery();
            }
        });

        // From here through the collection layouts, fields are only looked up and cast; no
        // listener is attached to them in this class.
        target.mRLpatternGallery = Utils.findRequiredViewAsType(source, R.id.rl_pattern_gallery, "field 'mRLpatternGallery'", RelativeLayout.class);
        target.mIVpatternGalleryBorder = Utils.findRequiredViewAsType(source, R.id.iv_pattern_gallery_border, "field 'mIVpatternGalleryBorder'", ImageView.class);
        target.mIVpatternGallerySelect = Utils.findRequiredViewAsType(source, R.id.iv_pattern_gallery_select, "field 'mIVpatternGallerySelect'", ImageView.class);
        target.mIVpatternGalleryPlus = Utils.findRequiredViewAsType(source, R.id.iv_pattern_gallery_plus, "field 'mIVpatternGalleryPlus'", ImageView.class);
        target.original = Utils.findRequiredViewAsType(source, R.id.palette_original, "field 'original'", ColorCollectionView.class);
        target.hues = Utils.findRequiredViewAsType(source, R.id.palette_hues, "field 'hues'", ColorCollectionView.class);
        target.custom = Utils.findRequiredViewAsType(source, R.id.palette_custom, "field 'custom'", ColorCollectionView.class);
        target.recommend = Utils.findRequiredViewAsType(source, R.id.palette_recommend, "field 'recommend'", ColorCollectionView.class);
        target.mLLoriginal = Utils.findRequiredViewAsType(source, R.id.ll_original, "field 'mLLoriginal'", LinearLayout.class);
        target.mLLhues = Utils.findRequiredViewAsType(source, R.id.ll_hues, "field 'mLLhues'", LinearLayout.class);
        target.mLLcustom = Utils.findRequiredViewAsType(source, R.id.ll_custom, "field 'mLLcustom'", LinearLayout.class);
        target.mLLrecommend = Utils.findRequiredViewAsType(source, R.id.ll_recommend, "field 'mLLrecommend'", LinearLayout.class);
        // A LinearLayout is the click target here, so a click inside it that no clickable child
        // takes reaches touchTutorial.
        target.mLLtutorial = Utils.castView(view = Utils.findRequiredView(source, R.id.ll_tutorial, "field 'mLLtutorial' and method 'touchTutorial'"), R.id.ll_tutorial, "field 'mLLtutorial'", LinearLayout.class);
        viewTutorial = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.touchTutorial();
            }
        });

        target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
        target.mRLpatternLoading = Utils.findRequiredViewAsType(source, R.id.rl_pattern_loading, "field 'mRLpatternLoading'", RelativeLayout.class);
        // The three link images are fields only, while the menu container and the close icon below
        // each get a handler.
        target.mIVlink1 = Utils.findRequiredViewAsType(source, R.id.btn_link1, "field 'mIVlink1'", ImageView.class);
        target.mIVlink2 = Utils.findRequiredViewAsType(source, R.id.btn_link2, "field 'mIVlink2'", ImageView.class);
        target.mIVlink3 = Utils.findRequiredViewAsType(source, R.id.btn_link3, "field 'mIVlink3'", ImageView.class);
        // Clicks that land on the container itself, and not on a clickable child, go to
        // clickLinkMenuOutside.
        target.mRLlinkMenu = Utils.castView(view = Utils.findRequiredView(source, R.id.ll_link_menu, "field 'mRLlinkMenu' and method 'clickLinkMenuOutside'"), R.id.ll_link_menu, "field 'mRLlinkMenu'", RelativeLayout.class);
        viewLinkMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickLinkMenuOutside();
            }
        });

        target.mLLlinkSubMenu = Utils.findRequiredViewAsType(source, R.id.ll_link_sub, "field 'mLLlinkSubMenu'", LinearLayout.class);
        target.mIVlinkClose = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_link_close, "field 'mIVlinkClose' and method 'clickLinkMenuClose'"), R.id.iv_link_close, "field 'mIVlinkClose'", ImageView.class);
        viewLinkClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickLinkMenuClose();
            }
        });

        // The pay mark image and the four collection labels are lookup-only.
        target.mIVpayMark = Utils.findRequiredViewAsType(source, R.id.iv_paymark, "field 'mIVpayMark'", ImageView.class);
        target.mTVcollectionPalettes = Utils.findRequiredViewAsType(source, R.id.tv_collection_palettes, "field 'mTVcollectionPalettes'", TextView.class);
        target.mTVcollectionHues = Utils.findRequiredViewAsType(source, R.id.tv_collection_hues, "field 'mTVcollectionHues'", TextView.class);
        target.mTVcollectionCustom = Utils.findRequiredViewAsType(source, R.id.tv_collection_custom, "field 'mTVcollectionCustom'", TextView.class);
        target.mTVcollectionRecommend = Utils.findRequiredViewAsType(source, R.id.tv_collection_recommend, "field 'mTVcollectionRecommend'", TextView.class);
        // Each of the three PaletteSaveView slots gets its own no-argument handler, from
        // saveColor1 to saveColor3, so which method runs identifies the slot.
        target.mPaletteSaveView1 = Utils.castView(view = Utils.findRequiredView(source, R.id.palette_save_1, "field 'mPaletteSaveView1' and method 'saveColor1'"), R.id.palette_save_1, "field 'mPaletteSaveView1'", PaletteSaveView.class);
        viewPaletteSave1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.saveColor1();
            }
        });

        target.mPaletteSaveView2 = Utils.castView(view = Utils.findRequiredView(source, R.id.palette_save_2, "field 'mPaletteSaveView2' and method 'saveColor2'"), R.id.palette_save_2, "field 'mPaletteSaveView2'", PaletteSaveView.class);
        viewPaletteSave2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.saveColor2();
            }
        });

        target.mPaletteSaveView3 = Utils.castView(view = Utils.findRequiredView(source, R.id.palette_save_3, "field 'mPaletteSaveView3' and method 'saveColor3'"), R.id.palette_save_3, "field 'mPaletteSaveView3'", PaletteSaveView.class);
        viewPaletteSave3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.saveColor3();
            }
        });

        // The layout at id menu sends its own clicks to touchMenuBackground.
        target.mLLpaletteMenuView = Utils.castView(view = Utils.findRequiredView(source, R.id.menu, "field 'mLLpaletteMenuView' and method 'touchMenuBackground'"), R.id.menu, "field 'mLLpaletteMenuView'", LinearLayout.class);
        viewMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.touchMenuBackground();
            }
        });

        target.mLLpaletteSelectView = Utils.findRequiredViewAsType(source, R.id.ll_palette, "field 'mLLpaletteSelectView'", LinearLayout.class);
        // mIBcolor is the last view that is both a field and a click target; each binding after it
        // exists only for its click handler.
        target.mIBcolor = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_color, "field 'mIBcolor' and method 'showPaletteSelectView'"), R.id.btn_color, "field 'mIBcolor'", ImageButton.class);
        viewColor = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showPaletteSelectView();
            }
        });

        // These are click-only bindings. findRequiredView still throws if the id is missing, but
        // the view is kept only in this object for unbind, not on the activity.
        view = Utils.findRequiredView(source, R.id.btn_rendo, "method 'doRendo'");
        viewRendo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doRendo();
            }
        });

        // Seven palette rows follow: original, hue, recommend, custom, gradient, radial gradient
        // and pattern. Each one calls its own select method.
        view = Utils.findRequiredView(source, R.id.rl_original, "method 'selectPalette'");
        viewOriginal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPalette();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_hue, "method 'selectPaletteHue'");
        viewHue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPaletteHue();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_recommend, "method 'selectPaletteRecommend'");
        viewRecommend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPaletteRecommend();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_custom, "method 'selectPaletteCustom'");
        viewCustom = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPaletteCustom();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_gradient, "method 'selectPaletteGradient'");
        viewGradient = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPaletteGradient();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_gradient_radial, "method 'selectPaletteGradientRadius'");
        viewGradientRadial = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPaletteGradientRadius();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_pattern, "method 'selectPalettePattern'");
        viewPattern = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPalettePattern();
            }
        });

        // Last binding. If this id is missing, the exception comes after every earlier field was
        // already set on the activity.
        view = Utils.findRequiredView(source, R.id.btn_inspiration, "method 'goInspiration'");
        viewInspiration = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.goInspiration();
            }
        });
    }

    /**
     * Releases everything the constructor bound; it may be called at most once per instance.
     */
    @Override
    public void unbind() {
        PaintingActivity target = this.target;
        // target also works as the bound flag: null means unbind already ran, so a second call
        // throws instead of dereferencing the view fields, which are null by then.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the field resets, so a repeated call is rejected even if a later step
        // throws.
        this.target = null;

        // Nulls every activity field the constructor set, so the activity stops holding these
        // views; using one afterwards throws NullPointerException.
        target.paintingView = null;
        target.palettePager = null;
        target.txtPalette = null;
        target.txtPaletteTitle = null;
        target.mIBhome = null;
        target.mIBcomplete = null;
        target.mIBundo = null;
        target.mIBpreview = null;
        target.mIBcolorRecommend = null;
        target.mIBpatternGallery = null;
        target.mRLpatternGallery = null;
        target.mIVpatternGalleryBorder = null;
        target.mIVpatternGallerySelect = null;
        target.mIVpatternGalleryPlus = null;
        target.original = null;
        target.hues = null;
        target.custom = null;
        target.recommend = null;
        target.mLLoriginal = null;
        target.mLLhues = null;
        target.mLLcustom = null;
        target.mLLrecommend = null;
        target.mLLtutorial = null;
        target.mIVmainPurchase = null;
        target.mRLpatternLoading = null;
        target.mIVlink1 = null;
        target.mIVlink2 = null;
        target.mIVlink3 = null;
        target.mRLlinkMenu = null;
        target.mLLlinkSubMenu = null;
        target.mIVlinkClose = null;
        target.mIVpayMark = null;
        target.mTVcollectionPalettes = null;
        target.mTVcollectionHues = null;
        target.mTVcollectionCustom = null;
        target.mTVcollectionRecommend = null;
        target.mPaletteSaveView1 = null;
        target.mPaletteSaveView2 = null;
        target.mPaletteSaveView3 = null;
        target.mLLpaletteMenuView = null;
        target.mLLpaletteSelectView = null;
        target.mIBcolor = null;

        // Each listener is an anonymous class holding the final target, so a view that outlives
        // this binding would keep the activity reachable; removing the listener and dropping the
        // reference breaks that link.
        viewHome.setOnClickListener(null);
        viewHome = null;
        viewComplete.setOnClickListener(null);
        viewComplete = null;
        viewUndo.setOnClickListener(null);
        viewUndo = null;
        viewPreview.setOnClickListener(null);
        viewPreview = null;
        viewColorRecommend.setOnClickListener(null);
        viewColorRecommend = null;
        viewPatternGallery.setOnClickListener(null);
        viewPatternGallery = null;
        viewTutorial.setOnClickListener(null);
        viewTutorial = null;
        viewLinkMenu.setOnClickListener(null);
        viewLinkMenu = null;
        viewLinkClose.setOnClickListener(null);
        viewLinkClose = null;
        viewPaletteSave1.setOnClickListener(null);
        viewPaletteSave1 = null;
        viewPaletteSave2.setOnClickListener(null);
        viewPaletteSave2 = null;
        viewPaletteSave3.setOnClickListener(null);
        viewPaletteSave3 = null;
        viewMenu.setOnClickListener(null);
        viewMenu = null;
        viewColor.setOnClickListener(null);
        viewColor = null;
        // Views bound only for a click are released the same way, even though the activity never
        // held them.
        viewRendo.setOnClickListener(null);
        viewRendo = null;
        viewOriginal.setOnClickListener(null);
        viewOriginal = null;
        viewHue.setOnClickListener(null);
        viewHue = null;
        viewRecommend.setOnClickListener(null);
        viewRecommend = null;
        viewCustom.setOnClickListener(null);
        viewCustom = null;
        viewGradient.setOnClickListener(null);
        viewGradient = null;
        viewGradientRadial.setOnClickListener(null);
        viewGradientRadial = null;
        viewPattern.setOnClickListener(null);
        viewPattern = null;
        // Inspiration is the last of the 23 click bindings; a click binding added to the
        // constructor needs a matching release here, or its listener stays attached.
        viewInspiration.setOnClickListener(null);
        viewInspiration = null;
    }
}
