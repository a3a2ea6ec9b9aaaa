/*
 * Shows a titled web page: onCreate reads the title and URL from the launching Intent, then
 * initViews sets the title, makes the back button finish the activity, enables JavaScript, extends
 * the user agent and loads the URL.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

public class CommonProtocolActivity extends Activity {

    private String title;
    private String url;
    private Browser webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_protocol);
        Intent intent = getIntent();
        // A missing extra becomes an empty string; an empty URL later skips loading entirely.
        title = intent.hasExtra("title") ? intent.getStringExtra("title") : "";
        url = intent.hasExtra("url") ? intent.getStringExtra("url") : "";
        initViews();
    }

    private final void initViews() {
        ((TextView) findViewById(R.id.top_textview_title)).setText(title);
        ((ImageView) findViewById(R.id.top_left_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        webView = (Browser) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String oldUA = webSettings.getUserAgentString();
        // The app's suffix follows the stock user agent after one space, so the original string
        // stays as the prefix.
        String newUA = oldUA + " " + HexinUtils.getHexinUA(this);
        webSettings.setUserAgentString(newUA);
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is only set in initViews, hence the null check before releasing it.
        if (webView != null) webView.destroy();
    }

}
