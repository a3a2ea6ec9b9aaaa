/*
 * Implements a login page view whose children are wired up in onFinishInflate; the account and
 * password fields start with touch-mode focus turned off. Touching either field turns focus on and
 * animates the icon row into an expanded layout, and tapping the background reverses this and
 * hides the keyboard. Text watchers keep loginEnabled and the login button style in step, so
 * submitLogin only builds and submits a LoginAuthTask while both fields are non-empty. Third-party
 * logins start from the icon clicks and come back through the ThirdSdkCallback methods or
 * onActivityResult, then end in submitThirdPartyToken. Both login paths share authCallback, which
 * acts on the hosting LoginOneKeyActivity, and authTask, which onRemove releases.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.share.SinaWeiBoShare;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LoginOneKeyActivity;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import unnamed.AuthListener;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.LoginAuthTask;
import unnamed.PageHeaderConfig;
import unnamed.SinaWeiboOperationManager;
import unnamed.TencentOperationManager;
import unnamed.ThirdUserInfo;
import unnamed.TokenStorage;
import unnamed.WeiXinLoginManager;
import unnamed.ToastUtils;
import unnamed.ActionArgs;

/**
 * thslogin界面
 */
public class FirstLoginPage extends LinearLayout implements View.OnTouchListener, View.OnClickListener, ComponentLifecycle, ComponentContainer, SinaWeiboOperationManager.ThirdSdkCallback {

    /**
     * The icons get touch listeners in initViews and click listeners in bindIconListeners; onClick
     * sends each one to its own third-party login method.
     */
    private ImageView weixinIcon, qqIcon, sinaIcon;
    private TextView onekeyLoginTx;

    //分割条以上的父LinearLayout
    private LinearLayout otherLayout;
    //各个icon的父LinearLayout
    private LinearLayout weixinIconLayout, qqIconLayout, sinaIconLayout;
    /**
     * Both fields start with touch-mode focus turned off, and a touch on either one turns it back
     * on through enableEditFocus.
     */
    private EditText usernameEdit, passEdit;
    //主Layout
    private LinearLayout allLayout;

    /**
     * Both values are read from dimension resources in initViews; animateExpand slides otherLayout
     * down by endHeight - beforeHeight and places the icons at two fifths of endHeight.
     */
    private float beforeHeight,//点击后，下半透明区域上边框高
            endHeight;//整个背景的高;

    //登录回调
    private AuthListener authCallback;

    /**
     * Cast from getContext() in initViews, so the view must be inflated inside a
     * LoginOneKeyActivity or that cast throws.
     */
    private LoginOneKeyActivity activity;

    private ImageView clearAccount, clearPass;

    /**
     * onekeyLogin submits the account login; the other three open the register page, open the
     * forgot-password page, or close the page, all in handleClick.
     */
    private TextView onekeyLogin, onekeyZhuce, onekeyWaitLogin, forgetPass;

    /**
     * collapsedScale is the size the icons shrink to when expanded, and the size they grow back
     * from when collapsing.
     */
    private final float collapsedScale = 0.75f, expandedScale = 0.75f;
    /**
     * Durations are in milliseconds; dismissMessage is the what-code sent to activity.handler
     * whenever a third-party request finishes.
     */
    private final int animationDuration = 500, scaleDuration = 100, dismissMessage = 4;

    /**
     * Style codes accepted by setLoginTxStyle; any other value leaves both the button and
     * loginEnabled as they are.
     */
    private final int styleEnabled = 1, styleDisabled = 2;
    //是否伸缩过了
    private boolean expanded = false;
    /**
     * Mirrors the login button style and is set only in setLoginTxStyle; submitLogin does nothing
     * while it is false.
     */
    private boolean loginEnabled = false;
    /**
     * Holds the most recently submitted task from either login path; each new submission replaces
     * the reference.
     */
    private LoginAuthTask authTask;

    public FirstLoginPage(Context context) {
        super(context);
    }

