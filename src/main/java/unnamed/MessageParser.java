package unnamed;

import com.evtanix.imsdk.msg.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    public static Message parseMessage(byte[] payload) throws JSONException {
        JSONObject data = new JSONObject(new String(payload));

        String topicName = data.getString("tn");
        String[] tn = topicName.split("/");

        String topicPrefix = tn[2];
        String receiverId = tn[4];
        String senderId = tn[5];

        Message message = new Message();

        if (data.has("id")) {
            message.setMessageId(data.getString("id"));
        }

        if (data.has("tp")) {
            message.setMessageType(data.getString("tp"));
        }

        message.setSenderId(senderId);

        if (data.has("sn")) {
            message.setSenderName(data.getString("sn"));
        }

        if (data.has("ts")) {
            message.setSendTime(data.getLong("ts"));
        }

        message.setReceiverId(receiverId);
        message.setReceiverType(topicPrefix);

        Message.Body body = new Message.Body();

        if (data.has("ct")) {
            body.setContent(data.getString("ct"));
        }

        if (data.has("ex")) {
            body.setExt(data.getString("ex"));
        }

        message.setBody(body);

        return message;
    }
}
