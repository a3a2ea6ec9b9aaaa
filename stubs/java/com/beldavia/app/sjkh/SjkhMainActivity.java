/* Stand-in for the account-opening SDK's web activity (com.beldavia.app.sjkh, not served). */
package com.beldavia.app.sjkh;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the account-opening web page named by the "beldaviaUrl" extra in one WebView. The
 * subclass reaches the WebView as field "j" and the page address as field "b" by reflection; A is
 * this activity while it lives.
 */
public class SjkhMainActivity extends AppCompatActivity {

    protected Activity A;
    private WebView j;
    private String b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A = this;
        b = getIntent() == null ? null : getIntent().getStringExtra("beldaviaUrl");
        j = new WebView(this);
        initWebView(j);
        setContentView(j);
        if (b != null) {
            j.loadUrl(b);
        }
    }

    public void initWebView(WebView webView) {
        j = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }
}
