/*
 * A page layout that offers an open-account button, a login button and, when a resource enables
 * it, a real/simulated trading switch in its header. Login clicks branch on
 * MiddlewareProxy.isUserInfoTemp(): temporary users go to a login activity, and other users go to
 * account selection, the account list or the login page. The loginPending, moniRequested and
 * fromMoni flags carry the user's intent across leaving the page and coming back. onForeground
 * clears loginPending, registers the listeners and calls refreshLoginState, which replays a
 * pending simulated-trade request or redirects as the state requires. onBackground unregisters the
 * listeners, and onUdataSyncSuccess reruns refreshLoginState.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.KaihuFlagManager;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.ResourceUrlManager;
import unnamed.RuntimeDataManager;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.TradeDateHelper;
import unnamed.FuturesYybInfoManager;
import unnamed.VersionControl;
import unnamed.WeituoAccountManager;

/**
 * 未开户界面
 */
public class UnOpenAccount extends RelativeLayout implements KaihuFlagManager.KaihuFlagListener, View.OnClickListener, ComponentLifecycle, ComponentContainer, FuturesYybInfoManager.SyncListener{

    private final String TAG = "UnOpenAccount";
    private TextView openAccountButton;
    private TextView loginButton;
    /**
     * Set whenever a login flow is launched. While it is set, resetRuntimeFlag keeps the runtime
     * cache flag when the page goes to background. Each onForeground clears it.
     */
    private boolean loginPending = false;
    /**
     * Set when a temporary user taps the simulated-trading tab. refreshLoginState consumes it
     * once, after the user returns from logging in.
     */
    private boolean moniRequested = false;
    /**
     * Set from the "isFormMoni" runtime payload. It suppresses exactly one automatic temporary
     * login in refreshLoginState.
     */
    private boolean fromMoni;
    
    public UnOpenAccount(Context context) {
        super(context);
    }

