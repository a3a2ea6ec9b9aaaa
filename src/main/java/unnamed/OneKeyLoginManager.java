/*
 * Singleton that drives one-key login. It detects the SIM operator, fetches a pre-number from the
 * auth SDK under a 6-second timeout, and builds clickable policy text. startOneKeyLogin must run
 * first, because it sets the static operatorType and the showPolicy flag that getProviderNameRes
 * and buildPrivacyText read. The listener hears start, success, failure or timeout. Success stores
 * phoneNumber and cancels the timer; the failure paths go through resetOnFailure, which sets
 * operatorType back to -1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.privacy.CheckPrivacyActivity;

import org.jetbrains.annotations.NotNull;

public class OneKeyLoginManager {
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stays set after a success, so later fetches skip startFetchNumber and the timer until
     * clearPhoneNumber is called.
     */
    private String phoneNumber;
    /**
     * onNumberResult counts a result as success only when its error code equals the constant for
     * the operator that was queried.
     */
    private final String cmAppId = "103000";
    //中国联通
    private final String cuAppId = "0";
    //中国电信
    private final String ctAppId = "0";

    /**
     * 运营商类型
     */
    private static int operatorType = -1;


    //超时controller
    private Runnable fetchTimeoutRunnable;

    private static OneKeyLoginManager instance;

    private OneKeyLoginManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still receive a single instance.
     */
    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    /**
     * Example: suffix "privacy" with withUnderLine true logs "usercenter_ksdenglu.privacy"; with
     * false the two parts are joined with no dot.
     */
    public static void reportKsLogin(String suffix, boolean withUnderLine) {
        String yjdenglp = "usercenter_ksdenglu";
        if (withUnderLine) {
            yjdenglp += ".";
        }
        BehaviorTracker.logPageToggle(yjdenglp + suffix, false);
    }

    public static void reportYjBind(String suffix) {
        String str = "yjbangding.";
        BehaviorTracker.logPageToggle(str + suffix, false);
    }

    /* 0: 无
     * 11，12，13 分别表示移动、联通、电信
     */
    public static int getProviderNameRes() {
        // Any other value, including -1 before detection, returns 0, and buildPrivacyText reads
        // that 0 as a reason to omit the operator clause.
        switch (operatorType) {
            case 11:
                return R.string.one_key_login_provider_CM;
            case 12:
                return R.string.one_key_login_provider_CU;
            case 13:
                return R.string.one_key_login_provider_CT;
            default:
                return 0;
        }
    }

    public int getOperatorType() {
        return operatorType;
    }

    /**
     * Set again by startOneKeyLogin: false when the operator is unsupported or the activity is
     * null, true otherwise. It gates the operator clause in buildPrivacyText.
     */
    private boolean showPolicy = true;

    public OneKeyLoginManager setShowPolicy(boolean showPolicy) {
        this.showPolicy = showPolicy;
        return this;
    }


    public void clearPhoneNumber() {
        this.phoneNumber = null;
    }

    /**
     * Writes the card type into the static field as a side effect, so every call refreshes
     * operatorType.
     */
    public boolean isOperatorSupported() {
        SimCardProvider provider = (SimCardProvider) AuthSdkManager.getService(SimCardProvider.class);
        //获取状态
        operatorType = provider.getCardType(true);
        //这里直接判断输入参数即可判定是否是可快登类型
        return operatorType == 11 || operatorType == 12 || operatorType == 13;
    }

    /**
     * Order: operator check, activity hand-off when the current client is a CmLoginAuthClient,
     * timeout bound to the listener, then the number fetch once the permission helper grants
     * permission, or the failure reset if it does not.
     */
    public void startOneKeyLogin(Activity activity, NumberFetchListener listener) {
        if (!isOperatorSupported() || activity == null) {
            showPolicy = false;
            return;
        }
        showPolicy = true;
        //为移动快登提供
        if (AuthSdkManager.getCurrentAuthClient() instanceof CmLoginAuthClient) {
            CmLoginAuthClient cmLoginAuthClient = (CmLoginAuthClient) AuthSdkManager.getCurrentAuthClient();
            cmLoginAuthClient.setActivity(activity);
        }

        //超时runable
        fetchTimeoutRunnable = listener == null ? null : listener::fetchNumberTimeOut;
        PermissionHelper.runWithPermission(() -> fetchNumberFromProvider(listener),operatorType, () -> onFetchNumberFailed(listener));
    }

    private void fetchNumberFromProvider(NumberFetchListener listener) {
        // Only when no number is cached does the listener get startFetchNumber and the 6 s timer;
        // the SDK request below is sent in every case.
        if (listener != null && phoneNumber == null) {
            //开始获取号码
            listener.startFetchNumber();
            //防止申请号码过久
            ThreadUtils.postDelayed(fetchTimeoutRunnable, 6000);
        }
        //从sdk请求手机号码
        requestNumber(operatorType, listener);
    }

    private void onFetchNumberFailed(NumberFetchListener listener) {
        resetOnFailure(listener);
    }

    /**
     * operatorType is reset even without a listener. The timer is cancelled only when a listener
     * exists, which matches the timer being posted only when there is one.
     */
    private void resetOnFailure(NumberFetchListener listener) {
        operatorType = -1;
        if (listener == null) return;
        listener.getNumberFailed();
        cancelTimeout();
    }

    /**
     * 结束计时
     */
    public void cancelTimeout() {
        //取消超时
        ThreadUtils.removeCallbacks(fetchTimeoutRunnable);
        fetchTimeoutRunnable = null;
    }

    private void requestNumber(int type, NumberFetchListener listener) {
        // The requested type is captured in the lambda, so onNumberResult checks the code against
        // the operator that was actually queried.
        AuthSdkManager.getPreNumberService().fetchPhoneNumber(type, (code, v) -> onNumberResult(listener, type, code, v));
    }

    /**
     * @param type 11表示移动  12表示联通  13表示电信
     */
    private void onNumberResult(NumberFetchListener listener, int type, int code, PreNumberResult v) {
        if (v == null || v.getErrorCode() == null) {
            //请求错误码错误
            resetOnFailure(listener);
            return;
        }
        // && binds tighter than ||, so this reads as three (type, code) pairs. For example, type
        // 12 succeeds only if the error code equals cuAppId.
        if (type == 11 && v.getErrorCode().equals(cmAppId) || type == 12 && v.getErrorCode().equals(cuAppId) || type == 13 && v.getErrorCode().equals(ctAppId)) {
            phoneNumber = v.getPreNumber();
            if (listener != null) {
                listener.getNumberSuccess();
                cancelTimeout();
            }
        } else {
            resetOnFailure(listener);
        }
    }

    @NotNull
    private ClickableSpan createPolicyClickListener(String tag, int nameRes, int fetchUrlRes, boolean isFromBind) {
        // A click reports either the bind event or the quick-login event under the tag, fills the
        // channelid config value into the URL format resource, and opens that URL with the name
        // resource as the page title.
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isFromBind) {
                    reportYjBind(tag);
                } else {
                    reportKsLogin(tag, true);

                }
                String channelId = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
                String url = String.format(ResourceUrlManager.getStringByIdStatic(fetchUrlRes), channelId);
                openPrivacyPage(HexinApplication.getResString(nameRes), url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 移除超链接的下划线
                ds.setColor(HexinApplication.getResColor(R.color.new_color_4765c4));
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 构造一个协议链接的spannableString
     *
     * @param isFromBind 是否来自weitou绑定，用于区分情景以正确的埋话
     */
    public CharSequence buildPrivacyText(boolean isFromBind, boolean dialog, boolean isHideYunYingShangPrivacy) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (dialog) {
            builder.append(HexinApplication.getResString(isFromBind ? R.string.logo_privacy_bind_dialog_tips1 : R.string.logo_privacy_dialog_tips1));
        } else {
            builder.append(HexinApplication.getResString(R.string.logo_privacy_tips1));
        }
        int length1 = builder.length();
        String privacy = HexinApplication.getResString(R.string.privacy_policy_spacial);
        builder.append(privacy);
        ClickableSpan clickListener1 = createPolicyClickListener("privacy", R.string.privacy_policy, R.string.privacy_protocol_url, isFromBind);
        builder.setSpan(clickListener1, length1, length1 + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append('、');
        String policy = HexinApplication.getResString(R.string.user_policy_spacial);
        // Measured after the '、' is appended, so the separator is not clickable.
        int length2 = builder.length();
        builder.append(policy);

        ClickableSpan clickListener2 = createPolicyClickListener("yhxy", R.string.user_policy, R.string.user_protocol_url, isFromBind);
        builder.setSpan(clickListener2, length2, length2 + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The operator link is added only when the operator is known, showPolicy is true and the
        // caller has not asked to hide it.
        if (0 != getProviderNameRes() && showPolicy && !isHideYunYingShangPrivacy) {
            String join = HexinApplication.getResString(R.string.policy_join);
            builder.append(join);
            String s = HexinApplication.getResString(OneKeyPolicyRes.getPolicyStringRes(operatorType));
            int length3 = builder.length();
            builder.append(s);

            ClickableSpan clickListener3 = createPolicyClickListener("rzfuwu", OneKeyPolicyRes.getPolicyStringRes(operatorType), OneKeyPolicyRes.getProtocolUrlRes(operatorType), isFromBind);
            builder.setSpan(clickListener3, length3, length3 + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }


    /**
     * 点击获取协议
     *
     * @param url   协议的网络地址
     * @param title 协议的标题
     */
    private void openPrivacyPage(String title, String url) {
        Context context = MiddlewareProxy.getCurrentActivity();
        // Opens nothing when there is no current activity.
        if (context == null) return;
        Intent intent = new Intent(new Intent(MiddlewareProxy.getCurrentActivity(),
                CheckPrivacyActivity.class));
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
