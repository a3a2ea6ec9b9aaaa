/*
 * Shows a web page in a Browser view with a back button that closes the activity. With no "param"
 * extra it loads one configured URL with GET; otherwise it POSTs the param bytes to a second
 * configured URL. Both URLs come from ResourceUrlManager by string resource id.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.common.library.SuperImageView;
import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;

import unnamed.IntentUtils;
import unnamed.ResourceUrlManager;

public class BeldaviaActivity extends Activity {
    private Browser webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldavia_login_activity);
        webView = findViewById(R.id.beldavia_activity_webView);
        SuperImageView backBtn = findViewById(R.id.beldavia_activity_iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An empty or absent "param" extra selects the plain load path.
        String param = IntentUtils.getStringExtra(getIntent(), "param");
        loadUrlWithParam(param);
        // Zoom, built-in zoom controls and the wide viewport are enabled after the load call has
        // already been issued.
        initWebSettings();
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key finishes the activity at once instead of going back through the page
        // history.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void loadUrlWithParam(String param) {
        if (TextUtils.isEmpty(param)) {
            String url = ResourceUrlManager.getInstance().getStringById(R.string.trade_setting_bao_zheng_jin);
            webView.loadUrl(url);
        } else {
            String url = ResourceUrlManager.getInstance().getStringById(R.string.trade_setting_bao_zheng_jin_mianmi);
            // getBytes uses the platform default charset, UTF-8 on Android. postUrl sends the body
            // unchanged, so param must already be in form-encoded form.
            webView.postUrl(url, param.getBytes());
        }
    }
}
