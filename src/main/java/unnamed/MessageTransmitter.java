/*
 * Delivers messages, message updates, raw payloads and connection statuses for one user as
 * broadcasts on the app's MESSAGE_RECEIVER action. Each broadcast carries a receiver_type naming
 * its kind, a unique receiver_id and the user id, with the content under receiver_content. The
 * user id is fixed when create builds the object. The message and status methods do nothing when
 * it is null or empty.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;

import java.util.UUID;

public class MessageTransmitter {
    private String userId;

    public static MessageTransmitter create(String userId) {
        return new MessageTransmitter(userId);
    }

    private MessageTransmitter(String userId) {
        this.userId = userId;
    }

    public void sendMessage(final Context context, Message message, boolean needNotify) {
        // Logged at error level before any check, so a null message is logged too.
        Logger3.getInstance().error("MessageTransmitter:transmitMessage:msgId=" + (message != null ? message.getMessageId() : null), null);
        if (message == null) {
            return ;
        }
        String uid = this.userId;
        if (uid == null || uid.equals("")) {
            return ;
        }
        // Sets the user id on the caller's Message object before it is parceled.
        message.setUserId(this.userId);
        // Id is userId_millis_uuid, e.g. u42_123_<uuid>; the UUID keeps ids distinct when two
        // broadcasts share a millisecond.
        String receiverId = this.userId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + ".action.MESSAGE_RECEIVER");
        intent.putExtra("receiver_type", "message");
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("receiver_uid", this.userId);
        intent.putExtra("receiver_remind", needNotify);
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver_content", message);
        intent.putExtras(bundle);
        // Only receivers holding the packageName.permission.MESSAGE_RECEIVER permission get this
        // broadcast.
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MESSAGE_RECEIVER");
    }

    /**
     * Same as sendMessage except the type is message_update and nothing is logged.
     */
    public void sendMessageUpdate(final Context context, Message message, boolean needNotify) {
        if (message == null) {
            return ;
        }
        String uid = this.userId;
        if (uid == null || uid.equals("")) {
            return ;
        }
        message.setUserId(this.userId);
        String receiverId = this.userId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + ".action.MESSAGE_RECEIVER");
        intent.putExtra("receiver_type", "message_update");
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("receiver_uid", this.userId);
        intent.putExtra("receiver_remind", needNotify);
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver_content", message);
        intent.putExtras(bundle);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MESSAGE_RECEIVER");
    }

    public void sendPayload(final Context context, String topic, byte[] payload) {
        // No user id check here; the _p_ infix separates payload ids from message ids, and
        // receiver_remind is always true.
        String receiverId = this.userId + "_p_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + ".action.MESSAGE_RECEIVER");
        intent.putExtra("receiver_type", "payload");
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("receiver_uid", this.userId);
        intent.putExtra("topic", topic);
        intent.putExtra("receiver_remind", true);
        Bundle bundle = new Bundle();
        // The body is the raw byte array, not a parceled Message.
        bundle.putByteArray("receiver_content", payload);
        intent.putExtras(bundle);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MESSAGE_RECEIVER");
    }

    public void sendStatus(final Context context, Status status) {
        if (status == null) {
            return ;
        }
        String uid = this.userId;
        if (uid == null || uid.equals("")) {
            return ;
        }
        // The _s_ infix marks status ids, and no receiver_remind extra is added.
        String receiverId = this.userId + "_s_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        Intent intent = new Intent(context.getPackageName() + ".action.MESSAGE_RECEIVER");
        intent.putExtra("receiver_type", "connect_status");
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("receiver_uid", this.userId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver_content", status);
        intent.putExtras(bundle);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MESSAGE_RECEIVER");
    }
}
