/*
 * Gives a preference screen built on DelegatePreferenceActivity the same hooks as the plain
 * activity base: a subscription check on create, Google Analytics start and stop reports, a
 * foreground flag and screen reporting through App.
 */
package net.lorralia.colorfil.activity;

import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.activity.setting.DelegatePreferenceActivity;

public class BaseSettingActivity extends DelegatePreferenceActivity {

	/**
	 * Set true in onResume and false in onPause, so it is true only while the screen is in the
	 * foreground.
	 */
	public boolean bIsActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.checkSubscription();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		bIsActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		bIsActive = true;
	}
	
	public void sendGAScreen(String screenName) {
		// Exceptions from the App cast or sendScreen are printed, not rethrown.
		try {
			((App) getApplication()).sendScreen(screenName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
