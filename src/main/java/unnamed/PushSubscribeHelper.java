/*
 * Asks the server to turn push notifications on or off for the current user and records the
 * outcome per user in shared preferences. openPush and closePush build a request URL from the user
 * id, a token derived from it and the cipher id, then fetch it on a pool thread. Both write to the
 * same preference name keyed by user id, storing request_operate_success or their own failure
 * value, so the latest call of either kind overwrites the earlier status. isSuccess decides
 * success from the response body's errorcode.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送开关请求辅助类
 * 请求结果按用户记录到sp中
 */
public class PushSubscribeHelper {


    private static PushSubscribeHelper instance;

    private PushSubscribeHelper() {
    }

    public static PushSubscribeHelper getInstance() {
        if (instance == null) {
            instance = new PushSubscribeHelper();
        }
        return instance;
    }


    /**
     * 请求开启推送
     */
    public void openPush() {
        // Read on the calling thread and kept final, so the status is stored under the user who
        // made the call even if the user changes before the task runs.
        final String userId = MiddlewareProxy.getUserId();
        Codec codec = HexinUtils.getBaseAsymmetryCipher();
        String decryId = HexinUtils.getDecryToken(userId, codec);
        // The format string takes, in order, the user id, the derived token and the cipher id.
        final String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.liejin_open_xinhao_push), userId, decryId, codec.getId());
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String responsebody = HexinUtils.requestJsonString(HexinUtils.urlSpecialCharReplace(url));
                AppLog.logDebug("UserOtherInfoRequestHelper", "open data: " + responsebody);
                //没有网络的话 失败
                int cnet = HexinUtils.currentNetworkType(HexinApplication.getHxApplication());
                // The network check comes after the request, and a network type of 0 records a
                // failure even if a body was returned.
                if (cnet == 0) {
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "open_fail");
                    return;
                }

                if (TextUtils.isEmpty(responsebody)) {//什么也没获取到
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "open_fail");
                    return;
                }
                //请求成功
                boolean resultSuccess = isSuccess(responsebody);
                if (resultSuccess) {
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "request_operate_success");
                } else {
                    //请求失败
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "open_fail");
                }

            }
        });
    }

    /**
     * Mirrors openPush with the close URL and stores close_fail on every failure path.
     */
    public void closePush() {
        final String userId = MiddlewareProxy.getUserId();
        Codec codec = HexinUtils.getBaseAsymmetryCipher();
        String decryId = HexinUtils.getDecryToken(userId, codec);
        final String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.liejin_close_xinhao_push), userId,
                decryId, codec.getId());
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String responsebody = HexinUtils.requestJsonString(HexinUtils.urlSpecialCharReplace(url));
                AppLog.logDebug("UserOtherInfoRequestHelper", "open data: " + responsebody);
                //没有网络的话 失败
                int cnet = HexinUtils.currentNetworkType(HexinApplication.getHxApplication());
                if (cnet == 0) {
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "close_fail");
                    return;
                }

                if (TextUtils.isEmpty(responsebody)) {//什么也没获取到
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "close_fail");
                    return;
                }
                //请求成功
                boolean resultSuccess = isSuccess(responsebody);
                if (resultSuccess) {
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "request_operate_success");
                } else {
                    //请求失败
                    SharedPrefs.putString("sp_name_dingyue_push_request_operate_status", userId, "close_fail");
                }

            }
        });
    }

    /**
     * errorcode是否为0
     */
    public boolean isSuccess(String responsebody) {
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(responsebody);
            // optInt returns 0 when errorcode is missing or not numeric, so such a body counts as
            // success, while a body that is not a JSON object throws and gives false.
            boolean is200 = jsonObject.optInt("errorcode") == 0;
            if (is200) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
