package net.lorralia.colorfil;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as the tests' host runs it: Robolectric starts this class (found by its name, Test + App)
 * in place of App. The host is a device without Google Play services, so binding their
 * advertising-id service fails at once, as it does on such a device. Left to itself, Robolectric
 * accepts that bind and never connects it, and the Facebook SDK's install report, started in
 * App.onCreate, waits on it for ever, holding one of AsyncTask's pool threads per test until the
 * pool is used up and the app's own AsyncTasks no longer run.
 * Each test is a new start of the app with new folders, as a new process would be, so FileProvider's
 * static roots, kept from the first app that shared a file, are emptied too.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
