/*
 * Handles this app's message broadcasts and routes each one, by its receiver_type extra, to one of
 * four hooks. Each hook passes the message, update, payload or connection status to the
 * MessagePersistence store of the user named in receiver_uid. onReceive is final and only queues
 * the work, so subclasses change behaviour by overriding the protected hooks.
 */
package com.evtanix.imsdk.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.evtanix.imsdk.msg.persistence.MessagePersistence;

public class MessageReceiver extends BroadcastReceiver {

    /**
     * One static single-thread executor is shared by every instance. It runs the work off the main
     * thread and handles broadcasts one at a time, in the order they arrive.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the action built from the package name is handled; for package com.example
                // that is com.example.action.MESSAGE_RECEIVER. Broadcasts with any other action
                // are dropped.
                if (intent.getAction().equals(context.getPackageName() + ".action" + ".MESSAGE_RECEIVER")) {
                    intent.getStringExtra("receiver_id");
                    String uid = intent.getStringExtra("receiver_uid");
                    String receiverType = intent.getStringExtra("receiver_type");
                    String topic = intent.getStringExtra("topic");
                    // The remind flag is true when the extra is absent.
                    boolean sound = intent.getBooleanExtra("receiver_remind", true);
                    // receiver_content holds a Message, a byte array or a Status, depending on the
                    // type. Unknown types and null content are ignored without calling any hook.
                    if ("message".equals(receiverType)) {
                        Message message = intent.getParcelableExtra("receiver_content");
                        if (message != null) {
                            onMessageReceived(context, uid, message, sound);
                        }
                    } else if ("message_update".equals(receiverType)) {
                        Message message = intent.getParcelableExtra("receiver_content");
                        if (message != null) {
                            onMessageUpdated(context, uid, message, sound);
                        }
                    } else if ("payload".equals(receiverType)) {
                        byte[] payload = intent.getByteArrayExtra("receiver_content");
                        if (payload != null) {
                            onPayloadReceived(context, uid, topic, payload, sound);
                        }
                    } else if ("connect_status".equals(receiverType)) {
                        Status status = intent.getParcelableExtra("receiver_content");
                        if (status != null) {
                            onConnectStatus(context, uid, status);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each hook hands the item to the message store of the receiver_uid extra.
     */
    protected void onMessageReceived(Context context, String uid, Message message, boolean sound) {
        MessagePersistence.get(uid).onMessageTransmit(context, message, sound);
    }

    protected void onMessageUpdated(Context context, String uid, Message message, boolean sound) {
        MessagePersistence.get(uid).onUpdateMessageTransmit(context, message, sound);
    }

    protected void onConnectStatus(Context context, String uid, Status status) {
        MessagePersistence.get(uid).onStatusTransmit(context, status);
    }

    protected void onPayloadReceived(Context context, String uid, String topic, byte[] payload, boolean sound) {
        MessagePersistence.get(uid).onPayloadTransmit(context, topic, payload);
    }
}
