/*
 * Helpers for the account-opening entry point. getBeldaviaUrl posts a broker id to a configuration
 * endpoint and returns either the parsed JSON map or an error text through HttpCallback. qrCode
 * opens the QR scanner only once camera permission is granted, and reloadPage sends a refresh
 * signal through the shared MyHandle. The methods share no state.
 */
package com.beldavia.app.cfmmckh.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beldavia.common.handle.MyHandle;
import com.beldavia.common.utils.StringUitl;
import com.beldavia.picture.manager.PhotoManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ColorUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import unnamed.FingerprintSupport;
import unnamed.PermissionRequester;
import okhttp3.RequestBody;

public class ManagerUtil {

    public static void getBeldaviaUrl(String baseUrl, String brokerId, HttpCallback callback) {
        // A blank base address fails at once on the calling thread and sends no request; every
        // other outcome reaches the callback later, on an OkHttp worker thread.
        if (StringUitl.isBlank(baseUrl)) {
            callback.fail("地址为空！ ");
            return;
        }
        baseUrl = baseUrl.trim() + "/brokerConfig";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("brokerId", brokerId);
        // The body is a one-field JSON object, for example {"brokerId":"B1"}.
        String jsonStr = new Gson().toJson(reqMap);
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder()
                .post(formBody)
                .url(baseUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                Log.e("tag", "responseCode = " + responseCode);
                // Only status 200 counts as success; any other code, other 2xx codes included, is
                // reported as "HTTP " plus the code.
                if (responseCode == 200) {
                    String result = response.body().string();
                    Map<String, Object> data;
                    try {
                        // Parsing with Map.class gives a generic map, so JSON numbers arrive as
                        // Double and nested objects as maps; malformed text or a non-object body
                        // throws a JsonParseException subtype, which ends in fail.
                        data = new Gson().fromJson(result, Map.class);
                    } catch (JsonParseException e) {
                        callback.fail(e.getMessage());
                        return;
                    }
                    // An empty body parses to null and is reported as "Empty response" instead of
                    // reaching success.
                    if (data == null) {
                        callback.fail("Empty response");
                        return;
                    }
                    callback.success(data);
                } else {
                    response.close();
                    callback.fail("HTTP " + responseCode);
                }
            }
        });
    }

    //扫一扫
    public static int qrCode(AppCompatActivity mContext) {

        //动态申请权限 相机权限
        {
            // Below API 23 the runtime check is skipped and the scanner opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = ColorUtils.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                // 权限是否已经 授权 GRANTED---授权 DENIED---拒绝

                if (FingerprintSupport.shouldShowRationale(mContext, new String[]{Manifest.permission.CAMERA})) {
                    Toast.makeText(mContext, "相机需授权", Toast.LENGTH_SHORT).show();
                }
                // When permission is denied, the request goes out with code 7770 and -1 is
                // returned without opening the scanner, so the caller must call again after the
                // grant result arrives.
                if (checkPermission == PackageManager.PERMISSION_DENIED) {
                    //没有权限去申请
                    PermissionRequester.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 7770);
                    return -1;
                }
            }
        }
        PhotoManager.initInstance(mContext).qrCode();
        return 9992;
    }

    /**
     * 通知刷新页面
     */
    public static void reloadPage() {
        MyHandle handle = MyHandle.getMyHandle();
        // When no shared handle exists, the refresh signal is dropped silently.
        if (handle != null) {
            handle.sendEmptyMessage(-103);
        }
    }

}