    public UnOpenAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    private void initViews(){
        
        loginButton = (TextView) findViewById(R.id.gotologin);
        openAccountButton = (TextView) findViewById(R.id.gotokh);
        loginButton.setOnClickListener(this);
        TextView tip = (TextView) findViewById(R.id.tip);
        tip.setText(getResources().getString(R.string.trade_login_tip, HexinApplication.APP_NAME));
        final ImageView bgView = (ImageView) findViewById(R.id.bg);
        // The work is posted so it runs after layout, when getWidth/getHeight hold measured sizes.
        // A landscape frame (width > height) stretches the background; a portrait frame anchors it
        // to the top.
        post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                int height = getHeight();
                if (width > height) {
                    bgView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    bgView.setScaleType(ImageView.ScaleType.FIT_START);
                }
            }
        });
        openAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A boolean resource chooses between two paths. One opens a URL chosen by whether
                // it is currently a trade day within trading hours. The other dispatches a hidden
                // action that carries a pending browser action for the fixed open-account URL.
                if(getResources().getBoolean(R.bool.jump_to_open_account_by_time)) {
                    String url;
                    if (TradeDateHelper.isTradeDay() && TradeDateHelper.isInTradingHours()) {
                        url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_in_trade_time_url);
                    } else {
                        url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_out_trade_time_url);
                    }
                    ClientHtmlJump.jumpToPage(url, getResources().getString(R.string.toujiao_kaihu_tv), null, false);
                } else {
                    BehaviorTracker.logPageToggle("jiaoyi_weidenglu.kaihu", false);
                    StockAction action = new StockAction(1, 2804);
                    PendingAction pendingAction = new PendingAction(19, BrowserEntity.create(getResources()
                        .getString(R.string.toujiao_kaihu_tv), ResourceUrlManager.getStringByIdStatic(R.string.open_account_url), "no"));
                    action.setPendingAction(pendingAction);
                    action.setHidden(true);
                    MiddlewareProxy.executorAction(action);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        if(v == loginButton){
            onLoginClick();
        }
    }
    
    private void sendTradeStat(int pageId , String clickTag)
    {
        // The page id is turned into a string by concatenation, so 12001 becomes "12001".
        BehaviorTracker.logRecordFlag(clickTag, new CbasJumpPageModel(pageId + ""), true);
    }

    private void onLoginClick(){
        // A temporary user logs in first. Any other user is recorded and then sent to
        // gotoTradeLogin(true).
        if(MiddlewareProxy.isUserInfoTemp()){
            startTempLogin();
        }else {
            sendTradeStat(12001, "tjzh");
            gotoTradeLogin(true);
        }
    }

    /**
     * @param gotoLoginPage 是否需要跳转登录界面
     */
    private void gotoTradeLogin(boolean gotoLoginPage){
        // The flag is set before branching, so every path keeps the runtime flag on background,
        // including the one that dispatches nothing.
        loginPending = true;
        // A last-login account takes precedence, then any available account. The login page opens
        // only when gotoLoginPage is true, so the false call from refreshLoginState does nothing
        // when no accounts are available.
        if (showAccountSelection()) {
            return;
        }
        WeituoAccountManager manager = WeituoAccountManager.getInstance();
        if(manager.getAvailableAccounts().size() > 0){
            MiddlewareProxy.executorAction(new StockAction(1, 12030));
        }else {
            if(gotoLoginPage) {
                MiddlewareProxy.executorAction(new StockAction(0, 12001));
            }
        }
    }
    
    private boolean showAccountSelection(){
        
        // Returns true only after the selection action has been dispatched, which tells
        // gotoTradeLogin to stop.
        if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
            StockAction action = new StockAction(1, 12006);
            ActionArgs args = new ActionArgs(1, null);
            action.setArgs(args);
            MiddlewareProxy.executorAction(action);
            return true;
        } else {
            return false;
        }
        
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig struct = new PageHeaderConfig();
        // The switch view is attached only when the resource allows simulated trading. The
        // real-trading tab always starts checked and the simulated tab unchecked.
        boolean supportMoni = getResources().getBoolean(R.bool.is_support_moni_trade);
        struct.setShowLeft(false);
        View trade_header_view = LayoutInflater.from(getContext()).inflate(R.layout.view_trade_menu, null);
        CheckedTextView shipan = (CheckedTextView)trade_header_view.findViewById(R.id.shipan_btn);
        shipan.setChecked(true);
        CheckedTextView moni = (CheckedTextView)trade_header_view.findViewById(R.id.moni_btn);
        moni.setChecked(false);
        moni.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logStockAction(1, "jiaoyi.moni", null, false);
                // For a temporary user the request is remembered and a login is started;
                // refreshLoginState finishes the request after the page returns.
                if (MiddlewareProxy.isUserInfoTemp()) {
                    moniRequested = true;
                    startTempLogin();
                } else {
                    gotoMoniTrade();
                }
            }
        });
        struct.setCenterView(supportMoni ? trade_header_view : null);
        return struct;
    }
    
    public int OnNotifyProcess(String action) {
        return 0;
    }

    @Override
    public void onComponentContainerForeground() {
    }
    
    private void refreshLoginState() {
        // The request is consumed once. If the user is still temporary, control falls through to
        // the temporary-user branch below.
        if (moniRequested) {
            moniRequested = false;
            if (!MiddlewareProxy.isUserInfoTemp()) {
                gotoMoniTrade();
                return;
            }
        }
        // Here the runtime manager's visible-grid flag acts as a one-shot trigger. It is cleared
        // first, then a temporary login starts, unless fromMoni is set, in which case fromMoni is
        // consumed instead.
        if(MiddlewareProxy.isUserInfoTemp()){//如果是临时用户直接登录
            if(isNeedToLoginPage()){
                setNeedToLoginPage(false);
                if(!fromMoni){
                    startTempLogin();
                }else {
                    fromMoni = false;
                }
            }
        }else{//非临时用户在有模型账号时返回交易界面
            // A non-temporary user with any account goes through gotoTradeLogin(false), which
            // never opens the login page itself.
            if (hasMoniAccounts() && !MiddlewareProxy.isUserInfoTemp()){
                gotoTradeLogin(false);
            }
        }
    }
    
    private void gotoMoniTrade() {
        StockAction action = new StockAction(1, 12038);
        HashMap<String, String> payloadMap = new HashMap<String, String>();
        payloadMap.put("gomoni", "false");
        PendingAction pendingAction = new PendingAction(18, payloadMap);
        action.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(action);
    }
    
    private boolean hasMoniAccounts(){
        // This returns true unless getAccounts() is empty. gotoTradeLogin checks
        // getAvailableAccounts() instead.
        boolean hasMoni = true;
        WeituoAccountManager manager = WeituoAccountManager.getInstance();
        if(manager.getAccounts().size() <= 0){
            hasMoni = false;
        }
        return hasMoni;
    }
    
    private void startTempLogin(){
        // The flag is set so that going to background while the login activity is open keeps the
        // runtime flag.
        loginPending = true;
        StartActivityAction action = new StartActivityAction(1, 0, false);
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public void onComponentContainerBackground() {
        // The runtime flag is reset before the listener is removed. Both steps also happen in
        // onBackground for the listener, and removing it twice is the same call repeated.
        resetRuntimeFlag();
        WeituoAccountManager.getInstance().removeListener(this);
    }

    /**
     * 设置相关标志
     * 
     */
    private void resetRuntimeFlag(){
        // 已发起登录时保留标志
        if(loginPending){
            return;
        }
        // Reached only when no login is pending. It clears the cache-loaded flag; a null runtime
        // manager is skipped.
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if(manager != null){
            manager.setCacheLoaded(false);
        }
    }
    
    private boolean isNeedToLoginPage(){
        boolean need = false;
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if(manager != null){
            // With no runtime manager this reports false, so refreshLoginState starts no temporary
            // login.
            need = manager.isVisibleGrid();
        }
        return need;
    }
    
    private void setNeedToLoginPage(boolean need){
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if(manager != null){
            manager.setVisibleGrid(need);
        }
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onBackground() {
        // The cast picks the listener overload of setListener, so the null clears this page as the
        // listener.
        KaihuFlagManager.getInstance().setListener((KaihuFlagManager.KaihuFlagListener) null);
        WeituoAccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onForeground() {
        // The listeners are registered and loginPending is cleared before refreshLoginState runs,
        // so any login started there sets the flag again.
        KaihuFlagManager.getInstance().setListener(this);
        refreshOpenAccountButton();
        loginPending = false;
        WeituoAccountManager.getInstance().addListener(this);
        refreshLoginState();
    }
    
    private void refreshOpenAccountButton() {
        if(openAccountButton != null) {
            boolean hasSavedQsid = !TextUtils.isEmpty(KaihuFlagManager.getInstance().getSavedQsid());
            // The button is visible only when the source id is not allowed and no qsid has been
            // saved. TextUtils.isEmpty treats a null or empty saved qsid as none.
            boolean showOpenAccountButton = !VersionControl.isSourceIdAllowed() && !hasSavedQsid;
            openAccountButton.setVisibility(showOpenAccountButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs argument) {
        if (argument != null && argument.getPayload() instanceof String) {
            // Any other string payload resets fromMoni to false. A null argument or a non-string
            // payload leaves it unchanged.
            fromMoni = TextUtils.equals(argument.getPayload().toString(), "isFormMoni");
        }
    }
    
    @Override
    public void onKaihuFlagLoadFinished(){
        // Reruns the button visibility check once the open-account flags finish loading.
        refreshOpenAccountButton();
    }

    @Override
    public void onActivity() {
        
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onPageFinishInflate() {
        
        
    }

    @Override
    public void unlock() {
        
    }

    @Override
    public void lock() {
        
    }

    @Override
    public void onUdataSyncSuccess() {
        refreshLoginState();
    }
}
