package net.lorralia.colorfil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests' host runs it: Robolectric starts this class (found by its name, Test + App)
 * in place of App. The host is a device without Google Play services, so binding their
 * advertising-id service fails at once, as it does on such a device. Left to itself, Robolectric
 * accepts that bind and never connects it, and the Facebook SDK's install report, started in
 * App.onCreate, waits on it for ever, holding one of AsyncTask's pool threads per test until the
 * pool is used up and the app's own AsyncTasks no longer run.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
