/*
 * Shows a web page in a WebView inside an activity. The page is either a URL taken from the
 * launching intent or, when an image path is also passed, that URL POSTed with the image as a
 * Base64 form field plus locale values. onCreate binds the views, configures the WebView, then
 * loads the page. The chrome client answers the page's file-upload requests with a system image
 * picker under request code 1 and keeps the page's callback in a field until onActivityResult
 * hands the chosen Uri back. Back steps through WebView history before leaving, and pause and
 * resume stop and restart WebView timers.
 */
package net.lorralia.colorfil.util.InAppBrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.file.FileUtils;
import net.lorralia.colorfil.util.bitmap.BitmapUtil;

public class InAppBrowser extends BaseActivity {
    /**
     * Intent extra keys: URL names the extra holding the address to open, FILE an image path whose
     * presence switches loading to a POST, and TYPE an int read in onCreate.
     */
    public final static String URL = "youtubeId";
    public final static String TYPE = "type";
    public final static String FILE = "file";

    /**
     * Values meant for the TYPE extra.
     */
    public final static int TYPE_NOTICE = 1;
    public final static int TYPE_TERMS = 2;
    public final static int TYPE_POLICY = 3;
    public final static int TYPE_CARD = 4;
    public final static int TYPE_FACEBOOK = 5;
    public final static int TYPE_ANALYSIS = 6;

    WebView webView;
    ProgressBar progressBar;

    /**
     * Pending upload callbacks from the page: fileCallback is filled by the single-Uri
     * openFileChooser path and filePathCallback by onShowFileChooser; each is set to null once it
     * has been answered.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Fallback source for getUriFromIntent when the result intent carries no data string.
     */
    private String dataUri;

    /**
     * From Lollipop on, the data string is parsed as is; below that, the content Uri is resolved
     * to a filesystem path, so "/storage/a.jpg" becomes "file:/storage/a.jpg". It returns null
     * when there is no data and dataUri is unset.
     */
    private Uri getUriFromIntent(Intent intent) {
        Uri uri;
        if (null != intent && !TextUtils.isEmpty(intent.getDataString())) {
            String data = intent.getDataString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uri = Uri.parse(data);
            } else {
                String realPath = FileUtils.getRealPath(this, intent.getData());
                uri = Uri.parse("file:" + realPath);
            }
        } else {
            if (dataUri != null) {
                uri = Uri.parse(dataUri);
            } else {
                uri = null;
            }
        }

        return uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1, the code used by the picker launches below, is handled; other codes
        // reach only the super call above.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) { // intent 성공
                    // The Lollipop chooser callback takes an array, so the single picked Uri is
                    // wrapped in a one-element array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (this.filePathCallback != null) {
                            Uri[] uris = new Uri[1];
                            uris[0] = getUriFromIntent(intent);
                            this.filePathCallback.onReceiveValue(uris);
                            this.filePathCallback = null;
                        } else {
                            super.onActivityResult(requestCode, resultCode, intent);
                        }
                    } else {
                        if (this.fileCallback != null) {
                            Uri uri = getUriFromIntent(intent);
                            Log.d(getClass().getName(), "openFileChooser : " + uri);
                            this.fileCallback.onReceiveValue(uri);
                            this.fileCallback = null;
                        } else {
                            super.onActivityResult(requestCode, resultCode, intent);
                        }
                    }
                } else {
                    // When the pick is cancelled, any pending callback is answered with null so
                    // the page's upload request is still completed, and both fields are cleared.
                    if (this.filePathCallback != null) this.filePathCallback.onReceiveValue(null);
                    if (this.fileCallback != null) this.fileCallback.onReceiveValue(null);
                    this.filePathCallback = null;
                    this.fileCallback = null;
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, because window features can't be
        // requested once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_in_app_browser);
        initReserved();
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        String file = intent.getStringExtra(FILE);

        // Falls back to -1 when the launching intent has no TYPE extra.
        final int type = intent.getIntExtra(TYPE, -1);
        // bindViews must run before configureWebView, which dereferences webView and progressBar.
        bindViews();

        configureWebView();
        if (file != null) {
            // The form body is key=value pairs joined by '&', e.g.
            // "colorfil_imgdata=<base64>&colorfil_lang=en&colorfil_country=US". Every value is
            // URL-encoded.
            String fileData = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(file));
            try {
                String encodeUrl = "colorfil_imgdata=" + URLEncoder.encode(fileData, "UTF-8") + "&colorfil_lang=" + URLEncoder.encode(LocaleUtil.getLanguage(), "UTF-8") +
                        "&colorfil_country=" + URLEncoder.encode(LocaleUtil.getCountry(), "UTF-8");
                Log.e("test", "getLanguage " + URLEncoder.encode(LocaleUtil.getLanguage(), "UTF-8") + " " + URLEncoder.encode(LocaleUtil.getCountry(), "UTF-8"));
                // postUrl sends these bytes as the form-encoded POST body; every value is already
                // URL-encoded, so the string is ASCII and the default charset of getBytes does not
                // alter it.
                webView.postUrl(url, encodeUrl.getBytes());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Without a file the URL is loaded with a plain GET.
            webView.loadUrl(url);
        }
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 자바스크립트 설정
        // Wide viewport together with overview mode zooms the page out to fit its full width on
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 스크롤바 만들기
        webView.setScrollbarFadingEnabled(true);
        // API 19 and above draw the WebView on a hardware layer; older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is visible only between page start and page finish;
                // onProgressChanged fills it in between.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            // The other two openFileChooser overloads end here. It stores the single-Uri callback
            // and opens an image picker under request code 1, which onActivityResult answers.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("Test", "openFileChooser 2222");
                openFileChooser(uploadMsg, acceptType, "");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("Test", "4.1+");
                openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier request is answered with null before
                // being replaced. Returning true tells the WebView that the result will be
                // delivered later through valueCallback.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                return true;
            }
        });
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.in_web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void initReserved() {
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page in WebView history while there is one, and only leaves
        // the activity when there isn't.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers is process-wide: it stops JavaScript timers and layout for all WebViews
        // until resumeTimers runs in onResume.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
    }
}
