/*
 * Shows a themed page holding an embedded Browser with its own back button. onCreate paints the
 * window and title bar from the theme, wires the back button and the browser's back-stack listener
 * to this activity, and loads the browser's custom URL. The back button steps back through the
 * browser's history. The activity finishes instead when the browser is gone or is showing the
 * request-error page, and it also finishes when the browser reports that its back stack has
 * emptied. onDestroy releases theme resources and tears the browser down.
 */
package com.evtanix.plat.android;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ResourceUrlManager;

/**
 * VIP新闻页面
 */
public class ThsVipNewsActivity extends TranStatusParentActivity implements
        View.OnClickListener, Browser.onBackStackClearListener {

    private View titleZone;
    private ImageView backButton;
    private TextView focusView;
    private Browser browser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int color = ThemeManager.getColor(this, R.color.global_bg);
        // Window background is set before the layout is inflated, so the theme colour shows behind
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(color));

        setContentView(R.layout.page_vip_news);

        // 初始化标题条
        this.titleZone = this.findViewById(R.id.titlezone);
        this.titleZone.setBackgroundResource(ThemeManager.getDrawableRes(this,
                R.drawable.titlebar_vip_bg_img));

        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.backButton.setImageBitmap(ThemeManager.getBitmap(this, 0,
                R.drawable.titlebar_back_normal_img));
        this.focusView = (TextView) this.findViewById(R.id.focus);

        // 初始化浏览器内容
        this.browser = (Browser) findViewById(R.id.contentBrowser);
        this.browser.setBackStackClearListener(this);
        // Loads the URL the browser itself supplies; nothing is passed in from the intent here.
        this.browser.loadCustomerUrl(this.browser.getCustomerUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.focusView.setFocusable(true);
        this.focusView.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same 0 that was passed to ThemeManager.getBitmap for the back button image.
        ThemeManager.recycleResource(0);

        if (this.browser != null) {
            // Detaches this activity from the browser before destroying it. The field is then
            // nulled, so a later goBackOrFinish call finishes directly.
            this.browser.setBackStackClearListener(null);
            this.browser.destroy();
            this.browser = null;
        }
    }

    private void goBackOrFinish() {
        if (this.browser == null) {
            this.finish();
        } else {
            String url = ResourceUrlManager.getStringByIdStatic(R.string.webview_requesterror_url);
            // The error URL comes first in equals, so a null current URL simply compares unequal
            // and leads to goBack.
            if (url.equals(this.browser.getUrl())) {
                this.finish();
            } else {
                this.browser.goBack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        this.goBackOrFinish();
    }

    @Override
    public void onBackStackClear() {
        this.finish();
    }

}
