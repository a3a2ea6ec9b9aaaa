/*
 * Runs the login and registration flow inside one activity as a stack of inflated layout views,
 * switching pages by swapping the content view. Every page switch goes through the handler:
 * gotoPageWithParam posts a message, and the handler inflates the layout, hands over its
 * parameter, sends the old top view to the background, then pushes and shows the new view. back
 * pops and removes the top view and re-shows the one below, or closes when nothing is left. close
 * drains the stack, nulls it, returns the result and finishes, then starts follow-up actions read
 * from the "param" extra. onCreate picks the first page from intent extras, and the lifecycle
 * methods keep the communication service, push manager and runtime data manager in step with this
 * activity.
 */
package com.evtanix.android.component.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evtanix.android.component.firstpage.FirstPage;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.TranStatusParentActivity;
import com.evtanix.util.HexinUtils;

import java.util.Map;
import java.util.Stack;

import unnamed.BehaviorTracker;
import unnamed.UserBehaviorAnalysis;
import unnamed.RsaKeyManager;
import unnamed.IntentUtils;
import unnamed.PushManager3;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.ProgressDialog2;
import unnamed.ToastUtils;
import unnamed.DialogFactory;
import unnamed.RuntimeDataManager;
import unnamed.StockAction;
import unnamed.PendingAction;
import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.SafeJsonObject;

