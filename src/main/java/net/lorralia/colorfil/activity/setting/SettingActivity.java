/*
 * The settings screen sets up a toolbar whose back icon closes it, then sets each switch from its
 * stored preference. After that, each toggle method works from the switch's current state: it
 * writes the opposite value to preferences and then moves the switch to match, so the stored flag
 * and the switch stay in step.
 */
package net.lorralia.colorfil.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.view.OnOffButton;

/**
 * Settings opened from the drawer: the local notification switch (read by
 * LocalPushBroadcastReceiver) and the stylus pen switch (read by MozibiManager). Each row's tap
 * flips its stored flag and its switch.
 */
public class SettingActivity extends BaseActivity {

    OnOffButton toggleNotification;
    OnOffButton toggleJuniPen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        sendGAScreen("SettingActivity");

        setupActionBar();

        // The switches read the stored flags only here, at creation; a change made elsewhere while
        // this screen is open is not picked up.
        toggleNotification.setOn(AppPreferences.getInstance().getNotificationEnable());
        toggleJuniPen.setOn(AppPreferences.getInstance().getMozbiEnable());
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(App.getContext().getString(R.string.activity_settings_title));
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
        // The navigation icon acts as back: its click only finishes this activity.
        toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void toggleNotification() {
        // The new value comes from the switch as shown, not from the stored flag. For example, a
        // switch that is on gives enable false, so false is stored and the switch turns off.
        boolean enable = !toggleNotification.isOn();
        AppPreferences.getInstance().setNotificationEnable(enable);
        toggleNotification.setOn(enable);
    }

    void toggleJuniPen() {
        // This follows the same order as the notification toggle: the preference is written first,
        // then the switch is updated.
        boolean enable = !toggleJuniPen.isOn();
        AppPreferences.getInstance().setMozbiEnable(enable);
        toggleJuniPen.setOn(enable);
    }
}
