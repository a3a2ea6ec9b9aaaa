/*
 * This page shows the simulated futures account number and a list of simulated game accounts, and
 * logs into either one through LoginManager. onForeground refreshes the account label and then
 * takes the first of three steps that applies. The steps are: the throttled clear-login action, an
 * auto-login follow-up, and then either registering with both account managers and fetching data
 * or running the login-validity action. The manager callbacks move to the UI thread.
 * parseRuntimeParam copies the incoming payload into params, and its keys decide later logins.
 * params is cleared on background, on each new payload and just before a main-account login.
 */
package com.evtanix.android.component.moniqihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.android.weituo.component.WeituoLogin;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.WeituoAccountManager;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ResponseData;
import unnamed.GsonUtil;
import unnamed.ThreadUtils;
import unnamed.LoginCallbackListener;
import unnamed.AccountBindingInfo;
import unnamed.LoginManager;
import unnamed.MoniFutureAccountManager;
import unnamed.MoniGameAccountManager;
import unnamed.MoniGameAdapter;
import unnamed.PageHeaderConfig;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.StartActivityAction;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.TradeInfo;
import unnamed.WeituoAccount;

/**
 * 模拟期货页面，展示模拟期货列表等
 */

public class MoniFuturePage extends WeituoLogin implements MoniFutureAccountManager.AccountListener, MoniGameAccountManager.GameAccountListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These keys are read from the runtime payload map in parseRuntimeParam and requestLogin.
     */
    public static final String PARAM_GOMONI = "gomoni";
    public static final String PARAM_MONI_TYPE = "moniType";
    public static final String PARAM_MONI_FROM = "from_source";
    public static final String PARAM_MONI_ACCOUNT = "moniAccount";
    public static final String PARAM_MONI_MID = "mid";
    public static final String PARAM_MONI_SOURCE_TOUJIAO = "source_toujiao";
    // request moni account
    public static final String PARAM_MONI_TYPE_MORMAL = "1";
    // request moni game account
    public static final String PARAM_MONI_TYPE_GAME = "2";
    /**
     * Minimum gap in milliseconds between two clearLoginFlag actions.
     */
    public static final long SPACE_TIME = 800L;
    private RelativeLayout loginView;
    private TextView accountValueView;
    private TextView tipView;
    private ListView gameListView;

    private MoniGameAdapter gameAdapter;
    /**
     * Set when the payload holds the gomoni key. It keeps onForeground on this page without direct
     * trade. disableStayMonipage clears it only when the user info is not temporary.
     */
    public boolean isNeedStayMonipage;
    /**
     * Holds the last runtime payload, and clearLoginFlag adds webid to it. Any copied keys
     * therefore travel in that action's JSON too.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * 0 means no action has been sent yet, so the first clearLoginFlag call is never throttled.
     */
    private long lastRequestTime = 0;

    /**
     * Turned off when a game account is opened from the payload, so the next onForeground skips
     * the auto-login follow-up. onBackground turns it back on.
     */
    private boolean allowAutoLogin = true;

    public MoniFuturePage(Context context) {
        super(context);
    }

    public MoniFuturePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int OnNotifyProcess(String name) {
        return 0;
    }

    /**
     * 模拟期货页面需要切换在线交易
     */
    @Override
    public PageHeaderConfig getTitleStruct() {
        // The left item is hidden and the moni button starts checked. The two-button center view
        // appears only when is_support_moni_trade is true.
        PageHeaderConfig frameStruct = new PageHeaderConfig();
        frameStruct.setShowLeft(false);
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_trade_menu, null);
        final CheckedTextView shipanBtn = (CheckedTextView) titleView.findViewById(R.id.shipan_btn);
        shipanBtn.setChecked(false);
        final CheckedTextView monipanBtn = (CheckedTextView) titleView.findViewById(R.id.moni_btn);
        monipanBtn.setChecked(true);
        shipanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logStockAction(1, "jiaoyi.shipan", null, false);
                // The real-trading button logs the click and runs the same action onForeground
                // uses when it does not stay on this page.
                isLoginInfoValid();
            }
        });
        //判断当前版本是否包含模拟交易
        frameStruct.setCenterView(!getResources()
                .getBoolean(R.bool.is_support_moni_trade) ? null : titleView);
        return frameStruct;
    }

    /**
     * Only fires StockAction(1, 12002) through the middleware.
     */
    private void isLoginInfoValid() {
        MiddlewareProxy.executorAction(new StockAction(1, 12002));
    }

    // Throttled: ignores calls within SPACE_TIME of the previous one
    private void clearLoginFlag() {
        // Example: a call at t=1000 sends the action; a call at t=1500 is ignored since 500 < 800;
        // a call at t=1900 sends again.
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime < SPACE_TIME) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        params.put("webid", String.valueOf(12038));
        MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false, GsonUtil.toJson((Object) params)));
    }

    /**
     * Returns true for a temporary user even when the throttle skipped the action, so onForeground
     * still stops here.
     */
    private boolean clearRuntimeDataFlag() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            clearLoginFlag();
            return true;
        }
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void initViews() {
        loginView = findViewById(R.id.moni_future_login_view);
        loginView.setOnClickListener(this);
        accountValueView = findViewById(R.id.txt_account_value);
        tipView = findViewById(R.id.moni_tip);
        gameListView = findViewById(R.id.moni_game_list);
        gameAdapter = new MoniGameAdapter(getContext());
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(this);
        buildYybGroup();
    }

    /**
     * Called on inflate, on foreground and on account updates. It shows "--" until the account
     * manager has an account.
     */
    private void buildYybGroup() {
        WeituoAccount account = MoniFutureAccountManager.getInstance().getAccount();
        if (account != null) {
            accountValueView.setText(account.getAccountNo());
        } else {
            accountValueView.setText("--");
        }

    }

    /**
     * Replaces the adapter data and redraws; does nothing before initViews has made the adapter.
     */
    private void setMoniGameData(ArrayList<TradeInfo> games) {
        if (gameAdapter != null) {
            gameAdapter.setGames(games);
            gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackground() {
        // Unregistering keeps the managers from calling back while the page is hidden. The
        // auto-login flag and params are also reset for the next visit.
        registerListeners(false);
        allowAutoLogin = true;
        params.clear();
    }

    public void disableStayMonipage() {
        if (!MiddlewareProxy.isUserInfoTemp()) {
            isNeedStayMonipage = false;
        }
    }

    @Override
    public void onForeground() {
        buildYybGroup();

        // Each check stops the rest. A temporary user gets the clear-login action, and a stored
        // last-login account gets the auto-login follow-up. Only when neither fires does the page
        // load data or check login.
        if (!clearRuntimeDataFlag() && !clearPasswordIfNeeded()) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            // && binds tighter than ||, so this reads (manager present and direct trade) or
            // isNeedStayMonipage.
            if (runtimeDataManager != null && runtimeDataManager.isDirectTrade() || isNeedStayMonipage) {
                registerListeners(true);
                // The account is requested only when none is cached. Game accounts are shown from
                // the cache at once and then fetched again, and onMoniGameAccoutArrived refreshes
                // the list.
                if (MoniFutureAccountManager.getInstance().getAccount() == null) {
                    MoniFutureAccountManager.getInstance().requestAccount(MiddlewareProxy.getUserId());
                }
                setMoniGameData(MoniGameAccountManager.getInstance().getGameAccounts());
                MoniGameAccountManager.getInstance().requestGameAccounts(MiddlewareProxy.getUserId());
            } else {
                isLoginInfoValid();
            }
        }
    }

    private void registerListeners(boolean register) {
        // Passing null detaches this page from both managers.
        MoniFutureAccountManager.getInstance().setListener(register ? this : null);
        MoniGameAccountManager.getInstance().setListener(register ? this : null);
    }

    /**
     * Returns false when allowAutoLogin is off or there is no last login account. Otherwise it
     * runs StockAction(1, 12006) with ActionArgs(1, null), the same follow-up used after a login
     * finishes, and returns true.
     */
    private boolean clearPasswordIfNeeded() {
        if (!allowAutoLogin) {
            return false;
        }
        if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
            ActionRequest request = new StockAction(1, 12006);
            request.setRuntimeParam(new ActionArgs(1, null));
            MiddlewareProxy.executorAction(request);
            return true;
        }
        return false;
    }

    @Override
    public void onRemove() {
        // disableStayMonipage and resetting direct trade make a later onForeground run the
        // login-validity action, unless a new payload sets gomoni again.
        super.onRemove();
        disableStayMonipage();
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setDirectTrade(false);
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs params) {
        // Clearing first stops keys from an earlier payload from lingering. A null payload or a
        // non-HashMap payload leaves params empty.
        this.params.clear();
        if (params != null && params.getPayload() instanceof HashMap) {
            HashMap map = (HashMap) params.getPayload();
            this.params.putAll(map);
            if (map.containsKey(PARAM_GOMONI)) {
                isNeedStayMonipage = true;
            }
            if (map.containsKey(PARAM_MONI_TYPE)) {
                String type = (String) map.get(PARAM_MONI_TYPE);
                // Type "1" logs into the main account at once. If the account has not loaded yet,
                // requestLogin returns with params intact, and onAccountUpdated retries because
                // moniType is still "1".
                if (TextUtils.equals(type, PARAM_MONI_TYPE_MORMAL)) {
                    requestLogin();
                } else if (TextUtils.equals(type, PARAM_MONI_TYPE_GAME) && map.containsKey(PARAM_MONI_MID)) {
                    String mid = (String) map.get(PARAM_MONI_MID);
                    TradeInfo trade = MoniGameAccountManager.getInstance().findAccountById(mid);
                    if (trade != null) {
                        allowAutoLogin = false;
                        openGameAccount(trade);
                        MoniGameAccountManager.getInstance().setPending(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the login view logs the click, then shows a failure toast if no account is
        // loaded, or else logs in.
        BehaviorTracker.logStockAction(1, "monizhanghu", null, true);
        if (MoniFutureAccountManager.getInstance().getAccount() == null) {
            ToastUtils.show(getResources().getString(R.string.moni_future_moni_fail_toast));
            return;
        }
        requestLogin();
    }

    @Override
    public void setCurrentWeiTuoYybInfo(WeituoYYBInfo yybInfo) {
        currentYybInfo = yybInfo;
    }

    @Override
    public AccountBindingInfo getTransLoginInfo() {
        // Builds a new object on each call from the cached account, which may be null, with the
        // fixed password string and 0.
        WeituoAccount account = MoniFutureAccountManager.getInstance().getAccount();
        return new AccountBindingInfo(account, "123456", 0);
    }

    @Override
    public void onAccountUpdated() {
        // The UI thread runs the label refresh and the retry of a pending type "1" login.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildYybGroup();

                if (PARAM_MONI_TYPE_MORMAL.equals(params.get(PARAM_MONI_TYPE))) {
                    requestLogin();
                }
            }
        });

    }

    @Override
    public void onMoniGameAccoutArrived(final ArrayList games) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMoniGameData(games);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no game are ignored.
        TradeInfo game = gameAdapter.getGame(position);
        if (game == null) {
            return;
        }
        // The game's getVolume() value serves as the tracked action name.
        BehaviorTracker.logStockAction(1, game.getVolume(), null, true);
        openGameAccount(game);
    }

    /**
     * Returns silently for a temporary user, a missing account or missing login info. In those
     * cases params is kept, so a pending type "1" request can retry later.
     */
    protected void requestLogin() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        WeituoAccount moni = MoniFutureAccountManager.getInstance().getAccount();
        if (moni == null) {
            return;
        }

        setCurrentWeiTuoYybInfo(moni.getAccountInfo());
        final AccountBindingInfo loginParams = getTransLoginInfo();
        if (loginParams == null) {
            return;
        }

        LoginCallbackListener listener;
        // For the source_toujiao source, a wrapper logs a page toggle on success and forwards all
        // three callbacks. It reads loginCallback at callback time and skips forwarding when that
        // is null.
        if (PARAM_MONI_SOURCE_TOUJIAO.equals(params.get(PARAM_MONI_FROM))) {
            listener = new LoginCallbackListener() {
                @Override
                public void onResult(AccountBindingInfo result) {
                    BehaviorTracker.logPageToggle("monidenglu_jump", false);
                    if (loginCallback != null) {
                        loginCallback.onResult(result);
                    }
                }

                @Override
                public void onError(AccountBindingInfo result) {
                    if (loginCallback != null) {
                        loginCallback.onError(result);
                    }
                }

                @Override
                public void onResponse(ResponseData result, AccountBindingInfo loginParams) {
                    if (loginCallback != null) {
                        loginCallback.onResponse(result, loginParams);
                    }
                }
            };
        } else {
            listener = loginCallback;
        }

        // Cleared after the listener is chosen, so a later onAccountUpdated does not start a
        // second login.
        params.clear();
        // When the login finishes with a last login account present, the same StockAction(1,
        // 12006) follow-up runs.
        LoginManager.getInstance().loginWeiTuo(listener, loginParams, new LoginCallback() {
            @Override
            public void onLoginFinished() {
                if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
                    ActionRequest request = new StockAction(1, 12006);
                    request.setRuntimeParam(new ActionArgs(1, null));
                    MiddlewareProxy.executorAction(request);
                }
            }
        });
    }

    /**
     * Works like requestLogin but logs in with the game's stock info and always passes
     * loginCallback. It does not clear params, and account must be non-null.
     */
    private void openGameAccount(final TradeInfo account) {
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        setCurrentWeiTuoYybInfo(account.getStockInfo().getAccountInfo());
        AccountBindingInfo loginParams = new AccountBindingInfo(account.getStockInfo(), "123456", 0);

        LoginManager.getInstance().loginWeiTuo(loginCallback, loginParams, new LoginCallback() {
            @Override
            public void onLoginFinished() {
                if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
                    ActionRequest request = new StockAction(1, 12006);
                    request.setRuntimeParam(new ActionArgs(1, null));
                    MiddlewareProxy.executorAction(request);
                }
            }
        });
    }

    @Override
    public boolean getBottomVisiable() {
        // The bottom bar stays visible on this page.
        return true;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void unlock() {
    }


    /**
     * Both login paths pass this to LoginManager.loginWeiTuo. Their onLoginFinished runs the 12006
     * follow-up when a last login account exists.
     */
    public interface LoginCallback {
        public void onLoginFinished();
    }
}
