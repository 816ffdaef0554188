/*
 * Connects FilterActivity's view fields and click handlers to views under a root view, and later
 * releases them. The constructor runs one fixed sequence of lookups. Nineteen views are assigned
 * straight to activity fields. Sixteen clickable views each get a debouncing listener that
 * forwards to one no-argument activity method. Four views serve both purposes and are looked up
 * only once. The clickable views are also held here so unbind can detach every listener and null
 * every activity field it set, in the same order.
 */
package net.lorralia.colorfil.activity.Filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.seekbar.StartPointSeekBar;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity activity;

  /**
   * Each of these View fields holds a click target only so unbind can remove its listener; four of
   * them, kakaostory, continew, continewHint and inspiration, are also stored on the activity
   * under a typed field.
   */
  private View kakaostoryButton;

  private View continewButton;

  private View continewHintButton;

  private View inspirationButton;

  private View backButton;

  private View seekbarCancelButton;

  private View seekbarOkButton;

  private View filterCategoryButton;

  private View textureCategoryButton;

  private View editCategoryButton;

  private View outlineCategoryButton;

  private View instagramButton;

  private View facebookButton;

  private View moreButton;

  private View saveButton;

  private View publishButton;

  /**
   * Uses the window decor view as the root, so setContentView must have run before this binding is
   * created.
   */
  public FilterActivity_ViewBinding(FilterActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom, and a missing or wrongly typed view throws at once. Activity fields
   * assigned before the failure stay set, while later fields and listeners are never bound.
   */
  public FilterActivity_ViewBinding(final FilterActivity activity, View view) {
    this.activity = activity;

    // These four category labels are separate views from the ll_filter, ll_texture, ll_edit and
    // ll_outline rows bound further down, which receive the clicks.
    activity.mTVfilter = Utils.findRequiredViewAsType(view, R.id.tv_category_filter, "field 'mTVfilter'", TextView.class);
    activity.mTVtexture = Utils.findRequiredViewAsType(view, R.id.tv_category_texture, "field 'mTVtexture'", TextView.class);
    activity.mTVedit = Utils.findRequiredViewAsType(view, R.id.tv_category_edit, "field 'mTVedit'", TextView.class);
    activity.mTVoutline = Utils.findRequiredViewAsType(view, R.id.tv_category_outline, "field 'mTVoutline'", TextView.class);
    activity.mRLayout = Utils.findRequiredViewAsType(view, R.id.rl_content, "field 'mRLayout'", RelativeLayout.class);
    activity.mFilterRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_filter, "field 'mFilterRecyclerView'", RecyclerView.class);
    activity.mTextureRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_texture, "field 'mTextureRecyclerView'", RecyclerView.class);
    activity.mEditRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_edit, "field 'mEditRecyclerView'", RecyclerView.class);
    activity.mOutLineRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_outline, "field 'mOutLineRecyclerView'", RecyclerView.class);
    activity.mLLcategoryLine = Utils.findRequiredViewAsType(view, R.id.ll_category_line, "field 'mLLcategoryLine'", LinearLayout.class);
    activity.mLLcategory = Utils.findRequiredViewAsType(view, R.id.ll_category, "field 'mLLcategory'", LinearLayout.class);
    activity.mLLseekbar = Utils.findRequiredViewAsType(view, R.id.ll_edit_seekbar, "field 'mLLseekbar'", LinearLayout.class);
    // The seek bar is checked against the custom StartPointSeekBar type, so a layout that declares
    // a plain SeekBar with this id fails here.
    activity.mSeekBar = Utils.findRequiredViewAsType(view, R.id.seekBar, "field 'mSeekBar'", StartPointSeekBar.class);
    // For a view that is both a field and a click target, the view is fetched once untyped. The
    // description names both the field and the method, so the error shows which binding needed it.
    View target = Utils.findRequiredView(view, R.id.iv_kakaostory, "field 'mIVkakaostory' and method 'shareKakaostory'");
    // castView checks the same view against ImageView and throws if it is another type; the
    // untyped reference is kept in kakaostoryButton for unbind.
    activity.mIVkakaostory = Utils.castView(target, R.id.iv_kakaostory, "field 'mIVkakaostory'", ImageView.class);
    kakaostoryButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.shareKakaostory();
      }
    });
    // The purchase image is bound only as a field and gets no click handler here.
    activity.mIVmainPurchase = Utils.findRequiredViewAsType(view, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    // The continue row is a LinearLayout field that is also clickable; goContinew is the
    // activity's handler name as written.
    target = Utils.findRequiredView(view, R.id.ll_continew, "field 'mLLcontinew' and method 'goContinew'");
    activity.mLLcontinew = Utils.castView(target, R.id.ll_continew, "field 'mLLcontinew'", LinearLayout.class);
    continewButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.goContinew();
      }
    });
    target = Utils.findRequiredView(view, R.id.iv_continew_hint, "field 'mIVcontinewHint' and method 'goContinewHint'");
    activity.mIVcontinewHint = Utils.castView(target, R.id.iv_continew_hint, "field 'mIVcontinewHint'", ImageView.class);
    continewHintButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.goContinewHint();
      }
    });
    activity.mRLshare = Utils.findRequiredViewAsType(view, R.id.rl_share, "field 'mRLshare'", RelativeLayout.class);
    // The inspiration button id is typed as an ImageView, so the view in the layout must be an
    // ImageView or a subclass of it.
    target = Utils.findRequiredView(view, R.id.btn_inspiration, "field 'mIVinspiration' and method 'goInspiration'");
    activity.mIVinspiration = Utils.castView(target, R.id.btn_inspiration, "field 'mIVinspiration'", ImageView.class);
    inspirationButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.goInspiration();
      }
    });
    // The back button has no activity field; its only binding is the call to close().
    target = Utils.findRequiredView(view, R.id.btn_back, "method 'close'");
    backButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.close();
      }
    });
    // The cancel and ok rows of the seek bar panel each call their own handler. The panel itself
    // is bound above as mLLseekbar.
    target = Utils.findRequiredView(view, R.id.ll_seekbar_cancel, "method 'seekbarCancel'");
    seekbarCancelButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.seekbarCancel();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_seekbar_ok, "method 'seekbarOk'");
    seekbarOkButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.seekbarOk();
      }
    });
    // Each of the four category rows calls its own category method, so a tap on a row, and not on
    // its inner label, selects the category.
    target = Utils.findRequiredView(view, R.id.ll_filter, "method 'categoryFilter'");
    filterCategoryButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.categoryFilter();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_texture, "method 'categoryTexture'");
    textureCategoryButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.categoryTexture();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_edit, "method 'categoryEdit'");
    editCategoryButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.categoryEdit();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_outline, "method 'categoryOutline'");
    outlineCategoryButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.categoryOutline();
      }
    });
    // Instagram, Facebook and more are click-only targets; unlike kakaostory, they leave no typed
    // field on the activity.
    target = Utils.findRequiredView(view, R.id.iv_instagram, "method 'shareInstagram'");
    instagramButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.shareInstagram();
      }
    });
    target = Utils.findRequiredView(view, R.id.iv_facebook, "method 'shareFacebook'");
    facebookButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.shareFacebook();
      }
    });
    target = Utils.findRequiredView(view, R.id.iv_more, "method 'shareMore'");
    moreButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.shareMore();
      }
    });
    // Save and publish are the last two click bindings; publishButton is also the last listener
    // unbind clears.
    target = Utils.findRequiredView(view, R.id.btn_save, "method 'save'");
    saveButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.save();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_publish, "method 'goPublish'");
    publishButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.goPublish();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the method keep using the activity after the field is nulled, and the
    // null check makes a second unbind throw instead of running twice.
    FilterActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    // All nineteen activity fields set in the constructor are nulled, including the four that
    // double as click targets.
    activity.mTVfilter = null;
    activity.mTVtexture = null;
    activity.mTVedit = null;
    activity.mTVoutline = null;
    activity.mRLayout = null;
    activity.mFilterRecyclerView = null;
    activity.mTextureRecyclerView = null;
    activity.mEditRecyclerView = null;
    activity.mOutLineRecyclerView = null;
    activity.mLLcategoryLine = null;
    activity.mLLcategory = null;
    activity.mLLseekbar = null;
    activity.mSeekBar = null;
    activity.mIVkakaostory = null;
    activity.mIVmainPurchase = null;
    activity.mLLcontinew = null;
    activity.mIVcontinewHint = null;
    activity.mRLshare = null;
    activity.mIVinspiration = null;

    // Each of the sixteen listeners is removed before its reference is dropped, so no view keeps a
    // listener that refers back to the activity.
    kakaostoryButton.setOnClickListener(null);
    kakaostoryButton = null;
    continewButton.setOnClickListener(null);
    continewButton = null;
    continewHintButton.setOnClickListener(null);
    continewHintButton = null;
    inspirationButton.setOnClickListener(null);
    inspirationButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    seekbarCancelButton.setOnClickListener(null);
    seekbarCancelButton = null;
    seekbarOkButton.setOnClickListener(null);
    seekbarOkButton = null;
    filterCategoryButton.setOnClickListener(null);
    filterCategoryButton = null;
    textureCategoryButton.setOnClickListener(null);
    textureCategoryButton = null;
    editCategoryButton.setOnClickListener(null);
    editCategoryButton = null;
    outlineCategoryButton.setOnClickListener(null);
    outlineCategoryButton = null;
    instagramButton.setOnClickListener(null);
    instagramButton = null;
    facebookButton.setOnClickListener(null);
    facebookButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    publishButton.setOnClickListener(null);
    publishButton = null;
  }
}
