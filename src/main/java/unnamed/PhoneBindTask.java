/*
 * Binds a phone number to the current account through the auth SDK, showing a loading animation
 * and running a timeout runnable that stops the spinner and shows an error toast. startBind
 * submits this task and runs an SDK login. bindPhoneNumber runs the SDK bind and, on a conflict,
 * shows dialogs whose BindConflictCallback can unbind the old account or return to normal binding.
 * The timedOut flag, set only by the timeout runnable, silences later failure callbacks. The
 * static initializer installs BindRequestForwarder, so SDK bind requests are sent through
 * MiddlewareProxy.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoBindPhoneView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONObject;

public class PhoneBindTask extends AuthClientTask {

    /**
     * startBind and bindPhoneNumber call startAnim on it without a null check, so both need a
     * non-null animator; the callbacks do check for null.
     */
    private LoadingAnimator loadingAnim;

    private AuthListener authListener;

    /**
     * Set only by the timeout runnable and never cleared, so after one timeout this instance's
     * later error reports stay silent.
     */
    private boolean timedOut = false;

    /**
     * Removes this task's entry from the client registry by instanceId, shows the error text,
     * stops the spinner and marks the task as timed out.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ClientInstanceRegistry.takeClientByInstanceId(instanceId);
            ToastUtils.show(getErrorMessage());
            if (loadingAnim != null) {
                loadingAnim.stopAnim();
            }
            timedOut = true;
        }
    };

    static {
        //这里直接将bind的请求转由自己的机制发出，不转由快登自己的机制发出
        AuthSdkManager.setBindRequestInterceptor(new BindRequestForwarder());
    }

    public PhoneBindTask() {
    }

    public PhoneBindTask(AuthListener listener) {
        authListener = listener;
    }


    /**
     * The success report for startBind: it cancels the timer and spinner, then decides the outcome
     * on the UI thread.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        ThreadUtils.removeCallbacks(timeoutRunnable);
        if (loadingAnim != null) {
            loadingAnim.stopAnim();
        }
        if (authListener == null) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> handleAuthResult());
    }

    /**
     * 处理认证结果
     */
    private void handleAuthResult() {
        // Checked again because setAuthListener can change the listener before the posted runnable
        // runs.
        if (authListener == null) {
            return;
        }
        boolean userinfoTemp = MiddlewareProxy.isUserInfoTemp();
        // User info that is still temporary is reported as error (-100, -100); otherwise the
        // one-key-login flag is cleared and success is reported.
        if (userinfoTemp) {
            authListener.onAuthError(-100, -100, "认证失败");
        } else {
            SharedPrefs.saveBoolean("sp_name_newlogin", "sp_key_is_one_key_login", false);
            authListener.onAuthSuccess();
        }
    }

    @Override
    public boolean onError(int errorcode, String errorMessage) {
        // After a timeout the error is not reported again, since the timeout already showed a
        // toast; the superclass is called in both cases.
        if (!timedOut) {
            ThreadUtils.removeCallbacks(timeoutRunnable);
            if (loadingAnim != null) {
                loadingAnim.stopAnim();
            }
            if (authListener != null) {
                authListener.onAuthError(-100, -100, errorMessage);
            }
        }
        return super.onError(errorcode, errorMessage);
    }

    public void startBind(int bindType, LoadingAnimator loadingAnimator) {
        // Order: submit this task, build the server-type request, start the spinner, arm a 10 s
        // timeout, then call the SDK login. The SDK callback has no success branch: unless the
        // task has timed out, every result there is reported as error -100, and the success report
        // comes from onCancel.
        MiddlewareProxy.submitAuthNetWorkClientTask(this);
        AuthRequest authRequest = AuthRequest.newServerBuilder().setServerType(bindType).build();
        loadingAnim = loadingAnimator;
        loadingAnim.startAnim();
        ThreadUtils.postDelayed(timeoutRunnable, 10000);
        AuthSdkManager.getAuthService().login(authRequest, new AuthResultCallback() {
            @Override
            public void onAuthResult(int op_code, int interface_code, int code, String error) {
                if (timedOut) {
                    return;
                }
                ThreadUtils.removeCallbacks(timeoutRunnable);
                if (loadingAnim != null) {
                    loadingAnim.stopAnim();
                }
                if (authListener != null) {
                    authListener.onAuthError(-100, -100, getErrorMessage());
                }
            }
        });
    }

    public Runnable getTimeoutRunnable() {
        return timeoutRunnable;
    }

    private String getErrorMessage() {
        // Without a listener the message is the bind-failed text; with a listener it is the
        // network-error text.
        return ((authListener == null) ? "绑定失败,请稍后重试" : "网络异常,请稍后重试");
    }

    /**
     * 绑定手机号的操作
     *
     * @param bindType        操作类型
     * @param loadingAnimator 加载圈动画
     * @param context         上下文
     */
    public void bindPhoneNumber(int bindType, LoadingAnimator loadingAnimator, Context context, OneKeyBindPopup popup,
                                NormalBindCallback normalBindCallback, WeituoBindPhoneView.BindSuccessListener listener) {

        // Arms a 10 s timeout, builds the auth params from the user id, device id, client IP and a
        // fixed scope, then calls the SDK bind. onBindSuccess refreshes user info, dismisses the
        // popup and notifies the listener; onUnbindSuccess leads to the conflict handling;
        // onBindFailed shows a toast unless the task timed out.
        loadingAnim = loadingAnimator;
        loadingAnim.startAnim();
        ThreadUtils.postDelayed(timeoutRunnable, 10000);

        String userId = MiddlewareProxy.getUserId();
        AuthParams authParams = AuthParams.newBuilder(bindType).setUserId(userId)
                .setDeviceId(HexinUtils.getDeviceId(HexinApplication.getHxApplication()))
                .setClientIp(ServerTimeManager.INSTANCE.getClientIp())
                .build();
        authParams.setScope("0E1VA001");
        AuthSdkManager.getBindService().bind(authParams, new BindCallback() {
            @Override
            public void onBindSuccess(BindResult bindResult) {
                //刷新用户信息
                AppNetOperationManager.getInstance().refreshUserInfo();
                //绑定成功
                ThreadUtils.removeCallbacks(timeoutRunnable);
                ToastUtils.show("手机号绑定成功");
                if (loadingAnim != null) {
                    loadingAnim.stopAnim();
                }
                ThreadUtils.runOnUiThread(popup::dismiss);
                if (listener != null) listener.onBindSuccess();
            }

            @Override
            public void onUnbindSuccess(BindResult bindResult) {
                ThreadUtils.removeCallbacks(timeoutRunnable);
                // The timer is cancelled before the dialog appears, so the dialog can wait for the
                // user without a timeout.
                handleBindError(context, popup, bindResult, new BindConflictCallback() {
                    @Override
                    public void onContinue() {//继续绑定按钮
                        // "Continue" re-arms a 15 s timeout and calls unbind with the same
                        // authParams, and that call's onBindSuccess reports the finished bind. The
                        // spinner is already stopped at this stage.
                        ThreadUtils.postDelayed(timeoutRunnable, 15000);
                        AuthSdkManager.getBindService().unbind(authParams, new BindCallback() {

                            @Override
                            public void onBindSuccess(BindResult bindResult) {
                                AppNetOperationManager.getInstance().refreshUserInfo();
                                ToastUtils.show("手机号绑定成功");
                                ThreadUtils.removeCallbacks(timeoutRunnable);
                                if (listener != null) listener.onBindSuccess();
                            }

                            @Override
                            public void onUnbindSuccess(BindResult bindResult) {
                                ThreadUtils.removeCallbacks(timeoutRunnable);
                            }

                            @Override
                            public void onBindFailed(int i, String s) {
                                if (!timedOut) {
                                    ThreadUtils.removeCallbacks(timeoutRunnable);
                                    ToastUtils.show(getErrorMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onChange() {//换个手机号
                        popup.dismiss();
                        // false is passed to backToNormalBind on this path.
                        normalBindCallback.backToNormalBind(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if (loadingAnim != null) {
                    loadingAnim.stopAnim();
                }
            }

            @Override
            public void onBindFailed(int i, String s) {
                if (!timedOut) {
                    ThreadUtils.removeCallbacks(timeoutRunnable);
                    ToastUtils.show(getErrorMessage());
                    if (loadingAnim != null) {
                        loadingAnim.stopAnim();
                    }
                }

            }
        });
    }

    /**
     * 绑定处理
     *
     * @param context    上下文
     * @param bindResult 绑定结果
     */
    private void handleBindError(Context context, OneKeyBindPopup popup, BindResult bindResult, BindConflictCallback callback) {
        // The popup is dismissed first in both cases. Status -10027 leads to the purchased-service
        // dialog; any other status reads "account" from the JSON extra and shows the conflict
        // dialog. A null or malformed extra throws, which is logged, and then no dialog appears.
        ThreadUtils.runOnUiThread(popup::dismiss);
        try {
            if (bindResult.getStatusCode() == -10027) {
                postPurchasedDialog(context, popup);
            } else {
                String extra = bindResult.getExtra();
                JSONObject jsonObject = new JSONObject(extra);
                String account = jsonObject.optString("account");
                postOtherAccountDialog(account, context, popup, callback);
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
    }


    private void postOtherAccountDialog(String account, Context context, OneKeyBindPopup popup, BindConflictCallback callback) {
        ThreadUtils.runOnUiThread(() -> showOtherAccountDialog(context, account, callback));
    }

    /**
     * Each of the three buttons dismisses the dialog, logs a yjbangding event with its own suffix,
     * then calls the matching BindConflictCallback method.
     */
    private static void showOtherAccountDialog(Context context, String account, BindConflictCallback callback) {
        AlertDialog2.newBuilder(context).setTitle("手机号已绑定其他帐号")
                .setMessage("该手机号已绑定帐号：" + account + "，继续确认绑定，则自动解除与原帐号绑定关系，更改为与当前帐号绑定。")
                .setPositiveButton("继续绑定", (dialog, which) -> onContinueBindClick(callback, dialog, which))
                .setPositiveButtonColor(context.getResources().getColor(R.color.new_red))
                .setNeutralButton("更换手机号", (dialog, which) -> onChangePhoneClick(callback, dialog, which))
                .setNeutralButtonColor(context.getResources().getColor(R.color.first_black))
                .setNegativeButton("取消", (dialog, which) -> onCancelClick(callback, dialog, which))
                .show();
    }

    private static void onCancelClick(BindConflictCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        OneKeyLoginManager.reportYjBind("cancel");
        callback.onCancel();
    }

    //更换手机号按钮
    private static void onChangePhoneClick(BindConflictCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        OneKeyLoginManager.reportYjBind("cellphone");
        callback.onChange();
    }

    //继续绑定按钮
    private static void onContinueBindClick(BindConflictCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        OneKeyLoginManager.reportYjBind("jxbangding");
        callback.onContinue();
    }

    /**
     * The answers from the conflict dialog. bindPhoneNumber implements onContinue as
     * unbind-and-rebind, onChange as a return to normal binding, and onCancel as nothing.
     */
    interface BindConflictCallback {
        /**
         * 继续绑定按钮
         */
        void onContinue();

        /**
         * 换个手机号
         */
        void onChange();

        /**
         * 点击取消，结束绑定
         */
        void onCancel();
    }

    private void postPurchasedDialog(Context context, OneKeyBindPopup popup) {
        ThreadUtils.runOnUiThread(() -> showPurchasedDialog(context));
    }

    private static void showPurchasedDialog(Context context) {
        AlertDialog2.newBuilder(context)
                .setMessage("该手机号注册的账号已经购买增值服务，不允许被其他账号绑定，您可以直接用此手机号码进行登录。")
                .setPositiveButton("我知道了", (dialog, which) -> onKnowClick(dialog, which))
                .setPositiveButtonColor(context.getResources().getColor(R.color.new_red))
                .show();
    }

    private static void onKnowClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs the superclass interception, then resends the request's function id, protocol id,
     * instance id and params through MiddlewareProxy with the extra true flag.
     */
    static class BindRequestForwarder extends AuthRequestInterceptor {
        @Override
        public void intercept(AuthNetRequest requestParam, AuthClient authClient) {
            super.intercept(requestParam, authClient);
            //重新转发bind请求
            MiddlewareProxy.request(requestParam.functionId,requestParam.protocolId,requestParam.instanceId,requestParam.params,true);
        }
    }

    /**
     * Together with setLoadingAnim, this lets a task built with the no-argument constructor get a
     * listener and animator before its callbacks fire.
     */
    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public void setLoadingAnim(LoadingAnimator loadingAnim) {
        this.loadingAnim = loadingAnim;
    }
}
