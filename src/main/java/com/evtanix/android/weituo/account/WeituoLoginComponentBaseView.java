/*
 * Hosts a login dialog made of a shared header and a content area whose child is swapped by login
 * type. The header shows the current account's logo, name and masked number, with a switch arrow
 * and a close button. initContentView puts in the password view for type 1, the account list for 3
 * or 9 (9 in guide mode), or the phone-binding view for 6, then passes it the account and viewFlag
 * through LoginComponentCallback. initBaseView stores the type, account and viewFlag and builds
 * both parts, and updateBaseView rebuilds them with the stored viewFlag. Tapping the header
 * toggles between the password and list views, and every step relies on the views found in
 * onFinishInflate.
 */
package com.evtanix.android.weituo.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.HashMap;
import java.util.Map;

import unnamed.WeituoAccountManager;
import unnamed.TradeCalcUtil;
import unnamed.ImageLoader;
import unnamed.LoginComponentCallback;
import unnamed.MoniGameAccountManager;
import unnamed.ResourceCodecUtil;
import unnamed.LoginManagerDialog;
import unnamed.SkinManager;
import unnamed.BehaviorTracker;
import unnamed.TradeInfo;
import unnamed.WeituoAccount;

/**
 * 委托登录基础Layout<br>
 * <p>此布局包括一个顶部状态栏和一个中间内容切换的加载布局。<br>
 * 其中顶部状态栏是共用的，而中间内容切换布局是可替换的，中间布局需实现 {@link LoginComponentCallback}。</p>
 * <p>如：{@link WeituoLoginComponentAccountListView}</p>
 *
 * <p>使用时：1：初始化时使用 {@link #initBaseView(int, WeituoAccount, boolean, int)} 进行初始化；<br>
 * 2：{@link #updateBaseView(int, WeituoAccount, boolean)} 替换；<br>
 * 3：需要传递参数时使用 {@link #putHashMapData(Map)}。</p>
 */

public class WeituoLoginComponentBaseView extends LinearLayout implements View.OnClickListener {

    public final static String FLAG_HIDE_ZJZH_LOGIN="hidezjzhloginflag";
    /**
     * 版头布局内左边logo
     */
    private ImageView logoView;

    /**
     * 版头布局内账户名称
     */
    private TextView nameView;

    /**
     * 版头布局内账号
     */
    private TextView accountView;

    /**
     * 版头布局内切换按钮
     */
    private ImageView foldIcon;

    /**
     * 版头布局内账户信息区域，点击后切换内容布局
     */
    private LinearLayout accountInfoLayout;
    /**
     * 版头布局内关闭按钮
     */
    private View closeButton;

    /**
     * 中间切换展示的布局用LinearLayout实现
     */
    private LinearLayout contentLayout;


    /**
     * 当前是否是密码登录模式
     */
    private boolean passwordLoginMode = true;

    /**
     * 需要当前界面显示的账户
     */
    private WeituoAccount account;

    /**
     * 中间部分的登录布局---回调
     */
    private LoginComponentCallback loginComponent;

    /**
     * Extra values merged by putHashMapData and cleared when the view is hidden or removed.
     */
    private Map<String, String> extraData = new HashMap<>();


    /**
     * Display flag for the content view, set only by initBaseView; both updateBaseView forms reuse
     * it.
     */
    private int viewFlag=0;

    /**
     * Login type last shown; it stays -1 until initBaseView or the three-argument updateBaseView
     * runs.
     */
    private int loginType = -1;



    public WeituoLoginComponentBaseView(Context context) {
        super(context);
    }

