/*
 * Signs in with the first provider and finishes in onCreate, where FirebaseUI shows a sign-in
 * flow.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

/** Stand-in for FirebaseUI's sign-in screen: signs the local user in with the first provider and returns. */
public class KickoffActivity extends Activity {
    static final String EXTRA_PROVIDERS = "providers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        if (providers == null || providers.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            FirebaseAuth.getInstance().signIn(providers.get(0));
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, providers.get(0)));
        }
        finish();
    }
}
