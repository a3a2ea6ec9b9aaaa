/*
 * Bridges Huawei push callbacks into the app: a non-empty token is handed to PushConnectManager
 * for binding, and pass-through payloads are decoded as text and handed to PushManager3.
 */
package com.evtanix.android.service.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import unnamed.AppLog;
import unnamed.PushConnectManager;
import unnamed.PushManager3;

/**
 * 接收处理华为推送服务回调的广播接收器
 */
public class HuaweiMessageReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // An empty or null token means the token request failed, so it is reported remotely and no
        // binding is attempted.
        if (TextUtils.isEmpty(token)) {
            AppLog.logRemote("push", -1, -1, -1, "HUAWEI_TAG_HuaweiMessageReceiver:onToken 请求失败");
            return;
        }

        AppLog.logVerbose("HUAWEI_TAG", "huaweitoken = " + token);
        PushConnectManager.getInstance().huaweiPushBinding(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below exists only
            // because this String constructor declares the checked exception.
            String content = new String(msg, "UTF-8");
            AppLog.logVerbose("HUAWEI_TAG", "收到透传 content = " + content);
            PushManager3.getInstance().onHuaweiPushArrived(context, content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
