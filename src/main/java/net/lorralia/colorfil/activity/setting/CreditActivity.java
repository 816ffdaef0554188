/*
 * Shows a static credits screen; the close button and the back key both finish the activity.
 */
package net.lorralia.colorfil.activity.setting;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;

public class CreditActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        ButterKnife.bind(this);

    }


    @OnClick(R.id.btn_close)
    void close(){
        finish();

    }

    @Override
    public void onBackPressed() {
        // Back press goes through close, so both exits behave the same.
        close();
    }
}