    public FirstLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so every lookup and listener has to wait until this
        // point.
        initViews();
    }

    private void initViews() {
        weixinIcon = (ImageView) findViewById(R.id.weixin_icon);
        qqIcon = (ImageView) findViewById(R.id.qq_icon);
        sinaIcon = (ImageView) findViewById(R.id.sina_icon);
        onekeyLoginTx = (TextView) findViewById(R.id.onekey_login_tx);

        otherLayout = (LinearLayout) findViewById(R.id.other);
        weixinIconLayout = (LinearLayout) findViewById(R.id.weixin_icon_layout);
        qqIconLayout = (LinearLayout) findViewById(R.id.qq_icon_layout);
        sinaIconLayout = (LinearLayout) findViewById(R.id.sina_icon_layout);
        usernameEdit = (EditText) findViewById(R.id.username_edittext);
        passEdit = (EditText) findViewById(R.id.pass_edittext);
        allLayout = (LinearLayout) findViewById(R.id.all_layout);
        clearAccount = (ImageView) findViewById(R.id.clear_account);
        clearPass = (ImageView) findViewById(R.id.clear_pass);
        onekeyLogin = (TextView) findViewById(R.id.onekey_login);
        onekeyZhuce = (TextView) findViewById(R.id.onekey_zhuce);
        forgetPass = (TextView) findViewById(R.id.forgetpass);
        onekeyWaitLogin = (TextView) findViewById(R.id.onekey_wait_login);

        // Whole-pixel offsets from resources, stored as floats so the animation arithmetic stays
        // in floating point.
        beforeHeight = getResources().getDimensionPixelOffset(R.dimen.anima_befor_height);
        endHeight = getResources().getDimensionPixelOffset(R.dimen.onekey_anima_end_height);

        // Touch listeners catch ACTION_DOWN for expand and collapse; click listeners on the same
        // icons still fire because onTouch returns false.
        allLayout.setOnTouchListener(this);
        weixinIcon.setOnTouchListener(this);
        qqIcon.setOnTouchListener(this);
        sinaIcon.setOnTouchListener(this);
        usernameEdit.setOnTouchListener(this);
        passEdit.setOnTouchListener(this);

        onekeyZhuce.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
        onekeyWaitLogin.setOnClickListener(this);
        onekeyLogin.setOnClickListener(this);

        //初始时输入框不可获取焦点
        disableEditFocus();
        initListeners();

        // activity must be assigned before any touch or click arrives, since the animation and
        // navigation methods call it without a null check.
        activity = (LoginOneKeyActivity) getContext();
        initAuthCallback();
    }


    /**
     * The callback reads the activity field when it runs and skips work once the activity is
     * finishing, so a late network result does nothing after the page closes.
     */
    private void initAuthCallback() {
        authCallback = new AuthListener() {

            @Override
            public void onAuthSuccess() {
                if (null != activity && !activity.isFinishing()) {
                    activity.close();
                }
            }

            @Override
            public void onAuthError(int strId, int activationResult, String msg) {
                // Only msg is shown; strId and activationResult are ignored here.
                if (null != activity && !activity.isFinishing()) {
                    activity.showTipDialog(msg);
                }
            }
        };
    }

    /**
     * 添加各个侦听
     */
    private void initListeners() {
        bindTextWatchers();
        bindIconListeners();
        initEditorListeners();
    }

    /**
     * 编辑框监听
     */
    private void initEditorListeners() {
        // Moving to the password field makes both cursors visible and swaps the clear buttons,
        // showing clearPass only if the password already has text.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passEdit.setCursorVisible(true);
                    usernameEdit.setCursorVisible(true);

                    clearAccount.setVisibility(View.GONE);
                    if (clearPass != null && !TextUtils.isEmpty(passEdit.getText())) {
                        clearPass.setVisibility(View.VISIBLE);
                    } else {
                        clearPass.setVisibility(View.GONE);
                    }

                    int length = 0;
                    if (usernameEdit.getText() != null) {
                        length = usernameEdit.getText().toString().length();
                    }
                    // Puts the caret at the end of the account text; with an empty field the
                    // length stays 0.
                    usernameEdit.setSelection(length);
                }
                // Returning false leaves the default IME handling in place, so NEXT still moves
                // focus to the password field.
                return false;
            }
        });


        passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // showInputError shows a tip for the first empty field, and submitLogin then
                    // returns early because loginEnabled is false in that case, so an incomplete
                    // form produces only the tip.
                    showInputError();//显示输入缺陷
                    dismissDialogs();//关闭剩余对话框
                    submitLogin();//登录提交

                    // After submitting, the clear button and both cursors are hidden so the form
                    // looks idle while the request runs.
                    clearPass.setVisibility(View.GONE);
                    passEdit.setCursorVisible(false);
                    usernameEdit.setCursorVisible(false);
                }
                return false;
            }
        });
    }


    /**
     * icon 监听
     */
    private void bindIconListeners() {
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
    }

    /**
     * 编辑框内容改变
     */
    private void bindTextWatchers() {
        //用户名和密码
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when both fields have text; for example, typing "a"
                // with an empty password still leaves it disabled.
                if (s != null && s.toString().length() > 0) {
                    clearAccount.setVisibility(View.VISIBLE);
                    if (passEdit.getText().toString().length() > 0) {
                        setLoginTxStyle(styleEnabled);
                    } else {
                        setLoginTxStyle(styleDisabled);
                    }
                } else {
                    // INVISIBLE keeps the clear button's space in the layout, unlike the GONE used
                    // by the touch handlers.
                    clearAccount.setVisibility(View.INVISIBLE);
                    // 如果为空的话，默认显示灰色背景
                    setLoginTxStyle(styleDisabled);
                }
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    clearPass.setVisibility(View.VISIBLE);
                    if (usernameEdit.getText().toString().length() > 0) {
                        setLoginTxStyle(styleEnabled);
                    } else {
                        setLoginTxStyle(styleDisabled);
                    }
                } else {
                    clearPass.setVisibility(View.INVISIBLE);
                    // 如果为空的话，默认显示灰色背景
                    setLoginTxStyle(styleDisabled);
                }
            }
        });

        clearAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides this button and disables
                // login.
                usernameEdit.setText("");
            }
        });

        clearPass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                passEdit.setText("");
            }
        });
    }

    /**
     * icon 伸缩缩动画
     *
     * @param view
     * @param translationX
     * @param translationY
     * @param scaleX
     * @param scaleY
     * @param argetScaleX
     * @param argetScaleY
     */
    private void animateView(View view, float translationX, float translationY, float scaleX, float scaleY,
                             float argetScaleX, float argetScaleY) {
        // When the activity reports no animation support, the icons keep their positions and
        // sizes.
        if (!activity.isSupportAnimation()) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        // The translation animators get only an end value, so they start from the view's current
        // translation; the scale animators run from scaleX/scaleY to the target values.
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", translationX),
                ObjectAnimator.ofFloat(view, "translationY", translationY),
                ObjectAnimator.ofFloat(view, "scaleX", scaleX, argetScaleX),
                ObjectAnimator.ofFloat(view, "scaleY", scaleY, argetScaleY)
        );
        set.setDuration(animationDuration).start();
    }

    /**
     * icon 移动动画
     *
     * @param view
     * @param translationX
     * @param translationY
     */
    private void animateTranslate(View view, float translationX, float translationY) {
        if (!activity.isSupportAnimation()) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", translationX),
                ObjectAnimator.ofFloat(view, "translationY", translationY));
        set.setDuration(animationDuration).start();
    }

    private void resetAnimation() {
        if (!activity.isSupportAnimation()) {
            return;
        }

        // The flag makes collapse run only after an expand; repeated background taps do nothing.
        if (expanded) {
            expanded = false;
            animateCollapse();
        }
    }

    /**
     * 通过动画使各个icon回到原位置
     */
    private void animateCollapse() {
        float translationX = 0f;
        float translationY = 0f;
        // Scale always restarts from collapsedScale up to 1, and translation returns to 0, which
        // undoes animateExpand.
        float scaleX = collapsedScale;
        float scaleY = collapsedScale;
        float argetScaleX = 1f;
        float argetScaleY = 1f;
        animateView(weixinIconLayout, translationX, translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateView(qqIconLayout, translationX, translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateView(sinaIconLayout, translationX, translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateView(onekeyLoginTx, translationX, translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateTranslate(otherLayout, 0, 0);
    }


    /**
     * 伸展，伸展有个过程所以需要做个判断，恢复默认动画的时候不伸
     */
    private void prepareExpand() {
        // Without animation support, expanded stays false, so pulseView keeps using the unscaled
        // sizes.
        if (!activity.isSupportAnimation()) {
            return;
        }

        // Repeated touches on either field expand only once, until a background tap resets the
        // flag.
        if (!expanded) {
            expanded = true;
            animateExpand();
        }
    }

    /**
     * 通过移动，缩放等动画使各个icon位移
     */
    private void animateExpand() {
        // The divisions below are integer divisions because getWidth and getHeight return int.
        int width = getWidth();
        float scaleX = 1f;
        float scaleY = 1f;

        float argetScaleX = collapsedScale;
        float argetScaleY = collapsedScale;

        //以下三个icon的间距相等
        float widthDiff = width / 4;
        //2/5 是icon到顶距离
        float translationY = endHeight * 2 / 5 - weixinIconLayout.getTop() - weixinIcon.getHeight() / 2;
        animateView(weixinIconLayout, widthDiff - weixinIconLayout.getLeft(), translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateView(qqIconLayout, 2 * widthDiff - qqIconLayout.getLeft(), translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        animateView(sinaIconLayout, 3 * widthDiff - sinaIconLayout.getLeft(), translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        // For width 1080, this is 135 - 540 = -405, which moves the text left toward the first
        // eighth of the width.
        float translationX = getWidth() / 8 - getWidth() / 2;
        translationY = endHeight * 2 / 5 - onekeyLoginTx.getTop();
        animateView(onekeyLoginTx, translationX, translationY, scaleX, scaleY, argetScaleX, argetScaleY);
        // Moves the area below the icons down by the difference between the two resource heights.
        animateTranslate(otherLayout, 0, endHeight - beforeHeight);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // The page shows no title bar.
        PageHeaderConfig struct = new PageHeaderConfig();
        struct.setShowTitle(false);
        return struct;
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }


    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void lock() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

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
    public void onRemove() {
        // authTask is null until a login has been submitted. The callback is cleared before its
        // instance id is released.
        if (authTask != null) {
            authTask.clearCallback();
            ClientInstanceRegistry.releaseInstanceId(authTask);
        }
    }


    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is acted on, so expand, collapse and focus changes happen as soon as
        // the finger touches down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(v);
                break;
            default:
                break;
        }
        // Returning false lets the event continue to the views' own handling and click listeners.
        return false;
    }

    /**
     * 处理按钮点击
     *
     * @param view
     */
    private void handleClick(View view) {
        // This path calls submitLogin without showInputError, so when the button is disabled a tap
        // does nothing at all.
        if (view.equals(onekeyLogin)) {
            dismissDialogs();//关闭剩余对话框
            submitLogin();//登录提交
            return;
        }

        if (view.equals(onekeyZhuce)) {
            BehaviorTracker.logStockAction(1, "login_kaiping.register", null, false);
            openRegisterPage();
            return;
        }
        if (view.equals(forgetPass)) {
            BehaviorTracker.logStockAction(1, "login_kaiping.forget", null, false);
            openForgetPage();
            return;
        }
        if (view.equals(onekeyWaitLogin)) {
            // The "later" action logs a jump record and closes the page without logging in.
            BehaviorTracker.logRecordFlag("login_kaiping.visit", new CbasJumpPageModel(String.valueOf(2790)), false);
            closePage();
            return;
        }
    }


    private void dismissDialogs() {
        // Dialogs belong to the main Hexin activity obtained from MiddlewareProxy, not to the
        // hosting login activity.
        Hexin hx = MiddlewareProxy.getHexin();
        if (hx != null && !hx.isFinishing()) {
            hx.dismissAllDialog();
        }
    }

    /**
     * 处理触摸
     *
     * @param v
     */
    private void handleTouch(View v) {
        // Clear buttons are updated first for every touched view, so touching anything other than
        // a field hides both of them.
        updateClearButtons(v);

        if (v.equals(usernameEdit)) {
            //enable the all fields
            enableEditFocus();
            // expand the layout
            prepareExpand();
            usernameEdit.setCursorVisible(true);
        } else if (v.equals(passEdit)) {
            //enable the all fields
            enableEditFocus();
            // expand the layout
            prepareExpand();
            passEdit.setCursorVisible(true);
        } else if (v.equals(sinaIcon) || v.equals(weixinIcon) || v.equals(qqIcon) || v.equals(onekeyZhuce) ||
                v.equals(forgetPass) || v.equals(onekeyWaitLogin)) {
            // 图标和按钮交给点击处理
        } else if (v.equals(allLayout)) {
            // A background tap collapses the layout, hides the keyboard using the account field's
            // window token, and turns field focus off again.
            resetAnimation();
            toggleSoftInput(false, usernameEdit);
            disableEditFocus();

            usernameEdit.setCursorVisible(false);
            passEdit.setCursorVisible(false);
        }
    }

    /**
     * 更新按钮状态
     *
     * @param v
     */
    private void updateClearButtons(View v) {
        if (v.equals(usernameEdit)) {
            // A touched empty field leaves its clear button's visibility as it was.
            if (!TextUtils.isEmpty(usernameEdit.getText())) {
                clearAccount.setVisibility(View.VISIBLE);
            }
        } else {
            clearAccount.setVisibility(View.GONE);
        }

        if (v.equals(passEdit)) {
            if (!TextUtils.isEmpty(passEdit.getText())) {
                clearPass.setVisibility(View.VISIBLE);
            }
        } else {
            clearPass.setVisibility(View.GONE);
        }
    }

    private void closePage() {
        activity.close();
    }

    private void openForgetPage() {
        // The register and forgot-password pages share one browser layout and are told apart by
        // the second argument, 1 or 2.
        activity.gotoPageWithParam(R.layout.page_loginonekey_browser, 1, 0);
    }

    private void openRegisterPage() {
        activity.gotoPageWithParam(R.layout.page_loginonekey_browser, 2, 0);
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        if (!loginEnabled){
            return;
        }

        // Name and password are sent as typed, with no trimming.
        String name = usernameEdit.getText().toString();
        String password = passEdit.getText().toString();
        BehaviorTracker.logStockAction(1, "login_kaiping.login", null, false);
        //登录返回信息处理
        authTask = new LoginAuthTask(name, password, authCallback);
        MiddlewareProxy.submitAuthNetWorkClientTask(authTask);
    }

    /**
     * 显示错误
     */
    private void showInputError() {
        String usrname = usernameEdit.getText().toString();
        // The account is checked before the password, so at most one tip is shown.
        if (usrname == null || "".equals(usrname)) {
            activity.showTipDialog(R.string.revise_notice, R.string.onekey_thslogin_noaccount);
            return;
        }
        String usrpass = passEdit.getText().toString();
        if (usrpass == null || "".equals(usrpass)) {
            activity.showTipDialog(R.string.revise_notice, R.string.onekey_thslogin_nopass);
            return;
        }
    }

    private void loginWithQq() {
        // The install check happens before any auth object is created; without the app installed,
        // a 2000 ms toast is shown instead.
        if (TencentOperationManager.isQqInstalled(activity)) {
            TencentOperationManager tencent = new TencentOperationManager();
            tencent.startQQAuth(activity, this, true);
        } else {
            ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.third_qq_uninstall), 2000, 3);
        }
    }

    private void loginWithWeixin() {
        // The install check uses the application context, and on success this view is passed to
        // the login manager as its callback.
        if (WeiXinLoginManager.getInstance().isWeiXinInstalled(HexinApplication.getHxApplication())) {
            WeiXinLoginManager.getInstance().login(this);
        } else {
            ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.third_weixin_uninstall_unsupport), 2000,
                    3);
        }
    }

    private void loginWithWeibo() {
        // The result returns through the activity's result path to onActivityResult below, which
        // branches on resultCode.
        Intent intent = new Intent(activity, SinaWeiBoShare.class);
        intent.putExtra("INTENT_OPERATION", 2);
        activity.startActivityForResult(intent, 920);
    }

    /**
     * 设置登录按钮样式
     *
     * @param style
     */
    private void setLoginTxStyle(int style) {
        if (style == styleEnabled) {
            loginEnabled = true;
            // Text colour and background change together with loginEnabled, so the look of the
            // button always matches whether submitLogin will act.
            onekeyLogin.setTextColor(getResources().getColor(R.color.white_a70));
            onekeyLogin.setBackgroundResource(R.drawable.shape_onekey_loginbt_able_bg);
        } else if (style == styleDisabled) {
            loginEnabled = false;
            onekeyLogin.setTextColor(getResources().getColor(R.color.white_a30));
            onekeyLogin.setBackgroundResource(R.drawable.shape_onekey_loginbt_disable_bg);
        }
    }

    private void enableEditFocus() {
        // Both focusable and focusable-in-touch-mode are needed so that a touch focuses the field.
        if (!passEdit.isFocusable()) {
            passEdit.setFocusable(true);
        }

        if (!passEdit.isFocusableInTouchMode()) {
            passEdit.setFocusableInTouchMode(true);
        }

        if (!usernameEdit.isFocusable()) {
            usernameEdit.setFocusable(true);
        }
        if (!usernameEdit.isFocusableInTouchMode()) {
            usernameEdit.setFocusableInTouchMode(true);
        }
    }

    /**
     * Called at inflate and on background taps; it turns off touch-mode focus for both fields and
     * depends on enableEditFocus to restore it.
     */
    private void disableEditFocus() {
        if (passEdit.isFocusable()) {
            passEdit.setFocusableInTouchMode(false);
        }

        if (passEdit.isFocusableInTouchMode()) {
            passEdit.setFocusable(false);
        }

        if (usernameEdit.isFocusable()) {
            usernameEdit.setFocusableInTouchMode(false);
        }
        if (usernameEdit.isFocusableInTouchMode()) {
            usernameEdit.setFocusable(false);
        }
    }


    /**
     * @param opened 键盘是否打开
     * @param view   界面中显示的输入框
     */
    private void toggleSoftInput(boolean opened, View view) {
        // In this class it is called only with opened false, which hides the keyboard through the
        // view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (opened) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // handleClick runs first for every click; the icons match none of its branches and fall
        // through to the checks below.
        handleClick(v);
        if (v.equals(weixinIcon)) {//weixin
            BehaviorTracker.logRecordFlag("login_kaiping.weixin", new CbasJumpPageModel("exit"), false);
            dismissDialogs();
            loginWithWeixin();
            // The pulse scales the icon's parent layout, the same view that animateExpand shrinks.
            pulseView(v);
        } else if (v.equals(qqIcon)) {//qq
            BehaviorTracker.logRecordFlag("login_kaiping.qq", new CbasJumpPageModel("exit"), false);
            pulseView(v);
            dismissDialogs();
            loginWithQq();
        } else if (v.equals(sinaIcon)) {//sina
            BehaviorTracker.logRecordFlag("login_kaiping.weibo", new CbasJumpPageModel("exit"), false);
            dismissDialogs();
            loginWithWeibo();
            pulseView(v);
        }
    }

    /**
     * icon的click动画
     *
     * @param v
     */
    private void pulseView(final View v) {
        if (v == null) {
            return;
        }

        if (!activity.isSupportAnimation()) {
            return;
        }
        float startScaleX = 1f;
        float startScaleY = 1f;
        float endScaleX = 1f;
        float endScaleY = 1f;
        //伸展后图标已缩小，以缩小后的尺寸为基准
        if (expanded) {
            // When expanded, the parent already sits at 0.75, so the pulse goes 0.75 to 0.5625 and
            // back; otherwise it goes 1 to 0.75 and back.
            startScaleX = collapsedScale;
            startScaleY = collapsedScale;
            endScaleX = collapsedScale * collapsedScale;
            endScaleY = collapsedScale * collapsedScale;
        } else {
            startScaleX = 1f;
            startScaleY = 1f;
            endScaleX = collapsedScale;
            endScaleY = collapsedScale;
        }

        // Scaling the parent keeps the icon and its surrounding layout moving together.
        ViewGroup parent = (ViewGroup) v.getParent();

        final AnimatorSet backAnimatorSet = new AnimatorSet();
        backAnimatorSet.playTogether(ObjectAnimator.ofFloat(parent, "scaleX", startScaleX, endScaleX),
                ObjectAnimator.ofFloat(parent, "scaleY", startScaleY, endScaleY)
        );
        backAnimatorSet.setInterpolator(new LinearInterpolator());
        backAnimatorSet.setDuration(scaleDuration).start();


        final AnimatorSet animateOut = new AnimatorSet();
        animateOut.playTogether(ObjectAnimator.ofFloat(parent, "scaleX", endScaleX, startScaleX),
                ObjectAnimator.ofFloat(parent, "scaleY", endScaleY, startScaleY)
        );
        animateOut.setInterpolator(new LinearInterpolator());

        // The return half starts after scaleDuration (100 ms), right after the shrink ends, so the
        // whole pulse takes about 200 ms.
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                animateOut.setDuration(scaleDuration).start();
            }
        }, scaleDuration);

    }

    @Override
    public void onActivity() {

    }


    /**
     * 第三方sdk回调
     */

    @Override
    public void onThirdSDKRequestSuccess(int type, Object result) {
        // The activity's handler is signalled before the type is checked, so every success clears
        // the waiting state.
        activity.handler.sendEmptyMessage(dismissMessage);

        // For type 900 the auth result is not used directly: the auth is logged out and user info
        // is fetched, which calls back here with one of the types below.
        if (type == 900) {//qq
            //删除qq授权
            TencentOperationManager operationManager = new TencentOperationManager();
            operationManager.logoutQQAuth(activity);
            operationManager.getThirdUserInfo(activity, this);
        } else if (type == 903
                || 915 == type || 921 == type) {
            // A token login is submitted only when the result really is a ThirdUserInfo; any other
            // result is dropped.
            if (result instanceof ThirdUserInfo) {
                ThirdUserInfo thirdUserInfo = (ThirdUserInfo) result;
                submitThirdPartyToken(thirdUserInfo);
            }
        }
    }

    @Override
    public void onThirdSDKRequestFail(int type, String msg) {
        if (activity != null) {
            activity.handler.sendEmptyMessage(dismissMessage);
        }
        // Only the listed types show the failure toast; other failure types just clear the waiting
        // state.
        if (type == 901
                || type == 912
                || type == 904
                || type == 916
                || type == 922
                || type == 924) {
            String failTips = getResources().getString(R.string.third_login_fail_tips);
            ToastUtils.showWithContextDurationGravity(getContext(), failTips, 2000, 4);
        }
    }

    @Override
    public void onThirdSDKRequestCancel(int type) {
        // Cancellation clears the waiting state and shows nothing.
        if (activity != null) {
            activity.handler.sendEmptyMessage(dismissMessage);
        }
    }

    /**
     * 取得第三方登录授权信息并登录
     *
     * @param thirdUserInfo
     */
    private void submitThirdPartyToken(ThirdUserInfo thirdUserInfo) {

        // Uses the same authCallback as the account login, so success and error are handled the
        // same way for both paths.
        if (thirdUserInfo != null) {
            authTask = new LoginAuthTask(thirdUserInfo, authCallback);
            MiddlewareProxy.submitAuthNetWorkClientTask(authTask);
        }
    }

    /**
     * 处理新浪微博登录页面的返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked here; on 911 the saved token is loaded and user info is
        // requested with this view as callback, which leads back to onThirdSDKRequestSuccess.
        if (resultCode == 911) {//weibo
            SinaWeiboOperationManager operationManager = new SinaWeiboOperationManager();
            operationManager.getThirdUserInfo(TokenStorage.loadWeiboToken(getContext(), "sina_weibo_third_login_token"), this);
        } else if (resultCode == 901) {
            // Shows the same failure toast as onThirdSDKRequestFail.
            String failTips = getResources().getString(R.string.third_login_fail_tips);
            ToastUtils.showWithContextDurationGravity(getContext(), failTips, 2000, 4);
        }
    }
}