public class LoginAndRegisterActivity extends TranStatusParentActivity {
    /**
     * Message "what" codes handled by the handler; WHAT_GOTO_PAGE is the code that
     * gotoPageWithParam's callers in this class pass.
     */
    public static final int WHAT_GOTO_PAGE = 0;
    public static final int WHAT_SHOW_TIP_MESSAGE = 1;
    public static final int WHAT_SHOW_EXIT_MESSAGE = 2;
    /**
     * Int extra read in onCreate; only PAGE_TYPE_BINDMOBILE changes the first page, and any other
     * value, including the default 0, opens the login page.
     */
    public static final String PAGE_TYPE_KEY = "gotopagekey";
    //注册页面
    public static final int PAGE_TYPE_REGISTER = 2;
    //忘记密码页
    public static final int PAGE_TYPE_FORGETPWD = 1;
    //帮助反馈页
    public static final int PAGE_TYPE_HELP_FEEDBACK = 4;
    public static final int PAGE_TYPE_BINDMOBILE = 3;
    public static final String TAG = "LoginAndRegisterActivity";
    /**
     * Compared with the "param" string extra in onCreate; on a match the login page opens with
     * this string as its parameter.
     */
    public static final String DIRECT_START_WEIXIN = "directStartWeixin";
    /**
     * Read from the "animation" extra, default true; close only overrides the exit transition
     * while this is set.
     */
    private boolean mAnimationEnabled = true;
    private LayoutInflater mInflater = null;
    /**
     * Page stack whose top is the current content view; close sets it to null, and the handler and
     * back treat null as a closed activity.
     */
    private Stack<View> mViewStack;
    public static final int DIALOGID_0 = 0;
    public static final int DIALOGID_1 = 1;
    public static final int LOGINPAGE_SHOW_PROGRESS = 3;//显示等待框
    public static final int LOGINPAGE_HIDE_PROGRESS = 4;//隐藏等待框
    /**
     * True from onStop until the next onStart; isNeedKillDialog exposes it.
     */
    private boolean stopped = false;
    /**
     * Taken from the "is_change_user" extra and passed back in the result intent built by close.
     */
    private boolean changeUser = false;
    public static final int SINA_WEIBO = 1;
    public static final int TENCENT_QQ = 2;
    /**
     * Holds only the most recently created progress dialog; LOGINPAGE_HIDE_PROGRESS dismisses that
     * one, and only if it is showing.
     */
    private ProgressDialog2 loadingDialog = null;
    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread;
     * because page switches are queued here, a switch happens after the calling method returns.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGINPAGE_HIDE_PROGRESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case LOGINPAGE_SHOW_PROGRESS:
                    String message = getResources().getString(R.string.pull_to_refresh_refreshing_label);
                    loadingDialog = new ProgressDialog2(LoginAndRegisterActivity.this);
                    loadingDialog.setMessage(message);
                    // Cancelable, so the user can dismiss the wait dialog with back without
                    // waiting for the hide message.
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    break;
                case WHAT_SHOW_TIP_MESSAGE:
                    String exitMessage = (String) msg.obj;
                    // msg.obj must be a String here; showTipDialog(String) posts it.
                    final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginAndRegisterActivity.this,
                            getResources().getString(R.string.revise_notice),
                            (CharSequence) exitMessage,
                            getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
                    // The OK button gets its own listener that dismisses the dialog, which in turn
                    // fires the dismiss listener below.
                    View btnOk = dialog.findViewById(R.id.ok_btn);
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal reports the pair (2054, 0); the resource-based
                            // showTipDialog reports (2054, 1).
                            BehaviorTracker.noOpIntPair(2054, 0);
                        }
                    });
                    dialog.show();
                    break;
                case WHAT_GOTO_PAGE:

                    // For page switches, arg1 carries the layout resource id and obj the optional
                    // parameter.
                    Object parm = msg.obj;
                    int pageId = msg.arg1;
                    //开始构建具体的View组件
                    View view = mInflater.inflate(pageId, null);
                    //解析对应的参数
                    if (parm != null && view instanceof ComponentLifecycle) {
                        ((ComponentLifecycle) view).parseRuntimeParam(new ActionArgs(26, parm));
                    }
                    // A switch posted before close arrives after the stack is nulled; the freshly
                    // inflated view is dropped and close runs again.
                    if (mViewStack == null) {
                        //页面失效
                        close(false);
                        return;
                    }
                    //因为用户栈里还有页面，需要将当前页面通知到后台
                    if (mViewStack.size() > 0) {
                        // The old top stays on the stack and is only backgrounded, so back can
                        // later re-show it.
                        View oldView = mViewStack.peek();
                        notifyBackground(oldView);
                    }
                    mViewStack.push(view);
                    // The view is set as content before onForeground, so the page is attached when
                    // it is told it is visible.
                    setContentView(view);
                    //通知页面展示
                    notifyForeground(view);
                    break;
                case WHAT_SHOW_EXIT_MESSAGE:

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        AppLog.logError("AM_LOGIN", "LoginAndRegisterActivity LoginAndRegister -> onStart ->  ");
        // Sets the communication mode to false while visible; onUserLeaveHint sets it to true.
        CommunicationService.updateCommunicationMode(false);
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MiddlewareProxy.changeStatusBackgroud(this, false);
        if (PushManager3.getInstance() != null) {
            // The push manager uses this activity as host only between onResume and onPause.
            PushManager3.getInstance().setHostContext(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PushManager3.getInstance() != null) {
            PushManager3.getInstance().clearHostContext();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RuntimeDataManager m = MiddlewareProxy.getmRuntimeDataManager();
        if (m != null) {
            // Tips are switched off when stopped; onCreate switches them on.
            m.setShowTips(false);
        }
        stopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isNeedKillDialog() {
        return stopped;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack must exist before any page message is handled, otherwise the handler would
        // close the activity.
        mViewStack = new Stack<View>();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (CommunicationService.getInstance() != null) {

            // Attaches this activity to the communication service; close later hands it back to
            // the UI manager's current activity.
            CommunicationService.getInstance().onActivityAttached(this);
        }
        RuntimeDataManager m = MiddlewareProxy.getmRuntimeDataManager();
        if (m != null) {
            m.setShowTips(true);
        }
        // 获取公钥
        if (TextUtils.isEmpty(HexinUtils.getRSAPublicKey())) {
            // Starts fetching the RSA public key when none is held yet.
            RsaKeyManager.getInstance().fetchKey();
        }

        Intent intent = getIntent();
        if (intent != null) {
            readIntentParams(intent);
        }
        // Example: "param" equal to "directStartWeixin" opens page_login with that string;
        // otherwise gotopagekey 3 opens page_register_findpwd_browser with the Integer 3; anything
        // else calls gotoLogin(4, "no_support").
        String directStartWeixin = IntentUtils.getStringExtra(getIntent(), "param");
        if (DIRECT_START_WEIXIN.equals(directStartWeixin)) {
            gotoPageWithParam(R.layout.page_login, DIRECT_START_WEIXIN, WHAT_GOTO_PAGE);
        } else {
            int pagetype = IntentUtils.getIntExtra(getIntent(), PAGE_TYPE_KEY, 0);

            if (pagetype == PAGE_TYPE_BINDMOBILE) {
                gotoPageWithParam(R.layout.page_register_findpwd_browser,
                        PAGE_TYPE_BINDMOBILE, WHAT_GOTO_PAGE);
            } else {
                gotoLogin(4, "no_support");
            }
        }
    }

    private void readIntentParams(Intent intent) {
        mAnimationEnabled = IntentUtils.getBooleanExtra(intent, "animation", true);

        String reloginNotice = IntentUtils.getStringExtra(intent, "relogin_notice");
        // The toast takes duration 2000 and gravity argument 3; an empty or missing notice shows
        // nothing.
        if (reloginNotice != null && reloginNotice.length() > 0) {
            ToastUtils
                    .showWithContextDurationGravity(this, reloginNotice, 2000, 3);
        }

        changeUser = IntentUtils.getBooleanExtra(intent, "is_change_user", false);
    }

    /**
     * Walks down through the first child of each ViewGroup until it finds a ComponentLifecycle;
     * unlike notifyBackground it has no ComponentContainer case.
     */
    private void notifyForeground(View view) {
        if (view instanceof ComponentLifecycle) {
            ((ComponentLifecycle) view).onForeground();
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            View childView = vg.getChildAt(0);
            if (childView != null) {
                notifyForeground(childView);
            }
        }
    }

    private void notifyBackground(View view) {
        if (view instanceof ComponentLifecycle) {
            ((ComponentLifecycle) view).onBackground();
        } else if (view instanceof ComponentContainer) {
            ((ComponentContainer) view).onComponentContainerBackground();
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            View childView = vg.getChildAt(0);
            if (childView != null) {
                notifyBackground(childView);
            }
        }
    }

    /**
     * Example: stack [A, B]; replaceTopView(C) removes and tears down B at once, then the queued
     * message backgrounds A and pushes C, giving [A, C].
     */
    public void replaceTopView(int viewResId, int way) {
        hideSystemSoftInputKeyboard();
        if (mViewStack != null && mViewStack.size() > 0) {
            View oldView = mViewStack.remove(mViewStack.size() - 1);
            if (oldView != null) {
                findComponentAndRemove(oldView);
            }
        }
        gotoPage(viewResId, way);
    }

    public void gotoPage(int viewResId, int way) {

        // Same as gotoPageWithParam with no parameter.
        gotoPageWithParam(viewResId, null, way);
    }

    /**
     * Replaces the top view like replaceTopView, but always opens page_login with a Bundle holding
     * login_mode_key and support_type_key; with an empty stack nothing is removed first.
     */
    public void gotoLogin(int loginMode, String supportType) {
        hideSystemSoftInputKeyboard();
        if (mViewStack != null && mViewStack.size() > 0) {
            View oldView = mViewStack.remove(mViewStack.size() - 1);
            if (oldView != null) {
                findComponentAndRemove(oldView);
            }
        }
        Bundle bdl = new Bundle();
        bdl.putInt("login_mode_key", loginMode);
        bdl.putString("support_type_key", supportType);
        gotoPageWithParam(R.layout.page_login, bdl, WHAT_GOTO_PAGE);
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSystemSoftInputKeyboard() {

        // Without a focused view there is no window token, so the keyboard is left alone.
        View view = getCurrentFocus();//关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //增加参数传递的切换页面
    public void gotoPageWithParam(int viewResId, Object parm, int what) {
        hideSystemSoftInputKeyboard();
        Message msg = handler.obtainMessage();
        msg.obj = parm;
        msg.arg1 = viewResId;
        msg.what = what;
        handler.sendMessage(msg);

    }

    /**
     * Example: stack [A, B]; back removes B and shows A again with onForeground; a second back
     * empties the stack and calls close(false).
     */
    public void back() {
        hideSystemSoftInputKeyboard();
        if (mViewStack == null) {
            return;
        }
        if (mViewStack.size() > 0) {
            View oldView = mViewStack.pop();
            if (oldView != null) {
                findComponentAndRemove(oldView);
            }
        }
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view != null) {
                setContentView(view);
                notifyForeground(view);
            }
        } else {
            close(false);
        }
    }

    /**
     * Backgrounds then removes the first component found, descending only through the first child
     * of each ViewGroup.
     */
    public void findComponentAndRemove(View view) {
        if (view instanceof ComponentLifecycle) {
            ComponentLifecycle lifecycle = (ComponentLifecycle) view;
            lifecycle.onBackground();
            lifecycle.onRemove();
        } else if (view instanceof ComponentContainer) {
            ComponentContainer container = (ComponentContainer) view;
            container.onComponentContainerBackground();
            container.onComponentContainerRemove();
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if ((vg.getChildCount()) > 0) {
                View childView = vg.getChildAt(0);
                findComponentAndRemove(childView);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AppLog.logError(TAG, "LoginAndRegisterActivity -> onUserLeaveHint==================");
        CommunicationService.updateCommunicationMode(true);
        super.onUserLeaveHint();
    }

    /**
     * Records search, back and menu as actions 0, 1 and 2 with "2054" when the analysis instance
     * exists, then handles back itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        UserBehaviorAnalysis uba = MiddlewareProxy.getUserBehaviorInstance();
        if (uba != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    uba.recordAction(0, "2054");
                    break;
                case KeyEvent.KEYCODE_BACK:
                    uba.recordAction(1, "2054");
                    break;
                case KeyEvent.KEYCODE_MENU:
                    uba.recordAction(2, "2054");
                    break;
                default:
                    break;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                processed = true;
                break;
            default:
                break;
        }
        // Back is always consumed by back(); other keys go to the default handling.
        return !processed ? super.onKeyDown(keyCode, event) : processed;
    }

    /**
     * Unlike findComponentAndRemove, only stack entries that are themselves ComponentLifecycle
     * views are backgrounded and removed; groups are not searched.
     */
    public void close(boolean isSuccess) {
        hideSystemSoftInputKeyboard();
        if (mViewStack != null) {
            while (mViewStack.size() > 0) {
                View oldView = mViewStack.pop();
                if (oldView instanceof ComponentLifecycle) {
                    ComponentLifecycle lifecycle = (ComponentLifecycle) oldView;
                    lifecycle.onBackground();
                    lifecycle.onRemove();
                }
            }
        }
        // Nulling the stack makes page messages still queued close instead of showing a page.
        mViewStack = null;
        if (CommunicationService.getInstance() != null) {
            Activity tmps = null;
            // Only when the UI manager reports a current activity is the communication service
            // re-attached to it.
            if (MiddlewareProxy.getUiManager() != null) {
                tmps = MiddlewareProxy.getUiManager().getCurrentActivity();
            }
            if (tmps != null) {
                CommunicationService.getInstance().onActivityAttached(tmps);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("is_auth_success", isSuccess);
        intent.putExtra("is_change_user", changeUser);
        // Result code 2 with is_auth_success and is_change_user extras.
        this.setResult(2, intent);
        this.finish();
        // The transition override comes right after finish; enter animation 0 means none, and the
        // exit slides down via rMap[1].
        if (mAnimationEnabled
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            final int[] rMap = new int[]{0, R.anim.slide_out_down};
            new Object() {
                void apply(Activity activity, int index, int animation) {
                    activity.overridePendingTransition(rMap[index], rMap[animation]);
                }
            }.apply(this, 0, 1);
        }
        //登录成功
        if (isSuccess) {
            FirstPage.isSelfLogin = true;
            // hasExtra checks presence only, so even an is_change_user extra of false runs action
            // 2790 after a successful login.
            if (getIntent().hasExtra("is_change_user")) {
                MiddlewareProxy.executorAction(new StockAction(1, 2790));
            }
        }
        // "param" is parsed as JSON; when its webid equals "12038", success runs action 12038 with
        // all JSON fields as a map, and failure runs action 12002 with "isFormMoni".
        String param = IntentUtils.getStringExtra(getIntent(), "param");
        if (!TextUtils.isEmpty(param)) {
            SafeJsonObject jsonObject = SafeJsonObject.factory.parse(param);
            String webId = jsonObject.optString("webid");
            if (String.valueOf(12038).equals(webId)) {
                if (isSuccess) {
                    StockAction transAction = new StockAction(1, 12038);
                    Map<String, String> params = jsonObject.toMap();
                    transAction.setParam(new PendingAction(18, params));
                    MiddlewareProxy.executorAction(transAction);
                } else {
                    StockAction moniAction = new StockAction(1, 12002);
                    moniAction.setParam(new PendingAction(18, "isFormMoni"));
                    MiddlewareProxy.executorAction(moniAction);
                }
            }
        }
    }

    /**
     * Builds nothing itself; the dialog is created on the handler's thread, and the method always
     * returns true.
     */
    public boolean showTipDialog(String text) {
        Message msg = handler.obtainMessage();
        msg.obj = text;
        msg.what = WHAT_SHOW_TIP_MESSAGE;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * 显示一个Tip 对话框
     */
    public void showTipDialog(int titleRid, int messageRid) {
        final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginAndRegisterActivity.this,
                getResources().getString(titleRid),
                (CharSequence) getResources().getString(messageRid),
                getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
        View btnOk = dialog.findViewById(R.id.ok_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BehaviorTracker.noOpIntPair(2054, 1);
            }
        });
        dialog.show();
    }

}
