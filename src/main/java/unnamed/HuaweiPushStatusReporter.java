/*
 * Tells the server whether Huawei push is running on this device, and does so only on EMUI:
 * reportStart sends status "1" and reportKilled sends "0". sendStatus gathers the user id, the
 * Huawei registration token and an app id chosen by the test-server flag. postStatus then builds
 * the request URL from a resource template and sends it on a new background thread, only logging
 * the result.
 */
package unnamed;

import android.os.Process;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HuaweiPushStatusReporter {

    private static final String TAG = "HuaweiPushBackendOperations";

    public static void reportStart() {
        if (OsJudgement.isEmuiOs()) {
            AppLog.logInfo(TAG , "sendHuaweiPushStatusStart ");
            sendStatus("1");
        }
    }

    public static void reportKilled() {
        if (OsJudgement.isEmuiOs()) {
            AppLog.logInfo(TAG, "sendHuaweiPushStatusKilled ");
            sendStatus("0");
        }
    }

    private static void sendStatus(String status) {//发送请求
        String uid = MiddlewareProxy.getUserId();
        String huaWeiToken = PushConnectManager.getInstance().getHuaweiRegId();
        String appId = ServerConfig.useTestServer ? "hw269" : "hw194";

        AppLog.logInfo(TAG, "sendHuaweiPushStatus appid: " + appId
                + ",huawei token:" + huaWeiToken);
        postStatus(appId, uid, status, huaWeiToken);
    }

    /**
     * 将推送状态发送给服务器端
     *
     * @param appid
     * @param uid
     * @param status
     * @param endpoint 华为推送token
     */
    private static void postStatus(String appid, String uid, String status, String endpoint) {
        // If the app id, the user id or the token is empty, the report is skipped entirely and
        // nothing is retried later.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(endpoint)) {
            return;
        }
        String url;

        try {
            // The template comes from ResourceUrlManager, so a runtime override of
            // huawei_client_status applies. Its placeholders are filled in the order appid, uid,
            // status, endpoint, each URL-encoded as UTF-8.
            url = String.format(ResourceUrlManager.getInstance().getStringById(R.string.huawei_client_status),
                    URLEncoder.encode(appid, "utf-8"),
                    URLEncoder.encode(uid, "utf-8"),
                    URLEncoder.encode(status, "utf-8"),
                    URLEncoder.encode(endpoint, "utf-8"));
            AppLog.logInfo(TAG, "Huawei Client Send Status:url = " + url);
            // The blocking request runs off the calling thread. Its result is only logged and
            // never returned to the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {//异步，后台线程运行
                    // Raises this background thread to the audio-urgent priority before the
                    // request starts.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    AppLog.logInfo(TAG, "Huawei Status Request Result is :" + HexinUtils.requestJsonString(url));
                }
            }).start();
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
        }
    }
}
