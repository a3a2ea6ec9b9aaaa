/*
 * Wraps the platform fingerprint service for the app. It reports whether hardware and enrolled
 * fingerprints exist, runs a scan bound to a keystore cipher, and detects whether the set of
 * enrolled fingers differs from the last saved set. authenticate generates an AES key, initialises
 * a cipher with it and starts the scan, keeping a CancellationSignal that cancelAuthentication
 * uses to stop it. Change detection reads finger ids through hidden methods by reflection.
 * syncEnrolledFingerprintIds saves them as JSON in a per-user file, and isFingerprintChanged
 * compares that file with the live list. The class also holds one confirmation dialog at a time,
 * plus the switch dialog that sends the user back to login.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指纹识别
 **/
public class FingerprintCheckManager {
    private static FingerprintCheckManager instance;

    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private KeyStore keyStore;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;
    private CustomDialog confirmDialog;

    /**
     * Both services are fetched only on API 23 and above; below that they stay null.
     */
    private FingerprintCheckManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = HexinApplication.getHxApplication().getSystemService(FingerprintManager.class);
            keyguardManager = (KeyguardManager) HexinApplication.getHxApplication().getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    public static FingerprintCheckManager getInstance() {
        if (instance == null) {
            instance = new FingerprintCheckManager();
        }
        return instance;
    }

