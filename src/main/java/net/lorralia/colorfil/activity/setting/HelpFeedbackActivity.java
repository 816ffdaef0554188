/*
 * Hosts the help and feedback settings page. The activity reports the screen, adds a toolbar, then
 * fills the content area with a PreferenceFragment. The fragment loads pref_help_feedback and
 * wires three entries: one opens HelpActivity, one starts an email chooser with device details in
 * the body, and one shows the app version as its summary. Both click handlers log an analytics
 * event before they act.
 */
package net.lorralia.colorfil.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseSettingActivity;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.LocaleUtil;

public class HelpFeedbackActivity extends BaseSettingActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        sendGAScreen("HelpFeedbackActivity");
        setupToolbar();

        // Replacing android.R.id.content fills the window's content area with the preference list.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new HelpFeedbackFragment())
                .commit();
    }

    private void setupToolbar(){
        ViewGroup mActionBarRoot = (ViewGroup) findViewById(R.id.action_bar_root);
        // The toolbar is added only when action_bar_root exists, at index 0, with a back icon that
        // finishes the activity.
        if (mActionBarRoot != null) {
            LayoutInflater mInflater = getLayoutInflater();
            View toolbarView = mInflater
                    .inflate(R.layout.app_bar_layout, mActionBarRoot, false);

            mActionBarRoot.addView(toolbarView, 0);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            setTitle(App.getContext().getString(R.string.activity_settings_title_support));
            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    public static class HelpFeedbackFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each setup step below looks up its key among these preferences, so the keys must
            // exist in this XML; a missing key gives a null preference and a crash on the next
            // call.
            addPreferencesFromResource(R.xml.pref_help_feedback);

            setupSubscribeListener();
            setupFeedbackListener();
            setupVersionSummary();
        }

        private void setupSubscribeListener(){
            Preference preference = findPreference(getString(R.string.pref_key_subscribe));
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached; the tap is then
                    // consumed without opening anything.
                    if (activity != null) {
                        App application = (App) activity.getApplication();
                        application.sendEvent("drawer", "문의사항", "도움말", null);

                        startActivity(new Intent(activity, HelpActivity.class));

                    }
                    // Returning true marks the tap as handled.
                    return true;
                }
            });
        }

        private void setupFeedbackListener() {
            Preference preference = findPreference(getString(R.string.pref_key_send_feedback));
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        App application = (App) activity.getApplication();
                        application.sendEvent("drawer", "문의사항", "의견보내기", null);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the handlers to apps that accept email.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"help@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Android App Feedback");
                        // Prefills the body with the device summary from buildDeviceInfo.
                        intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());

                        // createChooser shows the app picker every time instead of going straight
                        // to a default handler.
                        startActivity(Intent.createChooser(intent, "Send mail"));


                    }
                    return true;
                }
            });
        }

        /**
         * Produces "App: colorfil", then "AppVersion: " with the version name, then "Device Info:
         * " followed by model, brand, OS release, density dpi, display width and display height,
         * separated by spaces. The two trailing newlines start the user's own text after a blank
         * line.
         */
        private String buildDeviceInfo() {
            StringBuilder body = new StringBuilder();
            body.append("App: colorfil").append("\n");
            body.append("AppVersion: ").append(LocaleUtil.getVersionName()).append("\n");
            body.append("Device Info: ").append(Build.MODEL).append(" ");
            body.append(Build.BRAND).append(" ");
            body.append(Build.VERSION.RELEASE).append(" ");
            body.append(DisplayUtils.getDensityDpi()).append(" ");
            body.append(DisplayUtils.getDisplayWidth()).append(" ");
            body.append(DisplayUtils.getDisplayHeight()).append("\n\n");
            return body.toString();
        }


        private void setupVersionSummary() {
            Preference preference = findPreference(getString(R.string.pref_key_version));
            // Shows the same version name that buildDeviceInfo puts into feedback mail.
            preference.setSummary(LocaleUtil.getVersionName());
        }

    }
}
