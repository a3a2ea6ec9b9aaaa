/*
 * Wraps instant-messaging data into Android broadcast intents so receivers inside the host app can
 * react to messages, raw payloads and connection status. Each transmit method tags the intent with
 * a kind, a fresh id and the bound uid. It puts the content under one shared extra key and sends
 * the intent with a package-scoped action and required permission. Instances hold only the uid and
 * are created anew on each call.
 */
package com.evtanix.imsdk.msg.transmitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.util.UUID;

/**
 * 信息转播
 * 负责将接收到的信息处理后广播出去供各应用接收处理，
 * 由于使用的是broadcast方式，为了安全，
 * 必须对广播信息进行权限的设定
 */
public class MessageTransmitter {

    /**
     * Both are suffixes with the package name prepended at send time: for package a.b the action
     * becomes a.b.action.MESSAGE_RECEIVER, and receivers must hold
     * a.b.permission.MESSAGE_RECEIVER.
     */
    public static final String RECEIVER_ACTION = ".action.MESSAGE_RECEIVER";
    public static final String RECEIVER_PERMISSION = ".permission.MESSAGE_RECEIVER";

    /**
     * Intent extra keys; EXTRA_MESSAGE_CONTENT carries a Parcelable Message, a Parcelable Status
     * or a byte array, depending on the kind.
     */
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_RECEIVER_UID = "receiver_uid";
    public static final String EXTRA_RECEIVER_REMIND = "receiver_remind";
    public static final String EXTRA_RECEIVER_ID = "receiver_id";
    public static final String EXTRA_RECEIVER_TYPE = "receiver_type";
    public static final String EXTRA_MESSAGE_CONTENT = "receiver_content";


    /**
     * Values of EXTRA_RECEIVER_TYPE that tell receivers which kind of content the intent holds.
     */
    public static final String TYPE_PAYLOAD = "payload";
    public static final String TYPE_STATUS = "connect_status";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_UPDATE_MESSAGE = "message_update";

    /**
     * Stamped on every broadcast and onto each Message; if it is null or empty, message, update
     * and status broadcasts are dropped.
     */
    private String uid;

    /**
     * Returns a new instance on each call, so transmitters share no state.
     */
    public static MessageTransmitter get(String uid) {
        return new MessageTransmitter(uid);
    }

    private MessageTransmitter(String uid) {
        this.uid = uid;
    }

    public void transmitMessage(final Context context, final Message message, boolean doRemind) {
        if (message == null) return;
        MQLogger.get().error("MessageTransmitter:transmitMessage:msgId=" + message.getMid(), null);
        // Checked after the log line, so a missing uid still logs the message id but sends
        // nothing.
        if (uid == null || uid.equals("")) return;

        // Mutates the caller's Message so receivers see the uid the broadcast was sent under.
        message.setUid(uid);

        // Unique per broadcast, e.g. uid u1 at time 1000 gives u1_1000_ followed by a random UUID.
        String id = uid + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + RECEIVER_ACTION);
        intent.putExtra(EXTRA_RECEIVER_TYPE, TYPE_MESSAGE);
        intent.putExtra(EXTRA_RECEIVER_ID, id);
        intent.putExtra(EXTRA_RECEIVER_UID, uid);
        intent.putExtra(EXTRA_RECEIVER_REMIND, doRemind);

        Bundle data = new Bundle();
        data.putParcelable(EXTRA_MESSAGE_CONTENT, message);

        intent.putExtras(data);

        // The second argument limits delivery to receivers that hold the package-scoped
        // permission.
        context.sendBroadcast(intent, context.getPackageName() + RECEIVER_PERMISSION);

    }

    /**
     * Same flow as transmitMessage but with the update kind, for reporting a later status change
     * of a message already broadcast; it logs nothing.
     */
    public void transmitUpdateMessage(final Context context, final Message message, boolean doRemind) {
        if (message == null) return;
        if (uid == null || uid.equals("")) return;

        message.setUid(uid);

        String id = uid + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + RECEIVER_ACTION);
        intent.putExtra(EXTRA_RECEIVER_TYPE, TYPE_UPDATE_MESSAGE);
        intent.putExtra(EXTRA_RECEIVER_ID, id);
        intent.putExtra(EXTRA_RECEIVER_UID, uid);
        intent.putExtra(EXTRA_RECEIVER_REMIND, doRemind);

        Bundle data = new Bundle();
        data.putParcelable(EXTRA_MESSAGE_CONTENT, message);

        intent.putExtras(data);

        context.sendBroadcast(intent, context.getPackageName() + RECEIVER_PERMISSION);

    }

    /**
     * Forwards raw bytes with their topic; it has no uid check, always sets remind to true, and
     * its id carries a _p_ marker.
     */
    public void transmitPayload(Context context, final String topic, byte[] payload) {
        String id = uid + "_p_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + RECEIVER_ACTION);
        intent.putExtra(EXTRA_RECEIVER_TYPE, TYPE_PAYLOAD);
        intent.putExtra(EXTRA_RECEIVER_ID, id);
        intent.putExtra(EXTRA_RECEIVER_UID, uid);
        intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(EXTRA_RECEIVER_REMIND, true);


        Bundle data = new Bundle();
        data.putByteArray(EXTRA_MESSAGE_CONTENT, payload);

        intent.putExtras(data);

        context.sendBroadcast(intent, context.getPackageName() + RECEIVER_PERMISSION);
    }

    /**
     * Status broadcasts carry no remind flag, and their id uses an _s_ marker.
     */
    public void transmitStatus(Context context, Status status) {
        if (status == null) return;
        if (uid == null || uid.equals("")) return;

        String id = uid + "_s_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + RECEIVER_ACTION);
        intent.putExtra(EXTRA_RECEIVER_TYPE, TYPE_STATUS);
        intent.putExtra(EXTRA_RECEIVER_ID, id);
        intent.putExtra(EXTRA_RECEIVER_UID, uid);


        Bundle data = new Bundle();
        data.putParcelable(EXTRA_MESSAGE_CONTENT, status);

        intent.putExtras(data);

        context.sendBroadcast(intent, context.getPackageName() + RECEIVER_PERMISSION);

    }
}
