/*
 * A Robolectric test that first checks the state the application leaves after starting: it is an
 * App, App.getContext returns it, a default Realm opens, hasSubscription is false and the Facebook
 * SDK is initialised. It then builds SplashActivity through its full setup and checks that the
 * logo and progress bar are visible.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;

import io.realm.Realm;

import net.lorralia.colorfil.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndSplashShowsLogoAndProgress() {
        // App.onCreate ran with the stand-ins: Realm is configured and billing answered unpaid.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());
        // Opening the default Realm only works once Realm has been initialised, and the instance
        // opened here is closed straight away.
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(realm);
        realm.close();
        assertFalse(App.hasSubscription);
        assertTrue(FacebookSdk.isInitialized());

        // setup takes the activity through create, start and resume, so the views exist and have
        // been laid out.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = activity.findViewById(R.id.logo);
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // A non-null drawable shows that the logo image was actually loaded, not just that the
        // view is visible.
        assertNotNull(logo.getDrawable());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
    }
}
