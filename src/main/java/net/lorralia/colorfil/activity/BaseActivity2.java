/*
 * Shared base for the tab screens: it builds the bottom navigation bar, the side drawer's header
 * menu and the subscription-dependent purchase views from the layout a subclass supplies. Picking
 * another tab posts a short delayed switch that starts the matching activity and finishes this
 * one, and onStart re-checks the subclass's own tab. A badge on the My Colorfil tab follows a
 * stored preference plus callbacks from the BadgeController singleton, which this activity
 * registers with on create and clears once the back-press exit helper confirms leaving. Lifecycle
 * hooks also report to Google Analytics, suppress transition animations and track whether the
 * screen is in front.
 */
package net.lorralia.colorfil.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.Locale;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.Coupon.CouponActivity;
import net.lorralia.colorfil.activity.artist.ArtistActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationActivity;
import net.lorralia.colorfil.activity.main.InviteDialog;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.myColorfil.MyColorfilActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.activity.setting.HelpFeedbackActivity;
import net.lorralia.colorfil.activity.setting.SettingActivity;
import net.lorralia.colorfil.util.BottomNavigation.BottomNavigationHelper;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.backpress.BackPressExitHelper;
import net.lorralia.colorfil.util.badge.BadgeController;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public abstract class BaseActivity2 extends AppCompatActivity
	implements BottomNavigationView.OnNavigationItemSelectedListener, BadgeController.BadgeListener {

	/**
	 * Extra key put as false on the intent that opens MainActivity from the library tab.
	 */
	public String SHOW_TODAY_FREE = "showTodayFree";

	/**
	 * Tab id of the subclass, used to ignore reselecting it, to check it in onStart and to keep
	 * the badge off while on the My Colorfil screen.
	 */
	protected abstract int getCurrentMenuId();

	/**
	 * The layout must contain bottom_navigation, nav_view (whose header holds every drawer item)
	 * and drawer_layout, because those lookups are dereferenced without null checks; the toolbar
	 * content, top purchase bar and purchase ripple may be absent.
	 */
	protected abstract int getLayoutResId();

	protected BottomNavigationViewEx bottomNavigation;

	private BackPressExitHelper exitHandler;

	/**
	 * True only between onResume and onPause.
	 */
	public boolean bIsActive = false;

	protected InviteDialog inviteDialog;
	NavigationView navigationView;
	RelativeLayout toolbarContent;

	LinearLayout topPurchaseLayout;
	LinearLayout couponLayout;
	LinearLayout purchaseLayout;
	LinearLayout inviteLayout;
	LinearLayout settingLayout;
	LinearLayout feedbackLayout;
	LinearLayout newsLayout;
	LinearLayout appMoreLayout;

	MaterialRippleLayout purchaseRipple;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.checkSubscription();
		Glide.get(this).clearMemory();

		// The layout has to be set before the init calls below, since each of them looks up views
		// in it.
		setContentView(getLayoutResId());
		initBottomNavigation();
		initViews();
		initExitHandler();
		initBadge();
		ConfigManager.getInstance().fetch();
	}

	private void initBottomNavigation() {
		bottomNavigation = this.findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnNavigationItemSelectedListener(this);

		// Fixed icon and text sizes with every shifting animation off, so all tabs keep the same
		// width and labels.
		bottomNavigation.setIconSize(28, 28);
		bottomNavigation.setTextSize(10);
		bottomNavigation.enableAnimation(false);
		bottomNavigation.enableShiftingMode(false);
		bottomNavigation.enableItemShiftingMode(false);
	}

	private void initBadge() {
		// This activity replaces any earlier listener on the singleton; the reference is cleared
		// again in onBackPressed when leaving is confirmed.
		BadgeController.getInstance().setOnBadgeChangeCallBack((BadgeController.BadgeListener) this);
		showBottomBadge();
	}

	@Override
	public void onBadgeShow() {
		// Posted to the UI thread because the badge is a view change; the My Colorfil screen never
		// shows its own badge.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getCurrentMenuId() != R.id.action_my_colorfil) {
					showBottomBadge();
				}
			}
		});
	}

	@Override
	public void onBadgeRemove() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeBottomBadge();
			}
		});
	}

	private void initExitHandler() {
		exitHandler = new BackPressExitHelper(this);
	}

	private void showBottomBadge() {
		// The stored flag decides visibility, so a badge dismissed once stays hidden on later
		// screens and launches.
		if(AppPreferences.getInstance().getBottomBadge()) {
			BottomNavigationHelper.showBadge(this, bottomNavigation, R.id.action_my_colorfil, " ");
		}
	}

	private void removeBottomBadge() {
		// The flag is cleared as well as the view, so showBottomBadge will not bring the badge
		// back.
		AppPreferences.getInstance().setBottomBadge(false);
		BottomNavigationHelper.removeBadge(bottomNavigation, R.id.action_my_colorfil);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// Done in onStart so that on returning to this screen the bar highlights its own tab
		// again, not the one last tapped.
		selectCurrentMenuItem();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero animations on both pause and resume make tab switches appear instant.
		overridePendingTransition(0, 0);
		bIsActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		bIsActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void sendGAScreen(String page) {
		// Failures, such as a cast error if the application is not App, are only printed so a
		// screen report never crashes the activity.
		try {
			App application = (App) getApplication();
			application.sendScreen(page);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onNavigationItemSelected(@NonNull final MenuItem item) {

		// Returning false for the current tab leaves the selection and screen unchanged.
		if (getCurrentMenuId() == item.getItemId()) {
			return false;
		} else {
			// The switch waits 10 ms, and returning true lets the bar mark the tapped item first;
			// every handled tab then finishes this activity, so only one tab screen stays in the
			// back stack.
			bottomNavigation.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs for any tapped id, even one the switch below does not handle.
					AppPreferences.getInstance().removeDrawingPk();
					switch (item.getItemId()) {
						case R.id.action_inspiration: {
							Intent intent = new Intent(BaseActivity2.this, InspirationActivity.class);
							startActivity(intent);
							finish();
							break;
						}
						case R.id.action_artist: {
							Intent intent = new Intent(BaseActivity2.this, ArtistActivity.class);
							startActivity(intent);
							finish();
							break;
						}
						case R.id.action_library: {
							Intent intent = new Intent(BaseActivity2.this, MainActivity.class);
							intent.putExtra(SHOW_TODAY_FREE, false);
							startActivity(intent);
							finish();
							break;
						}
						case R.id.action_my_colorfil: {
							// Opening My Colorfil dismisses its badge for good.
							removeBottomBadge();

							Intent intent = new Intent(BaseActivity2.this, MyColorfilActivity.class);
							startActivity(intent);
							finish();
							break;
						}
					}
				}
			}, 10);
		}
		return true;
	}

	private void selectCurrentMenuItem() {
		checkMenuItem(getCurrentMenuId());
	}

	/**
	 * The id must be an item of the bottom menu; findItem gives null otherwise and the call to
	 * setChecked would throw.
	 */
	void checkMenuItem(int id) {
		Menu menu = bottomNavigation.getMenu();
		MenuItem menuItem = menu.findItem(id);
		menuItem.setChecked(true);
	}

	public void setActionBarDrawerToggle(Toolbar toolBar) {
		// A null toolbar leaves the drawer without a toggle.
		if (toolBar != null) {

			final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					App application = (App) getApplication();
					application.sendEvent("툴바", "drawer", null, null);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
				}
			};

			// The toggle listens to the drawer so the arrow icon animates with it, and syncState
			// matches the icon to the drawer's current open state.
			drawerLayout.setDrawerListener(drawerToggle);
			drawerToggle.getDrawerArrowDrawable().setColor(App.getContext().getResources().getColor(R.color.toggle));
			drawerToggle.syncState();

		}

	}


	private void initViews() {

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		toolbarContent = (RelativeLayout) findViewById(R.id.rl_toolbar_content);
		updateToolbarVisibility();

		topPurchaseLayout = (LinearLayout) findViewById(R.id.ll_top_purchase);
		// Only some layouts have the top bar; its clicks do nothing for subscribers.
		if(topPurchaseLayout != null)
			topPurchaseLayout.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onOneClick(View v) {
					if (!App.hasSubscription) {
						App application = (App) getApplication();
						application.sendEvent("툴바", "결제버튼", null, null);

						Intent intent = new Intent(BaseActivity2.this, PurchaseActivity.class);
						// Request code 14 is shared with the drawer purchase item.
						startActivityForResult(intent, 14);
					}
				}
			});

		View header = navigationView.getHeaderView(0);

		String buildVersion = "release";
		String prodStandby = "standy";

		// Compares two fixed strings, giving false here.
		boolean showReferral = prodStandby.equalsIgnoreCase(buildVersion);

		couponLayout = (LinearLayout) header.findViewById(R.id.ll_coupon);
		purchaseLayout = (LinearLayout) header.findViewById(R.id.ll_purchase);

		inviteLayout = (LinearLayout) header.findViewById(R.id.ll_invite);

		feedbackLayout = (LinearLayout) header.findViewById(R.id.ll_send_feedback);
		newsLayout = (LinearLayout) header.findViewById(R.id.ll_news);
		appMoreLayout = (LinearLayout) header.findViewById(R.id.ll_app_more);
		settingLayout = (LinearLayout) header.findViewById(R.id.ll_setting);

		purchaseRipple = (MaterialRippleLayout) header.findViewById(R.id.ripple_purchase);
		updatePurchaseRippleVisibility();

		feedbackLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				App application = (App) getApplication();
				application.sendEvent("drawer", "문의사항", "의견보내기", null);

				Intent intent = new Intent(BaseActivity2.this, HelpFeedbackActivity.class);
				startActivity(intent);
			}
		});

		newsLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				// Home page link opened in any app that handles it; the event is sent only after
				// startActivity succeeds.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(App.getContext().getString(R.string.drawer_web)));
					startActivity(intent);
					App application = (App) getApplication();
					application.sendEvent("drawer", "외부링크", "홈페이지", null);
				} catch (android.content.ActivityNotFoundException anfe) {
				}
			}
		});

		settingLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				App application = (App) getApplication();
				application.sendEvent("drawer", "문의사항", "설정", null);

				Intent intent = new Intent(BaseActivity2.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		couponLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				Intent intent = new Intent(BaseActivity2.this, CouponActivity.class);
				// Coupon screen is opened for a result with request code 16.
				startActivityForResult(intent, 16);
			}
		});

		inviteLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				String uid = AppPreferences.getInstance().getUid();
				// A stored uid longer than 5 characters always opens the dialog; a shorter or null
				// uid opens it only when getNoAnonymously is false, e.g. uid "abc" with the flag
				// true does nothing.
				if(uid != null && uid.length() > 5) {
					showInviteDialog();
				} else {
					if(!AppPreferences.getInstance().getNoAnonymously()) {
						showInviteDialog();
					}
				}
			}
		});

		purchaseLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				// Subscribers are not sent to purchase; the tap only refreshes views, hiding the
				// ripple and toolbar content.
				if (App.hasSubscription) {
					updatePurchaseRippleVisibility();
					updateToolbarVisibility();
				} else {
					App application = (App) getApplication();
					application.sendEvent("drawer", "결제배너", null, null);

					Intent intent = new Intent(BaseActivity2.this, PurchaseActivity.class);
					startActivityForResult(intent, 14);
				}
			}
		});

		appMoreLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onOneClick(View v) {
				String url = null;
				// Chooses the developer page by the default locale's display language, one link
				// for Korean and another for every other language.
				if("한국어".equals(Locale.getDefault().getDisplayLanguage())) {
					url = "https://play.google.com/store/apps/developer?id=Example Developer";
				} else {
					url = "https://play.google.com/store/apps/dev?id=0000000000000000000";
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				App application = (App) getApplication();
				application.sendEvent("drawer", "앱 더보기", null, null);
			}
		});

	}

	protected void updateToolbarVisibility() {
		// Subscribers see no toolbar content; the null check covers layouts without it.
		if(toolbarContent != null) {
			if (App.hasSubscription) {
				toolbarContent.setVisibility(View.GONE);
			} else {
				toolbarContent.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showInviteDialog() {
		// A new dialog is built on each call, replacing the previous reference.
		inviteDialog = new InviteDialog(this);
		try {
			inviteDialog.show();
		} catch(WindowManager.BadTokenException e) {

		}
	}

	protected void updatePurchaseRippleVisibility() {
		// Mirrors updateToolbarVisibility for the drawer's purchase item; both read
		// App.hasSubscription each time they are called.
		if (App.hasSubscription) {
			if (purchaseRipple != null) {
				purchaseRipple.setVisibility(View.GONE);
			}
		} else {
			if (purchaseRipple != null) {
				purchaseRipple.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// An open drawer is closed first, so this back press never reaches the exit logic.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// exitHandler is set in onCreate, so normally the helper decides what back does and
			// super is called only if it is missing.
			if (exitHandler != null) {
				// when the exit helper confirms leaving, release badge and ad callbacks
				if (exitHandler.onBackPressed()) {
					BadgeController.getInstance().setOnBadgeChangeCallBack(null);
					RewardedVideoManager.getInstance().setActivity(null);
					RewardedVideoManager.getInstance().setOnAdsListener(null);
					RewardedVideoManager.getInstance().destory();
				}
			} else {
				super.onBackPressed();
			}
		}
	}


}