    public WeituoLoginComponentBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoLoginComponentBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up and listeners wired only after inflation, since the header children
        // come from the layout XML.
        initViews();
    }

    /**
     * 点击账户信息区域时切换中间内容布局，点击关闭按钮时关闭登录框<br>
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The logging prefix follows the current mode. For example, tapping close in password mode
        // logs dlkuang.guanbi.
        String hisTag = passwordLoginMode ? "dlkuang." : "zhgl.";
        if (id == R.id.account_info_layout) {
            // 模拟账户不响应切换
            if (account != null && TradeCalcUtil.isAccountOpen(account)) {
                // Accounts passing isAccountOpen keep the header fixed, and updateFoldIcon hides
                // the arrow for them too.
                return;
            }
            BehaviorTracker.logPageToggle(hisTag + "qhzh",true);
            if (passwordLoginMode) {
                // From password mode the header opens the account list (type 3).
                initContentView(3, account, false, false, false, viewFlag);
            }
            else {
                // From the list, an account that is both updated and the last login just closes
                // the dialog. Any other non-null account goes back to the login view
                // LoginManagerDialog chooses for it, and a null account does nothing.
                WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
                if (account != null && !account.isUpdated() && lastAccount != null && !account.matchesAccount(lastAccount)) {
                    int loginType = LoginManagerDialog.getInstance().getLoginTypeFor(account);
                    initContentView(loginType, account, false, false, false, viewFlag);
                } else if (account != null && lastAccount != null && account.isUpdated() && account.matchesAccount(lastAccount)) {
                    LoginManagerDialog.getInstance().dismissLoginDialog();
                } else if (account != null) {
                    int loginType = LoginManagerDialog.getInstance().getLoginTypeFor(account);
                    initContentView(loginType, account, false, false, false, viewFlag);
                }

            }

        }
        else if (id == R.id.close_button) {
            BehaviorTracker.logPageToggle(hisTag + "guanbi",true);
            LoginManagerDialog.getInstance().dismissLoginDialog();
        }
    }

    /**
     * 进行界面的初始化<br>
     * 使用场景：登录界面布局首次打开。
     *
     * @param view_flag 登录类型，如 1 为密码登录
     * @param account   账号
     */
    public void initBaseView(int view_flag, WeituoAccount account, boolean enterPwdLogin, int viewFlag) {
        // Only this entry point stores viewFlag, so it must run before updateBaseView if the
        // content is to get anything but the default 0.
        loginType = view_flag;
        this.viewFlag=viewFlag;
        this.account = account;
        updateHeader(view_flag, account);
        initContentView(view_flag, account, enterPwdLogin, true, false, viewFlag);
    }


    /**
     * 当需要刷新view时，可直接调用它进行更改布局<br>
     *
     * @param view_flag 登录类型，如 1 为密码登录
     * @param account   账号
     * @param viewFlag  是否需要重新绑定账户
     */
    public void updateBaseView(int view_flag, WeituoAccount account,final boolean viewFlag) {
        loginType = view_flag;
        this.account = account;
        updateHeader(view_flag, account);
        // The boolean is forwarded as enterPwdLogin, which the password view receives as its
        // rebind flag.
        initContentView(view_flag, account, viewFlag, false, false, this.viewFlag);
    }

    public void updateBaseView(int view_flag, WeituoAccount account,final boolean enterPwdLogin, boolean needSaveFingerprint) {
        // Unlike the three-argument form, this one leaves loginType unchanged and ignores a null
        // account entirely.
        if (account != null) {
            this.account = account;
            updateHeader(view_flag, account);
            initContentView(view_flag, account, enterPwdLogin, false, needSaveFingerprint, this.viewFlag);
        }
    }


    public int getLoginType(){
        return loginType;
    }
    /**
     * 初始化中间内容布局.<br>
     *
     * @param loginViewFlag 登录类型，如 1 为密码登录
     * @param account       需要当前界面显示的账户
     * @param viewFlag      传给内容布局的显示标志
     */

    public void initContentView(int loginViewFlag, WeituoAccount account, final boolean enterPwdLogin, boolean resetDate, boolean needSaveFingerprint, final int viewFlag) {
        // Nothing happens before inflation has found the content container.
        if (contentLayout == null) {
            return;
        }

        // The old component is told to hide before its view is removed.
        if (loginComponent != null) {
            loginComponent.hideLoginComponentView();
        }
        //在添加view时，先将原有view移除
        contentLayout.removeAllViews();
        switch (loginViewFlag) {
            case 1:
                passwordLoginMode = true;
                // Only password mode sets the current account in WeituoAccountManager.
                WeituoAccountManager.getInstance().setCurrentAccount(account);
                // Inflated with this view as parent but not attached, so its layout params come
                // from the XML before it is added to the container.
                LayoutInflater inflater = LayoutInflater.from(getContext());
                WeituoPasswordLoginView passwordContentLayout = (WeituoPasswordLoginView) inflater.inflate(R.layout.view_weituo_password_login_component, this, false);
                passwordContentLayout.setNeedRebindAccount(enterPwdLogin);
                passwordContentLayout.setNeedSaveFingerprint(needSaveFingerprint);
                contentLayout.addView(passwordContentLayout);
                loginComponent = passwordContentLayout;
                BehaviorTracker.logPageToggle("dlkuang",true);
                break;
            // Types 3 and 9 share the account list. Type 9 turns on guide mode, which must be set
            // before showLoginComponentView below reads it.
            case 3:
            case 9:
                passwordLoginMode = false;
                WeituoLoginComponentAccountListView accountListContentLayout = new WeituoLoginComponentAccountListView(getContext());
                accountListContentLayout.setGuide(loginViewFlag == 9);
                contentLayout.addView(accountListContentLayout);
                loginComponent = accountListContentLayout;
                BehaviorTracker.logPageToggle("zhgl",true);
                break;
            // Type 6 shows the phone-binding view, and updateHeader hides the header row for it.
            case 6:
                passwordLoginMode = false;
                WeituoBindPhoneView bindMobileContentLayout = (WeituoBindPhoneView) LayoutInflater.from(getContext()).inflate(R.layout.page_weituo_bind_mobile_layout, this, false);
                contentLayout.addView(bindMobileContentLayout);
                loginComponent = bindMobileContentLayout;
                BehaviorTracker.logPageToggle("zhgl",true);
                break;
        }
        // Runs after the switch so the arrow direction matches the passwordLoginMode just set.
        updateFoldIcon(account);
        // The account list casts its layout params to LinearLayout.LayoutParams while showing,
        // which works only once the container has added it.
        if (loginComponent != null) {
            //在 addView 之后向内容布局传输数据
            loginComponent.showLoginComponentView(account, viewFlag);
        }
    }



    /**
     * 保存需要传递给具体布局的数据<br>
     *
     * @param map 携带的数据内容
     */

    public void putHashMapData(Map<String, String> map) {
        // Null or empty maps are ignored; existing keys are overwritten by the new values.
        if (map != null && map.size() > 0) {
            extraData.putAll(map);
        }
    }


    /**
     * 隐藏当前布局时进行调用<br>
     */

    public void hideLoginComponentBaseView() {
        if (loginComponent != null) {
            loginComponent.hideLoginComponentView();
        }
        // Hiding keeps the component in place, while onRemove also releases it.
        extraData.clear();
    }

    /**
     * 移除时调用，通知内容布局隐藏并删除数据，同时清除携带的数据<br>
     */

    public void onRemove() {
        // The component is hidden, told to release its data, then dropped so a later
        // initContentView starts fresh.
        if (loginComponent != null) {
            loginComponent.hideLoginComponentView();
            loginComponent.onWeituoLoginComponentRemove();
            loginComponent = null;
        }
        extraData.clear();
    }


    /**
     * 更新顶部账户信息<br>
     *
     * @param view_flag 登录类型，如 1 为密码登录
     * @param account   需要当前界面显示的账户信息
     */

    private void updateHeader(int view_flag, WeituoAccount account) {
        View line = findViewById(R.id.line);
        // Type 6 hides the account row and divider. Other types show them only when an account is
        // given, and a null account leaves the header as it was.
        if (view_flag == 6) {
            findViewById(R.id.account_info_ll).setVisibility(GONE);
            line.setVisibility(GONE);
        } else if (account != null) {
            findViewById(R.id.account_info_ll).setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);

            line.setBackgroundResource(SkinManager.getSkinId(R.color.theme_line_eeeeee_1b1b1e));
            // The password view gets a different divider colour from the skin.
            if (view_flag == 1) {
                line.setBackgroundResource(SkinManager.getSkinId(R.color.theme_line_eeeeee_3d3d42));
            }

            showAccountName(account);
            showAccountNumber(account, view_flag);
            showLogo(account);
        }
    }

    /**
     * 更新折叠icon状态，密码登录模式下箭头向下
     *
     * @param account 数据
     */
    private void updateFoldIcon(WeituoAccount account) {
        // The arrow is hidden for accounts passing isAccountOpen; otherwise it is shown only while
        // the header is clickable, as set in initViews.
        if (account != null && TradeCalcUtil.isAccountOpen(account)) {
            foldIcon.setVisibility(GONE);
        } else {
            foldIcon.setVisibility(accountInfoLayout.isClickable() ? VISIBLE : GONE);
        }
        // The arrow points down in password mode and up while another view is shown.
        if (passwordLoginMode) {
            foldIcon.setImageResource(R.drawable.arrow_select_down);
        } else {
            foldIcon.setImageResource(R.drawable.arrow_select_up);
        }
    }


    /**
     * 显示账户名字
     *
     * @param account 数据
     */
    private void showAccountName(final WeituoAccount account) {
        // The account must be non-null; updateHeader checks that before calling.
        String name = account.getAccountInfo().getDisplayName();
        nameView.setText(name);
    }

    /**
     * 显示账户号码
     *
     * @param account 数据
     */
    private void showAccountNumber(WeituoAccount account, int loginType) {
        String accountNo = account.getAccountNo();
        // Empty numbers and type 7 hide the number; otherwise it is shown masked by
        // WeituoAccount.maskAccountNo.
        if (TextUtils.isEmpty(accountNo) || loginType==7) {
            accountView.setVisibility(GONE);
            return;
        }
        accountView.setText(WeituoAccount.maskAccountNo(accountNo));
        accountView.setVisibility(VISIBLE);
    }

    /**
     * 显示logo
     *
     * @param account 数据
     */
    private void showLogo(WeituoAccount account) {
        if (logoView == null || account == null) {
            return;
        }
        // Default-branch accounts take the matching game account's image, loaded from
        // info.getPrice() with a placeholder; if none matches, the current image stays but is
        // still made visible. Other accounts use a drawable chosen from the account type.
        if (account.isDefaultBranch()) {
            TradeInfo info = MoniGameAccountManager.getInstance().findAccountByTradeNo(account);
            if (info != null) {
                ImageLoader.with(getContext())
                        .setPlaceholderId(R.drawable.qihuo_moni_game)
                        .setModel(info.getPrice())
                        .into(logoView);
            }
        } else {
            logoView.setImageResource(ResourceCodecUtil.getDrawableIdOrDefault(
                    account.getAccountInfo().getType()));
        }
        logoView.setVisibility(VISIBLE);
    }


    /**
     * 当需要实现点击非关闭按钮不响应时
     *
     * @param enabled 是否响应
     */
    private void setSwitchEnabled(boolean enabled) {
        // Disabling stops header taps from switching views and hides the arrow; the close button
        // is unaffected.
        accountInfoLayout.setClickable(enabled);
        foldIcon.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        closeButton = findViewById(R.id.close_button);
        accountInfoLayout = (LinearLayout) findViewById(R.id.account_info_layout);
        logoView = (ImageView) findViewById(R.id.qs_logo);
        nameView = (TextView) findViewById(R.id.qs_name);
        accountView = (TextView) findViewById(R.id.account);
        foldIcon = (ImageView) findViewById(R.id.fold_icon);
        contentLayout = (LinearLayout) findViewById(com.evtanix.android.futures.R.id.content);

        closeButton.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        // Switching is disabled while the current page id is 12030.
        if (MiddlewareProxy.getCurrentPageId() == 12030) {
            setSwitchEnabled(false);
        } else {
            setSwitchEnabled(true);
        }
    }
}
