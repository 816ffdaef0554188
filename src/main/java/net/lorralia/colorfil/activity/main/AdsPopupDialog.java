/*
 * Shows a borderless, transparent-backed popup holding one advertisement image from AdsManager's
 * current popup record, plus a close button. The record is fetched once in the constructor and
 * then reused by onCreate, the image loader and the click handlers, so later changes in AdsManager
 * do not reach an open dialog. Tapping the image hands the record's link to the registered
 * AdsPopupListener. Starting the image load also stamps the current time into AppPreferences.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class AdsPopupDialog extends Dialog {


    /**
     * Receives the popup's link when the image is tapped; the dialog itself does not open it.
     */
    public interface AdsPopupListener {
        void goLink(String link);
    }

    AdsPopupListener listener;
    public void setOnAdsPopupListener(AdsPopupListener listener) {
        this.listener = listener;
    }

    private LinearLayout layout;
    private ImageView closeButton;
    private ImageView contentImage;

    private Activity activity;
    private StoreItem popupInfo;

    /**
     * 생성자
     */
    public AdsPopupDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Read here, before onCreate, so every later step works on the same record.
        this.popupInfo = AdsManager.getInstance().getPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (popupInfo == null) {
            dismiss();
        }

        // Window features must be requested before setContentView or Android throws;
        // ColorDrawable(0) is fully transparent, so only the layout's own shapes show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_ads_popup);
        setCanceledOnTouchOutside(false);

        bindViews();
        setClickListeners();

        loadAdImage();
    }

    /**
     * 뷰 바인딩.
     */
    private void bindViews() {
        layout = (LinearLayout) findViewById(R.id.layout);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        contentImage = (ImageView) findViewById(R.id.iv_content);
    }

    /**
     * 클릭 리스너 설정.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        contentImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                // Forwards only when a listener is registered and the link is longer than four
                // characters; a link of four characters or fewer is dropped without any feedback.
                if(listener != null && popupInfo.link != null && popupInfo.link.length() > 4) {
                    listener.goLink(popupInfo.link);
                }
            }
        });
    }

    /**
     * 광고 이미지 로드.
     */
    private void loadAdImage() {
        if (this.popupInfo != null) {
            // The URL is IMAGE_URL + "ads/" + image name + ".image"; an image name "p1" gives
            // IMAGE_URL + "ads/p1.image".
            String url = AppConfig.IMAGE_URL + "ads/" + popupInfo.image + ".image";
            GlideUtils.with(activity).load(url)
                    .error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(contentImage);
            // Glide loads asynchronously, so the close button appears and the show time is stored
            // before the image has finished loading or has failed.
            closeButton.setVisibility(View.VISIBLE);

            // Stores the time in milliseconds at which the popup was presented.
            AppPreferences.getInstance().setShowPopup(System.currentTimeMillis());
        } else {
            dismiss();
        }
    }

}
