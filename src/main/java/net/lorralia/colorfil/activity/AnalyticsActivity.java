/*
 * Activity base that re-checks the subscription when created and reports start and stop to Google
 * Analytics; its pause and resume only call through to the superclass.
 */
package net.lorralia.colorfil.activity;

import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

import net.lorralia.colorfil.App;

public class AnalyticsActivity extends com.google.android.a.a.b {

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
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