    /**
     * 判断是否有指纹器件
     */
    private boolean detectHardware() {
        // Returns false below API 23, when the service is missing, or when the query throws
        // SecurityException, which is logged rather than passed on.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (fingerprintManager != null &&
                        fingerprintManager.isHardwareDetected()) {
                    result = true;
                }
            } catch (SecurityException ex) {
                AppLog.logThrowable(ex);
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断是否支持指纹功能
     */
    public boolean isFingerprintSupported() {
        return detectHardware();
    }

    /**
     * 判断设备是否有安全锁（锁屏密码、手势指纹等）
     */
    public boolean isDeviceSecure() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above this counts any secure lock screen, not only fingerprints.
            return keyguardManager.isKeyguardSecure();
        }
        return result;
    }

    /**
     * 判断是否已经录入指纹
     * @return boolean
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolledFingerprint() {
        boolean result = false;
        // Hardware is checked first, so a device without a sensor reports no enrolled
        // fingerprints.
        if (detectHardware() &&
                fingerprintManager != null &&
                fingerprintManager.hasEnrolledFingerprints()) {
            result = true;
        }
        return result;
    }

    /**
     * 指纹密钥的别名
     */
    private static final String KEY_NAME = "hexin_fingerprint_key_name";

    /**
     * 在安全密钥库中创建密钥
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKey() {
        try {
            if (keyStore == null) {
                // The keystore object is created once and kept. initCipher relies on it, so
                // createKey must run before initCipher.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            }
            keyStore.load(null);
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Each call generates a new key under the same alias, replacing the previous one. The
            // key requires user authentication before use, which is why the cipher goes to the
            // scan as a CryptoObject. The GCM mode with no padding set here is the mode initCipher
            // requests.
            keyGen.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            keyGen.generateKey();
            return true;
        } catch (Exception e) {
            AppLog.logError("FingerCheckManager ", "FingerCheckManager create key fail.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化密文类
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            // Loads the keystore again before fetching the key that createKey stored under
            // KEY_NAME.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // The Cipher instance is created once and re-initialised with the latest key on each
            // call.
            if (cipher == null) {
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_GCM + "/"
                        + KeyProperties.ENCRYPTION_PADDING_NONE);
            }

            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            AppLog.logError("FingerCheckManager ", "FingerCheckManager initCipher fail.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始指纹认证
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate(Context context, FingerprintManager.AuthenticationCallback authenticationCallback) {
        try {
            // The short-circuit order matters: initCipher runs only after createKey succeeds. On
            // either failure the method returns quietly and the callback is never invoked, so a
            // caller waiting on it gets no result.
            if (!createKey() || !initCipher()) {
                return;
            }

            // A fresh signal for each scan replaces the stored one, so cancelAuthentication
            // reaches only the most recent scan.
            cancellationSignal = new CancellationSignal();
            if (fingerprintManager != null) {
                // Flags are 0, and callbacks are delivered on the context's main looper, so
                // listener code runs on the UI thread.
                fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, authenticationCallback, new Handler(context.getMainLooper()));
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void cancelAuthentication() {
        // Nulling the signal makes a second call do nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * 获取录入指纹id（通过反射调用隐藏接口）
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> getEnrolledFingerprintIds() {
        List<String> fpIds = null;
        // On API 29 and above it returns null without trying. isFingerprintChanged then reports no
        // change, and syncEnrolledFingerprintIds returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return fpIds;
        }

        try {
            // getEnrolledFingerprints and getFingerId are looked up by reflection. Any failure,
            // including a null service below API 23, is caught and yields null rather than a
            // partial list.
            Method getIdsMethod = fingerprintManager.getClass().getDeclaredMethod("getEnrolledFingerprints");
            getIdsMethod.setAccessible(true);
            fpIds = new ArrayList<>();
            List fingerprints = (List)getIdsMethod.invoke(fingerprintManager);
            for (int i = 0; i < fingerprints.size(); i++) {
                Object fp = fingerprints.get(i);
                Method getIdMethod = fp.getClass().getDeclaredMethod("getFingerId");
                getIdMethod.setAccessible(true);
                // Each id is kept as its toString text, so ids are later compared as strings.
                String fpId = getIdMethod.invoke(fp).toString();
                fpIds.add(fpId);
            }
        } catch (Exception e) {
            AppLog.logError("FingerCheckManager ", "FingerCheckManager getEnrollFingerprintsId fial.");
            e.printStackTrace();
            fpIds = null;
        }

        return fpIds;
    }

    /**
     * 搜集移动端指纹库指纹，并保存在本地
     */
    public boolean syncEnrolledFingerprintIds() {
        // Returns true only after the ids were read and written; with no enrolled fingers the
        // saved file is deleted and false is returned.
        if (hasEnrolledFingerprint()) {
            try {
                List<String> fpIds = getEnrolledFingerprintIds();
                if (fpIds != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String fpKey : fpIds) {
                        JSONObject jsonObject = new JSONObject();
                        // Ids 3 and 7 are saved as
                        // [{"json_fingerprint_key":"3"},{"json_fingerprint_key":"7"}].
                        jsonObject.put("json_fingerprint_key", fpKey);
                        jsonArray.put(jsonObject);
                    }

                    String fpIdsString = jsonArray.toString();
                    saveLocalFingerprintIds(fpIdsString);
                    return true;
                }
            } catch (Exception e) {
                AppLog.logError("FingerCheckManager ", "FingerCheckManager saveEnrollFingerprintsId fail");
                e.printStackTrace();
            }
        } else {
            // 移动端指纹库已不存在指纹时，移除本地已存储指纹ID
            clearLocalFingerprintIds();
        }

        return false;
    }

    /**
     * 获取本地存储的已录入指纹Id
     */
    private List<String> getLocalFingerprintIds() {
        try {
            List<String> fpIds = new ArrayList<>();
            // Any read or parse failure is logged and gives null, not an empty list;
            // isFingerprintChanged treats null as no change.
            JSONArray jsonArray = new JSONArray(readLocalFingerprintIds());
            for (int i = 0; i < jsonArray.length(); i++) {
                String fpId = jsonArray.getJSONObject(i).getString("json_fingerprint_key");
                fpIds.add(fpId);
            }
            return fpIds;
        } catch (Exception e) {
            AppLog.logError("FingerCheckManager ", "FingerCheckManager getLocalFingerprintsId fail.");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 保存移动端指纹库已录入指纹到本地
     */
    private void saveLocalFingerprintIds(String fpIdsStr) {
        if (!TextUtils.isEmpty(fpIdsStr)) {
            // The file name is built from the current user id, so saved ids are kept per user.
            CacheStorage.writeFilesString(buildFilePath(MiddlewareProxy.getUserId(), "local_finger_ids.bat"), fpIdsStr);
        }
    }

    public void clearLocalFingerprintIds() {
        CacheStorage.deleteFilesDirFile(buildFilePath(MiddlewareProxy.getUserId(), "local_finger_ids.bat"));
    }

    /**
     * 读取本地存储的已录入指纹Id字符串
     */
    private String readLocalFingerprintIds() {
        return CacheStorage.readFilesString(buildFilePath(MiddlewareProxy.getUserId(), "local_finger_ids.bat"));
    }

    private String buildFilePath(String userId, String tail) {
        return userId + tail;
    }

    /**
     * 判断指纹是否发生变化
     */
    public boolean isFingerprintChanged() {
        // If either list is null, no change is reported.
        List<String> localFindgerIds = getLocalFingerprintIds();
        List<String> enrolledFindgerIds = getEnrolledFingerprintIds();

        // 数量对比
        if ((localFindgerIds != null && enrolledFindgerIds != null)
            && (localFindgerIds.size() != enrolledFindgerIds.size())) {
            return true;
        }

        // 内容比对
        if (localFindgerIds != null && enrolledFindgerIds != null) {
            // Both lists are sorted the same way, as strings, and compared pairwise; the size
            // check above guarantees equal lengths. Example: saved 7,3 and enrolled 3,9 sort to
            // 3,7 and 3,9, differ at index 1, and the method returns true.
            Collections.sort(localFindgerIds);
            Collections.sort(enrolledFindgerIds);
            for (int i = 0; i < localFindgerIds.size(); i++) {
                if (!localFindgerIds.get(i).equals(enrolledFindgerIds.get(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 展示提示弹窗
     */
    public void showConfirmDialog(Context context, String title, String message,
                                  String leftBtnText, String rightBtnText,
                                  final ConfirmClickListener clickListener) {
        // Defaults showCloseBtn to true, so an open confirmation is replaced.
        showConfirmDialog(context, title, message, leftBtnText, rightBtnText, clickListener, true);
    }

    public void showConfirmDialog(Context context, String title, String message,
                                  String leftBtnText, String rightBtnText,
                                  final ConfirmClickListener clickListener,
                                  boolean showCloseBtn) {
        // Only one confirmation exists at a time. With showCloseBtn false a showing dialog is kept
        // and the new request is dropped; otherwise the old dialog is dismissed and replaced.
        if (confirmDialog != null
                && confirmDialog.isShowing()) {
            if (!showCloseBtn) {
                return;
            }
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // An empty or null message picks the prompt dialog, and then only ok_btn is wired below,
        // so the listener can only receive true.
        if (TextUtils.isEmpty(message)) {
            confirmDialog = DialogFactory.createPromptDialog(context, title, rightBtnText, leftBtnText);
        } else {
            confirmDialog = DialogFactory.createWeituoConfirmDialog(context, title,
                    rightBtnText, message, leftBtnText);
        }

        if (confirmDialog != null) {
            confirmDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击右侧按钮
                    if (clickListener != null) {
                        // The right button calls the listener before dismissing, while the left
                        // button dismisses first; either way the field ends up null.
                        clickListener.onClick(true);
                    }

                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                }
            });

            if (!TextUtils.isEmpty(message)) {
                confirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击左侧按钮
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }

                        if (clickListener != null) {
                            clickListener.onClick(false);
                        }
                    }
                });
            }

            // 回退键无效
            confirmDialog.setCancelable(false);
            // The identity comparison means that dismissing a dialog that was already replaced
            // leaves the newer dialog in the field.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field when this dialog is dismissed means a later isShowing check
                    // never sees a stale dialog.
                    if (confirmDialog == dialogInterface) {
                        confirmDialog = null;
                    }
                }
            });
            confirmDialog.show();
        }
    }

    public boolean dismissConfirmDialog() {
        if (confirmDialog != null
                && confirmDialog.isShowing()) {
            // The field is cleared by the dismiss listener, not here.
            confirmDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 判断是否已过期
     */
    public static boolean isFingerprintExpired(long bindTimestamp) {
        // The bound is inclusive, so exactly 15 days after the bind time already counts as
        // expired; both times are in milliseconds.
        long currentTimestamp = System.currentTimeMillis();
        // 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 毫秒
        return currentTimestamp >= (bindTimestamp + 1296000000L);
    }

    /**
     * 展示指纹变更或关闭的提示弹窗，确认后重新登录该账户
     */
    public void showFingerprintSwitchDialog(final WeituoAccount account) {
        Context context = MiddlewareProxy.getCurrentActivity();
        String title = context.getResources().getString(R.string.revise_notice);
        String leftBtn = context.getResources().getString(R.string.finger_to_pwd_login);
        // Still-enrolled fingerprints are treated as a change of fingers, and none as fingerprints
        // turned off; the right button label follows this.
        final boolean isModify = FingerprintCheckManager.getInstance().hasEnrolledFingerprint();
        String rightBtn = isModify ? context.getResources().getString(R.string.finger_modify_dialog) :
                context.getResources().getString(R.string.finger_close_dialog);
        // A null message selects the prompt dialog, so only the right button reaches this
        // listener.
        getInstance().showConfirmDialog(context, title, null, leftBtn, rightBtn, new ConfirmClickListener() {
            @Override
            public void onClick(boolean isRight) {
                if(isRight) {
                    if(isModify) {
                        //指纹变更
                        BehaviorTracker.logStockAction(1,"jiaoyi_dlyichang_zhiwenbiangeng.mmdenglu",null,false);
                    }else {
                        //指纹关闭
                        BehaviorTracker.logStockAction(1,"jiaoyi_dlyichang_zhiwenguanbi.mmdenglu",null,false);
                    }
                    // On confirm, sets the binding manager's enabled flag and restarts login for
                    // the same account in the current activity.
                    FingerprintBindingManager.getInstance().setEnabled(true);
                    LoginManagerDialog.getInstance().startLoginWithAccount(MiddlewareProxy.getCurrentActivity(), account);
                }
            }
        });
    }
}
