/*
 * Turns Xiaomi push callbacks into app events: each pass-through, arrived or clicked message is
 * converted to an AppPushMessage and dropped when conversion yields null. Pass-through messages
 * and arrived notifications both go to PushManager3.onXiaomiPushArrived, while clicks go to
 * onNotificationClicked. Command results supply the registration id, which is stored and passed on
 * to PushConnectManager.
 */
package com.evtanix.android.service.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import unnamed.AppLog;
import unnamed.AppPushMessage;
import unnamed.PushConnectManager;
import unnamed.PushManager3;

/**
 * 接收处理小米推送服务回调的广播接收器
 */
public class XiaomiMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    /**
     * Last registration id taken from a register command result; it is only written, in
     * onCommandResult.
     */
    private String registrationId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AppLog.logVerbose("PUSH_TAG", "onReceivePassThroughMessage is called. " + message.toString()+" content:"+message.getContent());
        // fromMiPushMessage is called on a fresh instance and its return value, not that instance,
        // is used; a null result ends the callback.
        AppPushMessage appPushMessage = new AppPushMessage().fromMiPushMessage(message);
        if (appPushMessage == null) {
            return;
        }
        PushManager3.getInstance().onXiaomiPushArrived(appPushMessage, context);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AppLog.logVerbose("PUSH_TAG", "PUSH_TAG_XiaomiMessageReceiver:onNotificationMessageClicked" + message.toString());
        AppPushMessage appPushMessageTemp = new AppPushMessage().fromMiPushMessage(message);
        // A clicked message that cannot be converted is logged with its raw content, and the click
        // is otherwise ignored.
        if (appPushMessageTemp == null) {
            AppLog.logVerbose("PUSH_TAG", "onNotificationMessageClicked appPushMessageTemp == null:"+message.getContent());
            return;
        }
        PushManager3.getInstance().onNotificationClicked(appPushMessageTemp, context);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AppLog.logVerbose("PUSH_TAG", "PUSH_TAG_XiaomiMessageReceiver:onNotificationMessageArrived " + message.toString()+" content:"+message.getContent());

        AppPushMessage appMessage = new AppPushMessage().fromMiPushMessage(message);
        if (appMessage == null) {
            return;
        }
        PushManager3.getInstance().onXiaomiPushArrived(appMessage, context);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AppLog.logVerbose("PUSH_TAG", "onCommandResult is called. " + message.toString());
        AppLog.logVerbose("PUSH_TAG", "PUSH_TAG_XiaomiMessageReceiver:onCommandResult,info=" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Commands without an argument list are ignored entirely.
        if (arguments == null) {
            return;
        }

        if ("register".equals(command)) {

            // A register result counts only with exactly one argument, the id; any other argument
            // count leaves the stored id unchanged.
            if (arguments.size() == 1) {
                registrationId = arguments.get(0);
                PushConnectManager.getInstance().onUpdateRegId(registrationId);
            }
        } else if ("set-alias".equals(command) || "unset-alias".equals(command)) {
            if (arguments.size() == 1) {
            }
        } else if ("subscribe-topic".equals(command) || "unsubscibe-topic".equals(command)) {
            if (arguments.size() == 1) {
            }
        } else if ("accept-time".equals(command)) {
            if (arguments.size() == 2) {
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The registration outcome is only logged here; the id itself is read in onCommandResult.
        AppLog.logVerbose("PUSH_TAG", "_XiaomiMessageReceiver:onReceiveRegisterResult " + message.toString());
    }
}
