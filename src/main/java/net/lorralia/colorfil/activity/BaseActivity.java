/*
 * Shared activity base that runs App.checkSubscription on each creation, reports every start and
 * stop to Google Analytics, keeps a public foreground flag and sends screen names through App.
 */
package net.lorralia.colorfil.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import net.lorralia.colorfil.App;

public class BaseActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause, and false before the first resume.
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
        // If the cast of getApplication to App or sendScreen throws an Exception, it is printed
        // and not rethrown, so a failed report does not reach the caller.
        try {
            ((App) getApplication()).sendScreen(screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
