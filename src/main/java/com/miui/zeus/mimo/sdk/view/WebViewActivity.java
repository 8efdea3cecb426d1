package com.miui.zeus.mimo.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows an ad's landing page: a WebView that loads the "url" extra. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // A missing "url" extra leaves the WebView blank. Other extras, such as "passBack", are
        // not read here.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
