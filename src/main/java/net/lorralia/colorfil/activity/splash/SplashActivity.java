package net.lorralia.colorfil.activity.splash;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;

/**
 * Launch screen. It fades in the logo and shows the content sync progress in an inline progress
 * bar.
 */
public class SplashActivity extends BaseActivity {

    public static int downloadCount;
    public static int downloadCountAll;

    @BindView(R.id.logo)
    ImageView ivLogo;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sendGAScreen("SplashActivity");
        ButterKnife.bind(this);

        YoYo.with(Techniques.FadeIn).duration(2000).playOn(ivLogo);

        App.setLocalPush();//최초 시작시에 로컬 푸시 설정
        App.setLocalPushForCheckNewImage();//최초 시작시에 로컬 푸시 설정
        // cancelAll clears every notification this app has shown, so none remain once the app is
        // open.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs on every resume; any exception is only logged.
            App.checkGooglePlayService(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
