/*
 * Displays the help screen. It reports the screen to analytics, binds the title and content text
 * views, and adds a toolbar with a white title and a back icon that finishes the activity.
 */
package net.lorralia.colorfil.activity.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView mTVtitle;
    @BindView(R.id.tv_content)
    TextView mTVcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Any analytics failure, including a cast error when the application is not an App, is
        // only logged, and the screen still opens.
        try {
            App application = (App) getApplication();
            application.sendScreen("HelpActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this);

        setupToolbar();
    }

    private void setupToolbar() {
        ViewGroup mActionBarRoot = (ViewGroup) findViewById(R.id.action_bar_root);
        // The toolbar is added only when the layout has action_bar_root, and it goes in at index 0
        // so it sits above the other children.
        if (mActionBarRoot != null) {
            LayoutInflater mInflater = getLayoutInflater();
            View toolbarView = mInflater
                    .inflate(R.layout.app_bar_layout, mActionBarRoot, false);

            mActionBarRoot.addView(toolbarView, 0);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // setTitle runs after setSupportActionBar, so the title lands on the new toolbar.
            setTitle(App.getContext().getString(R.string.activity_settings_help));
            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Without action_bar_root there may be no support action bar, hence the null check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

}
