/*
 * Runs one fingerprint check together with its on-screen prompt. startAuthentication asks
 * FingerprintCheckManager to scan and shows the dialog. The system callbacks built in the
 * constructor then report to the FingerprintCheckListener and close the prompt. A non-matching
 * finger only turns the tip red and shakes it, and leaves the scan running. Success, errors and
 * the dialog's button all end in stopAuthentication, which dismisses the dialog, fires
 * onFingerprintDismiss, drops the listener and cancels the scan. Because every stop clears the
 * listener, setListener must be called again before each new startAuthentication.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 指纹比对提示控制器
 **/

public class FingerprintAuthController {
    /**
     * True from startAuthentication until stopAuthentication; both the deferred dialog show and
     * isActive read it.
     */
    private boolean authenticating = false;
    private FingerprintManager.AuthenticationCallback authCallback;
    private CustomDialog dialog;
    private View contentView;
    private Context context;
    private FingerprintCheckListener listener;

    @TargetApi(23)
    public FingerprintAuthController(final Context context) {
        this.context = context;
        initDialog(context);
        authCallback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                if (listener != null) {
                    listener.onFingerprintCheckError(context, errorCode, errString);
                }
                // Stops only while a check or the prompt is still live, so an error that arrives
                // after stopAuthentication does not run the teardown a second time.
                if (isActive()) {
                    stopAuthentication();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (listener != null) {
                    listener.onFingerprintCheckSuccess(FingerprintAuthController.this);
                }
                // Success is reported before stopping because stopAuthentication clears the
                // listener; onFingerprintDismiss then follows the success call.
                stopAuthentication();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A failed match does not end the check: the tip shows the retry text in red and
                // shakes, and the listener gets justCancel false.
                showRetryTip();
                if (listener != null) {
                    listener.onFingerprintCheckFailed(FingerprintAuthController.this, false);
                }
            }
        };
    }

    /**
     * 设置提示文色
     */
    private void applyTipColor() {
        int color = ThemeManager.getColor(context, R.color.theme_text_222222_dddddd);
        TextView tv = (TextView) contentView.findViewById(R.id.fingerprint_tip);
        tv.setTextColor(color);
    }

    /**
     * 初始化提示弹窗
     */
    private void initDialog(final Context context) {
        String cancelStr = context.getResources().getString(R.string.button_cancel);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_check_fingerprint,null);
        // The content view is inflated before the dialog exists. If the factory returns null, the
        // method returns early and the tip colour is never set. Every later dialog call is guarded
        // by a null check.
        dialog = DialogFactory.createCustomViewDialogWithTheme(context, "", contentView, cancelStr, true);
        if (dialog == null) {
            return;
        }

        // The dialog's single button carries the cancel label but is found under the ok_btn id;
        // tapping it ends the check through stopAuthentication.
        Button cancelBtn = (Button) dialog.findViewById(R.id.ok_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAuthentication();
            }
        });

        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        applyTipColor();
    }

    /**
     * 展示重试提示及抖动动画
     */
    private void showRetryTip() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        final TextView tvMsg = (TextView) contentView.findViewById(R.id.fingerprint_tip);
        tvMsg.setText(R.string.finger_bind_check_try_again);
        tvMsg.setTextColor(ThemeManager.getColor(context, R.color.theme_red_ff0012_ff2433));
        tvMsg.startAnimation(animation);
    }

    /**
     * 设置指纹识别器状态监听
     */
    public void setListener(FingerprintCheckListener listener) {
        this.listener = listener;
    }

    /**
     * 开始指纹验证
     */
    public void startAuthentication() {
        authenticating = true;
        FingerprintCheckManager.getInstance().authenticate(context, authCallback);
        // The flag is read again inside the runnable, so if stopAuthentication has run before the
        // runnable executes, the tip is not reset and the dialog stays hidden.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (authenticating) {
                    showFingerprintTip();
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });

    }

    /**
     * 停止指纹验证
     */
    public void stopAuthentication() {
        authenticating = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onFingerprintDismiss();
        }
        // Cleared after the dismiss callback, so the listener hears onFingerprintDismiss for this
        // stop and receives nothing from later checks.
        listener = null;
        FingerprintCheckManager.getInstance().cancelAuthentication();
    }

    /**
     * 当前指纹识别器是否可用（在识别、提示中）
     */
    public boolean isActive() {
        // A null dialog counts as not showing, so without a dialog this only reflects the flag.
        return authenticating || (dialog != null
                && dialog.isShowing());

    }

    /**
     * 设置弹窗是否可以点击外部关闭
     */
    public void setCancelable(boolean cancel) {
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
    }

    /**
     * 展示指纹点击传感器提示
     */
    private void showFingerprintTip() {
        TextView tvMsg = (TextView) contentView.findViewById(R.id.fingerprint_tip);
        // Resets the text and colour that showRetryTip may have left from an earlier attempt.
        tvMsg.setTextColor(ThemeManager.getColor(context, R.color.text_dark_color));
        tvMsg.setText(R.string.finger_check);
    }
}
