/*
 * Displays the privacy policy: the layout's WebView is handed the address held in the privacy_url
 * string resource, and the screen does nothing else.
 */
package com.norvozo.callerscreendialer.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.norvozo.callerscreendialer.R;

/**
 * The privacy policy page, opened from the exit screen's privacy link.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must follow setContentView, or the lookup finds no view.
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getString(R.string.privacy_url));
    }
}
