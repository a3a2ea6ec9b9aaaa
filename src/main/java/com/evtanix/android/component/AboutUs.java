/*
 * Builds the About page. On inflation it binds its child rows, routes their clicks to itself,
 * shows a version string and hides the update-check row when the function config disables it. Each
 * click first logs a tracking flag, then opens an app page by id, starts an update check, or opens
 * a protocol web page whose URL carries the channel id. The update and web cases need a network
 * connection; without one a toast is shown instead. The lifecycle hooks do nothing, and the title
 * bar centres a title that includes the app name.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.NetworkUtils;
import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.TitleBarLayouts;
import unnamed.AutoUpdateManager;
import unnamed.ResourceUrlManager;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;
import unnamed.FunctionPropertiesLoader;
import unnamed.RuntimeDataManager;
import unnamed.StockAction;
import unnamed.PendingAction;

public class AboutUs extends LinearLayout implements ComponentContainer, View.OnClickListener{
    View introductionLayout, customServiceLayout, checkVersionLayout,privacyPolicyLayout,userPolicyLayout,directPromotionLayout;
    TextView versionName, clauseText;
    View bottomLayout;
    ImageView backgroundImage;

    public AboutUs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order matters: the later steps use the view fields that bindViews fills.
        bindViews();
        setClickListeners();
        setVersionText();
        hideCheckUpdateIfDisabled();
    }

    private void bindViews() {
        versionName = (TextView) findViewById(R.id.versionName);
        introductionLayout = findViewById(R.id.layout_introduction);
        customServiceLayout = findViewById(R.id.layout_custom_service);
        checkVersionLayout = findViewById(R.id.check_version);
        clauseText = (TextView) findViewById(R.id.layout_clause);
        privacyPolicyLayout = findViewById(R.id.rlPrivacyPolicy);
        userPolicyLayout = findViewById(R.id.rlUserPolicy);
        directPromotionLayout = findViewById(R.id.direct_promotion);
        bottomLayout = findViewById(R.id.bottom_layout);
        backgroundImage = (ImageView) findViewById(R.id.aboutus_bg);
    }

    private void setClickListeners() {
        introductionLayout.setOnClickListener(this);
        customServiceLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        clauseText.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        userPolicyLayout.setOnClickListener(this);
        directPromotionLayout.setOnClickListener(this);
    }

    private void setVersionText() {
        versionName.setTextColor(getResources().getColor(R.color.hangqing_xuangu_rukou_textcolor));
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        String versionString;
        // Without a runtime data manager the version label gets no text instead of failing.
        if (runtimeDataManager != null) {
            versionString = runtimeDataManager.getDataKey();
        } else {
            versionString = "";
        }
        versionName.setText(versionString);
    }

    private void hideCheckUpdateIfDisabled() {
        FunctionPropertiesLoader functionManager = MiddlewareProxy.getFunctionManager();
        if (functionManager != null) {
            // The default of 1 keeps the row visible when the property is absent, and the row also
            // stays when there is no function manager. Only an explicit 0 hides it.
            int enableUpdate = functionManager.getIntProperty("system_check_update", 1);
            if (enableUpdate == 0) {
                checkVersionLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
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
    public boolean getBottomVisiable() {
        // Returning false reports that the bottom bar is not shown for this page.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the bound fields, and a view not listed here is
        // ignored. Every branch logs its tracking id before it acts.
        if (view == introductionLayout) {
            trackClick("usercenter_guanyu.jieshao");
            openPage(2008);
        } else if (view == customServiceLayout) {
            trackClick("usercenter_guanyu.lianxi");
            openPage(2807);
        } else if (view == clauseText) {
            trackClick("usercenter_guanyu.mianze");
            showProtocolDialog(R.string.mianze_tiaokuan, R.string.about_statement_url);
        } else if (view == checkVersionLayout) {
            trackClick("usercenter_guanyu.xinbanben");
            checkUpdate();
        } else if (view == privacyPolicyLayout) {
            trackClick("usercenter_guanyu.privacy");
            showProtocolDialog(R.string.privacy_policy, R.string.revoke_privacy_protocol_url);
        } else if (view == userPolicyLayout) {
            trackClick("usercenter_guanyu.yhxy");
            showProtocolDialog(R.string.user_policy, R.string.user_protocol_url);
        } else if (view ==  directPromotionLayout){
            trackClick("usercenter_guanyu.dxtj");
            showProtocolDialog(R.string.about_direct_promotion, R.string.user_direct_promotion_url);
        }
    }
    private void openPage(int pageId) {
         // Wraps the page id in a StockAction and hands it to the middleware to carry out.
         StockAction action = new StockAction(1, pageId, false);
        MiddlewareProxy.executorAction(action);
    }

    private void checkUpdate(){
        // Without a connection no check starts, and the no-network message is shown instead.
        if(NetworkUtils.isNetworkConnected()) {
            AutoUpdateManager.getInstance().checkAutoUpdate(false);
        } else {
            ToastUtils.showWithGravity(getContext().getResources().getString(R.string.dialog_loading_nonetwork), Toast.LENGTH_SHORT, 4000);
        }
    }
    private void showProtocolDialog(int titleId, int urlId) {
        if(NetworkUtils.isNetworkConnected()) {
         StockAction action = new StockAction(1, 2804, false);
            // The URL resource is a format template that String.format fills with the channel id.
            // The argument is ignored if the template has no placeholder.
            String url = String.format(ResourceUrlManager.getStringByIdStatic(urlId), getChannelId());
            // The resolved title and URL travel as a pending action attached to the page-opening
            // action.
            action.setPendingAction(new PendingAction(19, BrowserEntity.create(HexinApplication.getResString(titleId), url, "no")));
            action.setHidden(true);
            MiddlewareProxy.executorAction(action);
        } else {
            ToastUtils.showWithGravity(getContext().getResources().getString(R.string.dialog_loading_nonetwork), Toast.LENGTH_SHORT, 4000);
        }
    }

    private String getChannelId(){
        return MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
    }

    private void trackClick(String log) {
        // The cast on null selects the logRecordFlag overload whose second parameter is a
        // CbasJumpPageModel.
        BehaviorTracker.logRecordFlag(log, (CbasJumpPageModel) null, false);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // The centre title joins a fixed prefix string with the application name.
        TextView tvTitle = (TextView) TitleBarLayouts.createMiddleTitle(getContext(),"关于"+ HexinApplication.APP_NAME);
        PageHeaderConfig cfg = new PageHeaderConfig();
        cfg.setCenterView(tvTitle);
        return cfg;
    }
}
