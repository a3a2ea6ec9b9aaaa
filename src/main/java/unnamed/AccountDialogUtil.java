/*
 * Account helpers: two parsers read a popup text and jump URL from a config JSON and a "dyf" value
 * from a response, one builder turns the last login account into an encrypted, encoded parameter,
 * and the rest show a bottom dialog for switching account or logging out. In the dialog, the
 * switch and logout buttons dismiss it, log a BehaviorTracker event, then dispatch a StockAction
 * through MiddlewareProxy; cancel only dismisses and logs. setupDialogWindow runs before show so
 * that the width, position and animation apply when the dialog appears.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AccountDialogUtil {

    /**
     * Holder for one popup entry; it is built only when both fields were read.
     */
    public static class PopupInfo {
        public String text;
        public String jumpUrl;
    }

    /**
     * The value under configKey is read as a string and parsed as a second JSON object holding
     * "text" and "jumpurl". Empty input, bad JSON or any missing key yields null, because the
     * exception skips the assignment to info. Example: {"k":"{\"text\":\"Hi\",\"jumpurl\":\"u\"}"}
     * with key "k" gives text "Hi" and jumpUrl "u".
     */
    public static PopupInfo parsePopupInfo(String fileContent, String configKey) {
        if (TextUtils.isEmpty(fileContent)) return null;
        PopupInfo info = null;
        try {
            JSONObject root = new JSONObject(fileContent);
            String stocknameStr = root.getString(configKey);
            JSONObject stocknameJson = new JSONObject(stocknameStr);
            String text = stocknameJson.getString("text");
            String jumpurl = stocknameJson.getString("jumpurl");
            info = new PopupInfo();
            info.text = text;
            info.jumpUrl = jumpurl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns result.dyf only when errorcode is 0. Example: {"errorcode":0,"result":{"dyf":"7"}}
     * gives "7"; errorcode 1, a missing field or bad JSON gives null.
     */
    public static String parseDyfValue(String data) {
        if (TextUtils.isEmpty(data)) return null;
        try {
            JSONObject root = new JSONObject(data);
            if (root.getInt("errorcode") == 0) {
                JSONObject result = root.getJSONObject("result");
                return result.getString("dyf");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null unless the last login account has both an account number and a branch code.
     * Joins them as "number|branch", e.g. "123|45", encrypts the UTF-8 bytes with RsaCipher using
     * the key text read from CacheStorage, encodes the result with Base643, then URL-encodes it
     * for use as a request parameter. Any exception returns null.
     */
    public static String buildSignedParam() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) return null;
        String accountNo = account.getAccountNo();
        if (TextUtils.isEmpty(accountNo)) return null;
        String branchCode = account.getBranchCode();
        if (TextUtils.isEmpty(branchCode)) return null;
        String zjzh = accountNo;
        String yybdm = branchCode;
        String param = zjzh + "|" + yybdm;
        try {
            RsaCipher rsa = new RsaCipher();
            byte[] bytes = CacheStorage.readFileBytes("rsa_hotfix_public_key.pem");
            String pubKey = new String(bytes, "utf-8");
            rsa.setKey(pubKey);
            byte[] paramBytes = param.getBytes("utf-8");
            byte[] encryptData = rsa.encrypt(rsa.getKey(), paramBytes);
            String paramStr = Base643.encode(encryptData);
            return URLEncoder.encode(paramStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showLogoutDialog() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        // Inflated without a parent, so the layout params are given explicitly when the view is
        // set: full width and wrapped height.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_contentview_choose, null);
        final Dialog mChooseDialog = new CustomDialog(activity, R.style.JiaoYiDialog);
        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mChooseDialog.setContentView(view, lay);

        // Button lookups go through the dialog, so they find views only after setContentView.
        View switchAccountBtn = mChooseDialog.findViewById(R.id.switchAccount);
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooseDialog != null) mChooseDialog.dismiss();
                BehaviorTracker.logPageToggle("fuwu_zichan_tuichu.qiehuan", false);
                // The runtime data manager is re-enabled before the switch action is dispatched; a
                // missing manager is skipped.
                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    runtimeDataManager.setEnabled(true);
                }
                switchAccount();
            }
        });

        View exitLoginBtn = mChooseDialog.findViewById(R.id.exit_login);
        exitLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 退出登录
                if (mChooseDialog != null) mChooseDialog.dismiss();
                BehaviorTracker.logPageToggle("fuwu_zichan_tuichu.tuichu", false);
                exitLogin();
            }
        });

        View cancelBtn = mChooseDialog.findViewById(com.beldavia.app.cfmmckh.R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooseDialog != null) mChooseDialog.dismiss();
                BehaviorTracker.logPageToggle("fuwu_zichan_tuichu.quxiao", false);
            }
        });

        setupDialogWindow(mChooseDialog, activity);
        mChooseDialog.show();
    }

    /**
     * Chooses action 12030 when the account manager holds at least one account, otherwise 12002,
     * and dispatches it marked processing and suspended.
     */
    public static void switchAccount() {
        ActionRequest request;
        if (!WeituoAccountManager.getInstance().getAccounts().isEmpty()) {
            request = new StockAction(1, 12030);
        } else {
            request = new StockAction(1, 12002);
        }
        request.setProcessingAndSuspended(true, true);
        MiddlewareProxy.executorAction(request);
    }

    /**
     * Clears the session first, then dispatches action 2790 with the same flags as switchAccount.
     */
    public static void exitLogin() {
        WeituoAccountManager.getInstance().clearSession();
        ActionRequest request = new StockAction(1, 2790);
        request.setProcessingAndSuspended(true, true);
        MiddlewareProxy.executorAction(request);
    }

    /**
     * Tapping outside cancels the dialog. The window is widened to the default display's width in
     * pixels, pinned to the bottom and given the BottomDialogAnimation style.
     */
    public static void setupDialogWindow(Dialog mChooseDialog, Context context) {
        mChooseDialog.setCanceledOnTouchOutside(true);
        Window window = mChooseDialog.getWindow();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = window.getAttributes();
        Display d = wm.getDefaultDisplay();
        p.width = d.getWidth();
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }
}
