/*
 * Page that hosts a Browser and keeps its URL across backgrounding through RuntimeDataManager.
 * parseRuntimeParam takes url and title from a BrowserEntity and stores the url with
 * setServerTime. onForeground reads it back with getServerTime, loads it and clears the stored
 * value, so it loads once. savePageState stores the browser's current URL the same way for the
 * next onForeground. The title bar holds the browser's left view, the title and a font-size
 * button, and is rebuilt whenever the browser calls refreshTitleBar.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.AppNetOperationManager;
import unnamed.BrowserEntity;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;
import unnamed.PageStateSaver;
import unnamed.RuntimeDataManager;
import unnamed.TitleBarLayouts;
import unnamed.UiManager;

public class LandscapeWebview extends LinearLayout implements ComponentLifecycle, ComponentContainer, PageStateSaver, Browser.RefreshTitleBarListener {
    private Browser browser;
    private String url;
    private String title;

    public LandscapeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandscapeWebview(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        browser = (Browser) findViewById(R.id.browser);
        if (browser != null) {
            browser.setRefreshTitleBarListener(this);
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {
        if (arg == null){
            return;
        }
        if (arg.getValueType() == 19) {
            // The session cookie is refreshed before the new URL is taken.
            AppNetOperationManager.getInstance().refreshSessionCookie();
            Object obj = arg.getValue();
            if (obj instanceof BrowserEntity) {
                BrowserEntity browserEntity = (BrowserEntity) obj;
                String newUrl = null;
                String newTitle = null;
                if (browserEntity != null) {
                    newUrl = browserEntity.getUrl();
                    newTitle = browserEntity.getTitle();
                    // An empty url or title in the entity keeps the previous value.
                    if (!TextUtils.isEmpty(newUrl)) {
                        url = newUrl;
                    }
                    if (!TextUtils.isEmpty(newTitle)) {
                        title = newTitle;
                    }
                }
            }
        }
        // Runs for any argument type, so the last known url is stored even when no new entity
        // arrived.
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if (manager != null) {
            if (!TextUtils.isEmpty(url)) {
                manager.setServerTime(url);
            }
        }
    }

    @Override
    public void onBackground() {
        // Drops the back-on-top listener set in onForeground while the page is hidden.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
    }


    @Override
    public void onForeground() {
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if (manager != null) {
            String newStr = manager.getServerTime();
            if (!TextUtils.isEmpty(newStr)) {
                browser.loadCustomerUrl(newStr);
                // Clearing it stops the same URL from reloading on the next foreground unless
                // savePageState stores one again.
                manager.setServerTime(null);
            }
        }
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            // While in front, back presses on top go to the browser.
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }
    }

    @Override
    public void onRemove() {
        // After onRemove browser is null; savePageState and buildTitleBarStruct check for that.
        if(browser != null){
            browser.removeRefreshTitleBarListener();
            browser.destroy();
            browser = null;
        }
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void savePageState() {
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if (manager != null && browser != null) {
            manager.setServerTime(browser.getUrl());
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return buildTitleBarStruct();
    }


    @Override
    public void refreshTitleBar() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getTitleBar() != null) {
            // Rebuilds the whole struct, so a changed left view or title shows up.
            uiManager.getTitleBar().setTitleBarStruct(buildTitleBarStruct(), title);
        }
    }

    /**
     * 组建标题栏
     */
    private PageHeaderConfig buildTitleBarStruct() {
        PageHeaderConfig struct = new PageHeaderConfig();
        if (browser != null) {// 左侧的标题栏按钮
            View left = browser.getTitleBarLeft();
            if (left != null) {
                struct.setLeftView(left);
            }
        }
        // The title stays on one line with an end ellipsis; it is null until a BrowserEntity
        // supplies one.
        TextView centerText = (TextView) TitleBarLayouts.createMiddleTitle(getContext(), title);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setSingleLine(true);

        struct.setCenterView(centerText);

        View textSize = TitleBarLayouts.createThemedImageView(getContext(), R.drawable.textsize_setting_img);
        textSize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MiddlewareProxy.showFontSettingDialog(getContext());
            }
        });
        struct.setRightView(textSize);
        return struct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
