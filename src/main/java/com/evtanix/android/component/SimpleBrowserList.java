/*
 * Hosts a Browser view inside a page. parseRuntimeParam loads either an account URL, with the user
 * name appended, or a plain URL, depending on the action id. While the page is in the foreground,
 * the browser is registered as the title bar's back-action listener, and it is removed again on
 * background. The title bar shows two right-hand images: one shares the current URL and the other
 * opens the font-size dialog. The browser is bound in onPageFinishInflate and destroyed in
 * onRemove, so every other method that uses it must run between those two calls.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.ActionArgs;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;
import unnamed.ShareBehaviorKeys;
import unnamed.TitleBarLayouts;
import unnamed.UserInfoManager2;

public class SimpleBrowserList extends LinearLayout implements
        ComponentLifecycle, ComponentContainer {

    /**
     * Bound in onPageFinishInflate and set to null in onRemove.
     */
    private Browser browser;

    public SimpleBrowserList(Context context) {
        super(context);
    }

    public SimpleBrowserList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBackground() {
        // The UI manager and its title bar are checked for null on every call, because
        // either may be absent.
        if(null != MiddlewareProxy.getUiManager() && null != MiddlewareProxy.getUiManager().getTitleBar()){
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
    }

    @Override
    public void onForeground() {
        if(null != MiddlewareProxy.getUiManager() && null != MiddlewareProxy.getUiManager().getTitleBar()){
            // Registering the browser lets a back press on the title bar go to the browser first,
            // for example to step back through its history.
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }
    }

    @Override
    public void onPageFinishInflate() {
        // The parent's onFinishInflate is called from the page-level inflate hook before the
        // browser is looked up.
        super.onFinishInflate();
        browser = (Browser) findViewById(R.id.browserlist);
    }

    private void loadAccountUrl(String url) {
        browser.loadCustomerUrl(url);
    }

    @Override
    public void onRemove() {
        // The browser is destroyed before the reference is dropped, which releases its resources.
        // Any later call that uses browser would find null.
        browser.destroy();
        browser = null;
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        if(args == null){
            return;
        }
        // Action 35 treats the payload as a URL. If it ends in "account=" and a user name is
        // known, the trimmed name is URL-encoded in UTF-8 and appended. For example, " a b "
        // becomes "...account=a+b".
        if (args.getActionId() == 35) {
            try {
                String url = (String) args.getPayload();
                UserInfoManager2 um2 = MiddlewareProxy.getUserInfo();
                if (url.endsWith("account=") && um2 != null
                        && um2.getUserName() != null) {
                    url += URLEncoder
                            .encode(um2.getUserName().trim(), "UTF-8");
                }
                loadAccountUrl(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (args.getActionId() == 19) {
            // 加载url字符串
            String strContent = (String) args.getPayload();
            // Action 19 loads the payload string as given. Any other action id is ignored.
            browser.safeLoadUrl(strContent);
        }
    }

    /**
     * url以account=结尾时，追加当前用户名后再加载
     * 
     * @param url
     */
    public void loadZNX(String url) {
        // Applies the same account= rule as action 35 in parseRuntimeParam: the user name is
        // appended only when one is available.
        try {
            UserInfoManager2 um2 = MiddlewareProxy.getUserInfo();
            if (url.endsWith("account=") && um2 != null
                    && um2.getUserName() != null) {
                url += URLEncoder
                        .encode(um2.getUserName().trim(), "UTF-8");
            }
            loadAccountUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void loadURL(String url) {
        browser.safeLoadUrl(url);
    }

    public void loadStrContent(String html) {
        // Loads the HTML string directly, declared as UTF-8 text/html, instead of fetching a URL.
        browser.safeLoadData(html, "text/html; charset=UTF-8", "UTF-8");
    }

    public String getUrl() {
        return browser.getUrl();
    }

    private void share() {
        
        // The behaviour key is recorded before the share call is made.
        MiddlewareProxy.saveBehaviorStr("share_zx");
         // The share uses the share-mode constant for the WeChat channel, a title formatted with
         // the app name, and the browser's current URL, so the link is whatever page the user has
         // navigated to.
         MiddlewareProxy.handleClientShare(this.getContext(),
         ShareBehaviorKeys.SHARE_MODE_WEIXIN, this
                 .getResources().getString(R.string.hexin_share_title, HexinApplication.APP_NAME),
                 null, null, this.getUrl(), null, "zx");
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig con = new PageHeaderConfig();
        con.setRightView(TitleBarLayouts
                .createRightImages(getContext(), R.drawable.weixin_share,
                        R.drawable.textsize_setting_img,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The listener dispatches on the view id: right1 shares, right2
                                // opens the font dialog, and any other id does nothing.
                                if (v.getId() == R.id.title_bar_right1) {
                                    share();
                                } else if (v.getId() == R.id.title_bar_right2) {
                                    MiddlewareProxy
                                            .showFontSettingDialog(getContext());
                                }
                            }
                        }));
        return con;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Returns false for every item, so no menu item is handled here.
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        // Returns false, so no bottom bar is requested.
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

    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onActivity() {
    }
}
