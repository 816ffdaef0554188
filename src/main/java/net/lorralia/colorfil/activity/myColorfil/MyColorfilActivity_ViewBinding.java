/*
 * Binds the MyColorfilActivity profile screen: tabs and pager, profile image, nickname, intro,
 * follower counts, notification badge, and the progress and retry rows. Nine views get debouncing
 * click listeners that call the activity's handlers for settings, notifications, profile image,
 * nickname, intro editing, intro expansion, the follower and following lists, and retry. Those
 * nine are also held here so unbind can detach their listeners after nulling the activity's
 * fields. The constructor must run first, and unbind may run only once.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class MyColorfilActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which uses that null to reject a second call.
   */
  private MyColorfilActivity target;

  /**
   * This and the eight View fields below each keep one clickable view, so unbind can detach its
   * listener independently of the activity's fields.
   */
  private View profileSettingView;

  private View notiView;

  private View profileView;

  private View nickView;

  private View introView;

  private View followerView;

  private View followingView;

  private View introMoreView;

  private View retryView;

  /**
   * Looks views up under the window's decor view, so the activity's content view must be set
   * before this constructor is called.
   */
  public MyColorfilActivity_ViewBinding(MyColorfilActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so that the anonymous listeners can capture it.
   */
  public MyColorfilActivity_ViewBinding(final MyColorfilActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the id is absent or the view is
    // not a TabLayout, ViewPager and so on, so layout mistakes surface when binding.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    // Found as a plain View and then cast, so the same instance serves both as the field and as
    // the click target.
    view = Utils.findRequiredView(source, R.id.iv_profile_setting, "field 'mIVprofileSetting' and method 'goProfileSetting'");
    target.mIVprofileSetting = Utils.castView(view, R.id.iv_profile_setting, "field 'mIVprofileSetting'", ImageView.class);
    profileSettingView = view;
    // The debouncing listener drops repeat clicks until its posted reset runs, so a double tap
    // opens profile settings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goProfileSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_profile_noti, "field 'mIVnoti' and method 'goNotiActivityList'");
    target.mIVnoti = Utils.castView(view, R.id.iv_profile_noti, "field 'mIVnoti'", ImageView.class);
    notiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goNotiActivityList();
      }
    });
    // Here rl_profile is clickable and calls goProfileImage, while the FriendProfileActivity
    // binding looks up the same id without a listener.
    view = Utils.findRequiredView(source, R.id.rl_profile, "field 'mRLprofile' and method 'goProfileImage'");
    target.mRLprofile = Utils.castView(view, R.id.rl_profile, "field 'mRLprofile'", RelativeLayout.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goProfileImage();
      }
    });
    target.mIVprofile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'mIVprofile'", ImageView.class);
    target.mIVprofileBorder = Utils.findRequiredViewAsType(source, R.id.iv_profile_border, "field 'mIVprofileBorder'", ImageView.class);
    // Tapping the nickname calls goNick; on the friend screen the same id is bound only as a
    // field.
    view = Utils.findRequiredView(source, R.id.tv_nick, "field 'mTVnick' and method 'goNick'");
    target.mTVnick = Utils.castView(view, R.id.tv_nick, "field 'mTVnick'", TextView.class);
    nickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goNick();
      }
    });
    target.mIVbagdeSubsrib = Utils.findRequiredViewAsType(source, R.id.iv_badge_subsrib, "field 'mIVbagdeSubsrib'", ImageView.class);
    target.mRLfollowerFollowing = Utils.findRequiredViewAsType(source, R.id.rl_follower_following, "field 'mRLfollowerFollowing'", RelativeLayout.class);
    target.mTVfollower = Utils.findRequiredViewAsType(source, R.id.tv_follower, "field 'mTVfollower'", TextView.class);
    target.mTVfollowing = Utils.findRequiredViewAsType(source, R.id.tv_following, "field 'mTVfollowing'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_follower, "field 'mLLfollower' and method 'goFollowerList'");
    target.mLLfollower = Utils.castView(view, R.id.ll_follower, "field 'mLLfollower'", LinearLayout.class);
    followerView = view;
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
    target.mTVbadge = Utils.findRequiredViewAsType(source, R.id.tv_noti_badge, "field 'mTVbadge'", TextView.class);
    target.mLLprogressbar = Utils.findRequiredViewAsType(source, R.id.ll_progressbar, "field 'mLLprogressbar'", LinearLayout.class);
    target.mLLretry = Utils.findRequiredViewAsType(source, R.id.ll_retry, "field 'mLLretry'", LinearLayout.class);
    // Tapping the intro text itself calls goIntroModify, while the separate tv_more view calls
    // introMore.
    view = Utils.findRequiredView(source, R.id.tv_intro, "field 'mTVintro' and method 'goIntroModify'");
    target.mTVintro = Utils.castView(view, R.id.tv_intro, "field 'mTVintro'", TextView.class);
    introView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goIntroModify();
      }
    });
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
    // iv_retry is bound only for its click handler and no activity field receives it, so retryView
    // is the only reference unbind can use to detach this listener.
    view = Utils.findRequiredView(source, R.id.iv_retry, "method 'proifleInfoRetry'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.proifleInfoRetry();
      }
    });
  }

  @Override
  public void unbind() {
    MyColorfilActivity target = this.target;
    // The first unbind nulls target, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the twenty activity fields the constructor assigned; the retry button has no
    // field to clear.
    target.mTabLayout = null;
    target.mPager = null;
    target.mIVprofileSetting = null;
    target.mIVnoti = null;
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
    target.mTVbadge = null;
    target.mLLprogressbar = null;
    target.mLLretry = null;
    target.mTVintro = null;
    target.mLLintro = null;
    target.mTVmore = null;

    // Dropping each listener releases the anonymous object that captures target, so the views stop
    // referencing the activity.
    profileSettingView.setOnClickListener(null);
    profileSettingView = null;
    notiView.setOnClickListener(null);
    notiView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    nickView.setOnClickListener(null);
    nickView = null;
    followerView.setOnClickListener(null);
    followerView = null;
    followingView.setOnClickListener(null);
    followingView = null;
    introView.setOnClickListener(null);
    introView = null;
    introMoreView.setOnClickListener(null);
    introMoreView = null;
    // The retry listener is removed through retryView because no activity field holds this view.
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
