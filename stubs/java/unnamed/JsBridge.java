/*
 * Stand-in for the LZQH account-opening SDK's page bridge (not served), the object its page calls as
 * window.jtoJHandle: it holds the callback that the page's calls go to; no opening page is served here.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class JsBridge {

    /** What the opening page asks of the app. */
    public interface JsBridgeCallback {
        void onPhotoAction(String actionType, int type, String cookies);

        void onNativeAction(Map<String, String> resultMap);

        void onUploadLog();

        void onLog(String message);

        void onCall(String mobileNo);

        void onGetRegistMobileNo();

        void onCheckVersion(String callbackFunc);

        void onOpenAccount(String result, String idNo, String empNo, String custNo, String postId, String status,
                String message);

        void onGetNetworkInfo(String callback);

        void onClearCookies();

        void onPageReady();

        void onGetMacAddress();

        void onSetLoginInfo(String username, String password);

        void onGetLoginInfo(String callback);
    }

    private JsBridgeCallback callback;

    public JsBridge(Context context) {
    }

    public void registerCallback(JsBridgeCallback callback) {
        this.callback = callback;
    }
}
