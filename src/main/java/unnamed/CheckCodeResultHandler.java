/*
 * Turns server result codes of check-code requests into toasts. Each factory returns a
 * ResultCallback that closes over the given Context and CompleteCallback. Its onResult picks a
 * message, or none, from errorCode and then always forwards requestType and errorCode to the
 * CompleteCallback. createResultHandler covers code-sending results and createModifyResultHandler
 * covers code-checking results. Both return null when context is null, so callers must check the
 * result.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;

/**
 * 验证码请求结果处理器：根据不同的 errorCode 给出相对应的Toast提示。
 */
public class CheckCodeResultHandler {

    /**
     * 处理下发验证码的结果
     */
    public static ResultCallback createResultHandler(Context context, CompleteCallback callback) {
        if (context == null) {
            AppLog.logError("CheckCodeResultHandler", "context == null");
            return null;
        }
        return new ResultCallback() {
            @Override
            public void onResult(int requestType, int errorCode, String response, String mobile) {
                // Several codes share a text: -5, -3105 and -3001 all show the invalid-mobile
                // message, and 2, -3111, -10 and -3002 to -3004 all show the try-tomorrow message.
                switch (errorCode) {
                    case 0:
                        showToast(context, context.getString(R.string.ths_login_tips_checkcode_has_send));
                        break;
                    case -5:
                        showToast(context, context.getString(R.string.ths_login_mobile_invalid));
                        break;
                    case -3104:
                        showToast(context, context.getString(R.string.ths_login_username_existed));
                        break;
                    case -3103:
                        showToast(context, context.getString(R.string.ths_login_username_cannot_be_mobile));
                        break;
                    case 2:
                    case -3111:
                    case -10:
                        showToast(context, context.getString(R.string.ths_login_please_try_tomorrow));
                        break;
                    case -3105:
                    case -3001:
                        showToast(context, context.getString(R.string.ths_login_mobile_invalid));
                        break;
                    // -3102 shows nothing but still reaches the completion callback.
                    case -3102:
                        break;
                    case -3002:
                    case -3003:
                    case -3004:
                        showToast(context, context.getString(R.string.ths_login_please_try_tomorrow));
                        break;
                    // -2 is only logged together with the server text; no toast appears.
                    case -2:
                        AppLog.logError("CheckCodeResultHandler", "msg = " + response + "  errorCode = " + errorCode);
                        break;
                    // Unknown codes show the server's own text when there is one, otherwise a
                    // generic failure: errorCode 7 with an empty response shows the failure
                    // string.
                    default:
                        if (!TextUtils.isEmpty(response)) {
                            showToast(context, response);
                        } else {
                            showToast(context, context.getString(R.string.ths_login_operate_failed));
                        }
                        break;
                }
                // Runs for every code, the silent ones included.
                notifyCallback(callback, requestType, errorCode);
            }
        };
    }

    /**
     * 处理校验验证码的结果
     */
    public static ResultCallback createModifyResultHandler(Context context, CompleteCallback callback) {
        if (context == null) {
            AppLog.logError("CheckCodeResultHandler", "context == null");
            return null;
        }

        return new ResultCallback() {
            @Override
            public void onResult(int requestType, int errorCode, String response, String mobile) {
                // -6, -2, -3201 and -3202 all mean a wrong code; for requestType 10 only a log
                // line is written instead of a toast.
                switch (errorCode) {
                    case -6:
                    case -2:
                    case -3201:
                    case -3202:
                        if (requestType == 10) {
                            AppLog.logError("CheckCodeResultHandler", "验证码不对， requestType == LoginUtils.TYPE_MODIFY_PSD");
                        } else {
                            showToast(context, context.getString(R.string.ths_login_checkcode_is_wrong));
                        }
                        break;
                    // Success shows nothing here; the caller learns of it through the completion
                    // callback.
                    case 0:
                        break;
                    default:
                        if (!TextUtils.isEmpty(response)) {
                            showToast(context, response);
                        } else {
                            showToast(context, context.getString(R.string.ths_login_operate_failed));
                        }
                }
                notifyCallback(callback, requestType, errorCode);
            }
        };
    }

    /**
     * A null context or empty text is logged instead of shown, so no blank toast can appear.
     */
    private static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.showWithContextDurationGravity(context, msg, 2000, 1);
        } else {
            AppLog.logError("CheckCodeResultHandler", "context == null || TextUtils.isEmpty(msg)");
        }
    }

    /**
     * A null callback is skipped; otherwise onComplete is handed to ThreadUtils.runOnUiThread with
     * the two values captured as finals.
     */
    private static void notifyCallback(CompleteCallback callback, final int requestType, final int errorCode) {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(requestType, errorCode);
                }
            });
        }
    }

    /**
     * Told after each toast decision, with the same requestType and errorCode that the
     * ResultCallback received.
     */
    public interface CompleteCallback {
        void onComplete(int requestType, int errorCode);
    }

    /**
     * Built by the factories above and passed to CheckCodeLoginClient's constructors.
     */
    public interface ResultCallback {
        public void onResult(int requestType, int errorCode, String response, String mobile);
    }
}
