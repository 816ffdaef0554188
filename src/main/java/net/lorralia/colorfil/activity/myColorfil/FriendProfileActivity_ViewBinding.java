/*
 * Connects the FriendProfileActivity profile screen to its layout. The constructor looks up each
 * view by id, stores it in the activity's fields, and attaches click listeners that forward taps
 * to the activity's follower and following list, follow, unfollow, intro expansion, translate and
 * menu handlers. The seven clickable views are also kept in this object's own fields. Unbind needs
 * them to detach those listeners after it has nulled the activity's fields. The constructor must
 * run before unbind, and unbind may run only once.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class FriendProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private FriendProfileActivity target;

  /**
   * This and the six View fields below each keep one clickable view, so unbind can still reach it
   * after the matching activity field has been cleared.
   */
  private View followerView;

  private View followingView;

  private View followButtonView;

  private View unfollowButtonView;

  private View introMoreView;

  private View translateView;

  private View moreMenuView;

  /**
   * Searches the window's decor view, so the activity's content view must already be set when this
   * runs.
   */
  public FriendProfileActivity_ViewBinding(FriendProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because every anonymous listener below captures it in order to call its
   * handler.
   */
  public FriendProfileActivity_ViewBinding(final FriendProfileActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class makes this throw, quoting the field name in the
    // message. A layout change that drops or retypes a view therefore fails at bind time rather
    // than as a null later.
    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mRLprofile = Utils.findRequiredViewAsType(source, R.id.rl_profile, "field 'mRLprofile'", RelativeLayout.class);
    target.mIVprofile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'mIVprofile'", ImageView.class);
    target.mIVprofileBorder = Utils.findRequiredViewAsType(source, R.id.iv_profile_border, "field 'mIVprofileBorder'", ImageView.class);
    target.mTVnick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'mTVnick'", TextView.class);
    target.mIVbagdeSubsrib = Utils.findRequiredViewAsType(source, R.id.iv_badge_subsrib, "field 'mIVbagdeSubsrib'", ImageView.class);
    target.mRLfollowerFollowing = Utils.findRequiredViewAsType(source, R.id.rl_follower_following, "field 'mRLfollowerFollowing'", RelativeLayout.class);
    target.mTVfollower = Utils.findRequiredViewAsType(source, R.id.tv_follower, "field 'mTVfollower'", TextView.class);
    target.mTVfollowing = Utils.findRequiredViewAsType(source, R.id.tv_following, "field 'mTVfollowing'", TextView.class);
    // Clickable views are first found as plain View and then cast for the field. The same
    // reference gets the listener, so the field and the click target are one view.
    view = Utils.findRequiredView(source, R.id.ll_follower, "field 'mLLfollower' and method 'goFollowerList'");
    target.mLLfollower = Utils.castView(view, R.id.ll_follower, "field 'mLLfollower'", LinearLayout.class);
    followerView = view;
    // ButterKnife's debouncing listener ignores further clicks until a reset it posts to the view
    // has run, and it shares that state with every such listener, so a fast double tap calls
    // goFollowerList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFollowerList();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_following, "field 'mLLfollowing' and method 'goFollowingList'");
    target.mLLfollowing = Utils.castView(view, R.id.ll_following, "field 'mLLfollowing'", LinearLayout.class);
    followingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFollowingList();
      }
    });
    // The follow and unfollow buttons are separate views with separate handlers; this binding
    // wires both, whichever one the activity shows.
    view = Utils.findRequiredView(source, R.id.ll_btn_follow, "field 'mLLbtnFollow' and method 'onFollow'");
    target.mLLbtnFollow = Utils.castView(view, R.id.ll_btn_follow, "field 'mLLbtnFollow'", LinearLayout.class);
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_following, "field 'mLLbtnUnFollow' and method 'onUnFollow'");
    target.mLLbtnUnFollow = Utils.castView(view, R.id.ll_btn_following, "field 'mLLbtnUnFollow'", LinearLayout.class);
    unfollowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUnFollow();
      }
    });
    // Lookups without a click handler go straight to the typed field and keep no reference here.
    target.mTVnoImage = Utils.findRequiredViewAsType(source, R.id.tv_no_image, "field 'mTVnoImage'", TextView.class);
    target.mLLtop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'mLLtop'", LinearLayout.class);
    target.mTVintro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTVintro'", TextView.class);
    target.mLLintro = Utils.findRequiredViewAsType(source, R.id.ll_intro, "field 'mLLintro'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'mTVmore' and method 'introMore'");
    target.mTVmore = Utils.castView(view, R.id.tv_more, "field 'mTVmore'", TextView.class);
    introMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.introMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_translate, "field 'mTVtranslate' and method 'goTranslate'");
    target.mTVtranslate = Utils.castView(view, R.id.tv_translate, "field 'mTVtranslate'", TextView.class);
    translateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goTranslate();
      }
    });
    // iv_more is the last binding; after this point every required view has been found, or
    // construction has already thrown.
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIVmore' and method 'moreMenu'");
    target.mIVmore = Utils.castView(view, R.id.iv_more, "field 'mIVmore'", ImageView.class);
    moreMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreMenu();
      }
    });
  }

  @Override
  public void unbind() {
    FriendProfileActivity target = this.target;
    // The check fails on a second call, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every activity field assigned in the constructor, so the activity no longer points
    // into the detached layout.
    target.mIVmainPurchase = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mCollapsingToolbarLayout = null;
    target.mRLprofile = null;
    target.mIVprofile = null;
    target.mIVprofileBorder = null;
    target.mTVnick = null;
    target.mIVbagdeSubsrib = null;
    target.mRLfollowerFollowing = null;
    target.mTVfollower = null;
    target.mTVfollowing = null;
    target.mLLfollower = null;
    target.mLLfollowing = null;
    target.mLLbtnFollow = null;
    target.mLLbtnUnFollow = null;
    target.mTVnoImage = null;
    target.mLLtop = null;
    target.mTVintro = null;
    target.mLLintro = null;
    target.mTVmore = null;
    target.mTVtranslate = null;
    target.mIVmore = null;

    // Removing each listener frees the anonymous object that captures target, so the view stops
    // referencing the activity; the field is nulled afterwards for the same reason.
    followerView.setOnClickListener(null);
    followerView = null;
    followingView.setOnClickListener(null);
    followingView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    unfollowButtonView.setOnClickListener(null);
    unfollowButtonView = null;
    introMoreView.setOnClickListener(null);
    introMoreView = null;
    translateView.setOnClickListener(null);
    translateView = null;
    moreMenuView.setOnClickListener(null);
    moreMenuView = null;
  }
}
