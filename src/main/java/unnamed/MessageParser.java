/*
 * Turns a JSON message payload into a Message: sender, receiver and receiver type come from
 * segments of the tn topic string, and other fields are copied from short keys only when present.
 */
package unnamed;

import com.evtanix.imsdk.msg.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    public static Message parseMessage(byte[] payload) throws JSONException {
        JSONObject data = new JSONObject(new String(payload));

        String topicName = data.getString("tn");
        // For example $hexin_comm/app1/grp/$PA/r1/s1 gives prefix grp, receiver r1 and sender s1;
        // fewer than six segments throws an index error, and a missing tn throws JSONException.
        String[] tn = topicName.split("/");

        String topicPrefix = tn[2];
        String receiverId = tn[4];
        String senderId = tn[5];

        Message message = new Message();

        if (data.has("id")) {
            message.setMid(data.getString("id"));
        }

        if (data.has("tp")) {
            message.setMtype(data.getString("tp"));
        }

        message.setSid(senderId);

        if (data.has("sn")) {
            message.setSname(data.getString("sn"));
        }

        if (data.has("ts")) {
            message.setStime(data.getLong("ts"));
        }

        message.setRid(receiverId);
        message.setRtype(topicPrefix);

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
