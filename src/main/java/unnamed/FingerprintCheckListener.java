package unnamed;

import android.content.Context;

/**
 * 指纹对比监听器
 **/

public interface FingerprintCheckListener {
    /**
     * 指纹比对失败
     */
    void onFingerprintCheckFailed(FingerprintAuthController controller, boolean justCancel);

    /**
     * 指纹比对成功
     */
    void onFingerprintCheckSuccess(FingerprintAuthController controller);

    /**
     * 指纹比对异常终止
     */
    void onFingerprintCheckError(Context context, int errorCode, CharSequence errString);

    /**
     * 指纹对比窗口关闭
     */
    void onFingerprintDismiss();
}
