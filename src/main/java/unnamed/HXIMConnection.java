/*
 * Keeps one app-wide connection to a message broker and links it to the app's local broadcast
 * delivery. The constructor creates the named connection from the shared config and installs a
 * message dispatcher and a status listener. connect logs in and subscribes, publish sends outgoing
 * payloads, and disconnect closes the session. Inbound payloads and status changes go to the
 * transmitter for the current userId, so that field decides where every callback delivers. The
 * deviceToken and deviceInfo fields are shared by connect, registerDevice and disconnect, which
 * publish them to add or delete topics.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.expands.MQStatus;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.transmitter.MessageTransmitter;

import java.security.MessageDigest;

import org.json.JSONObject;

public class HXIMConnection {
    private static String TAG = "bgx";

    /**
     * volatile so the double-checked lookup in getInstance sees a fully built object; only the
     * first Application passed is kept and later arguments are ignored.
     */
    private volatile static HXIMConnection instance;

    public static HXIMConnection getInstance(Application application) {
        if (instance == null) {
            synchronized (HXIMConnection.class) {
                if (instance == null) {
                    instance = new HXIMConnection(application);
                }
            }
        }
        return instance;
    }

    /**
     * Key under which MQConnection creates and looks up the single connection used by every method
     * here.
     */
    private String clientName = "HexinIM";
    /**
     * Selects which transmitter receives inbound messages and statuses; empty until connect and
     * again after disconnect.
     */
    private String userId;
    private String password;
    private Application application;
    private String deviceToken;
    private String deviceInfo;

    /**
     * Runs once per process, so host, port and ssl are read from config only here when the
     * connection is created.
     */
    private HXIMConnection(Application application) {
        userId = "";
        password = "";
        deviceToken = "";
        deviceInfo = "";
        this.application = null;
        this.application = application;
        Logger3.getInstance().debug(TAG + " -------> call HXIMConnection:host=" + HexinImConfig.getInstance().getHost() + " port=" + HexinImConfig.getInstance().getPort() + " ssl=" + HexinImConfig.getInstance().isSsl(), null);
        MQConnection.create(clientName, HexinImConfig.getInstance().getHost(),
                HexinImConfig.getInstance().getPort(), HexinImConfig.getInstance().isSsl());
        MQConnection.get(clientName).setMessageDispatcher(new MessageDispatcher() {
            @Override
            protected void onMessage(ReceivedMessage message) {
                try {
                    // The raw payload is forwarded before parsing, so receivers still get it even
                    // if parsing throws on the next line.
                    MessageTransmitter.get(userId).transmitPayload(application, message.getTopic(), message.getMessage().getPayload());
                    Message m = MessageParser.parseMessage(message.getMessage().getPayload());
                    // Inbound messages get status 1, the same value publish sets after a
                    // successful send.
                    m.setStatus(1);
                    MessageTransmitter.get(userId).transmitMessage(application, m, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Map connection states to the status codes broadcast to receivers
        MQConnection.get(clientName).setStatusListener(new StatusListener() {
            @Override
            public void onStatusChanged(MQConnection connection, MQStatus status, Throwable tr) {
                // Any status not matched below is sent with type 0.
                int type = 0;
                if (status == MQStatus.CONNECT_ING) {
                    type = 10001;
                } else if (status == MQStatus.CONNECT_SUCCESS) {
                    type = 10002;
                } else if (status == MQStatus.CONNECT_ERROR) {
                    type = 10003;
                } else if (status == MQStatus.CONNECT_CLOSED) {
                    type = 10004;
                } else if (status == MQStatus.RECONNECT_ING) {
                    type = 20001;
                } else if (status == MQStatus.RECONNECT_SUCCESS) {
                    type = 20002;
                } else if (status == MQStatus.DISCONNECTED) {
                    type = 30003;
                }
                // The throwable, if any, travels with the code so receivers can see the cause of
                // an error or close.
                Status s = new Status(type, tr);
                MessageTransmitter.get(userId).transmitStatus(application, s);
            }
        });
    }

    /**
     * Null deviceToken or deviceInfo keep the previously stored values, so a reconnect can omit
     * them; userId and password are always replaced.
     */
    public void connect(Context context, String userId, String password, String deviceToken, String deviceInfo, final OperationCallback callback) {
        this.userId = userId;
        this.password = password;

        if (deviceToken != null) {
            this.deviceToken = deviceToken;
        }
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;
        }

        MQConnectOptions options = new MQConnectOptions();
        options.setUserName(userId);

        // The broker receives the signed JSON from buildAuthPayload rather than the raw password,
        // unless building it fails.
        options.setPassword(buildAuthPayload(password).toCharArray());

        // Client id joins deviceType/appId/appExt/userId, e.g. android/app1/x/u42 for those config
        // values and user.
        MQConnection.get(clientName).connect(context, HexinImConfig.getInstance().getDeviceType() + "/" + HexinImConfig.getInstance().getAppId() + "/" + HexinImConfig.getInstance().getAppExt() + "/" + userId, options, new OperationCallback() {
            @Override
            public void onSuccess(TokenWrapper token) {
                // Runs only after a successful connect; the filter matches topics of this app with
                // $PA at the fourth level and this user at the sixth, e.g.
                // $hexin_comm/app1/a/$PA/b/u42/c.
                MQConnection.get(clientName).subscribe("$hexin_comm/" + HexinImConfig.getInstance().getAppId() + "/+/$PA/+/" + userId + "/#", 1, null);
                // Sends the stored device token now that a session exists; this does nothing when
                // no token is stored.
                addDeviceToken();
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }

            @Override
            public void onFailure(TokenWrapper token, MQException e) {
                if (callback != null) {
                    callback.onFailure(token, e);
                }
            }
        });
    }

    public void disconnect(Context context, OperationCallback callback) {
        // The delete notice is published before the disconnect request, while the connection is
        // still open.
        removeDeviceToken();
        MQConnection.get(clientName).disconnect(callback);
        // Cleared after the disconnect request, so status changes reported afterwards are keyed by
        // the empty id.
        userId = "";
    }

    /**
     * Unlike connect, null arguments overwrite the stored values; with a null or empty token the
     * add returns early and the callback is never invoked.
     */
    public void registerDevice(Context context, String deviceToken, String deviceInfo, OperationCallback callback) {
        this.deviceToken = deviceToken;
        this.deviceInfo = deviceInfo;
        addDeviceToken(callback);
    }

    private void removeDeviceToken() {
        String tn = "$SYS/brokers/clients/device-token-" + this.deviceToken + "/del";
        if (this.deviceToken == null || "".equals(this.deviceToken)) {
            return;
        }
        // The payload is deviceInfo in the platform default charset; token abc gives topic
        // $SYS/brokers/clients/device-token-abc/del.
        MQConnection.get(clientName).publish(tn, this.deviceInfo.getBytes(), 1, false, null);
    }

    private void addDeviceToken() {
        addDeviceToken(null);
    }

    /**
     * Mirrors removeDeviceToken with the add suffix; the callback reaches publish only when a
     * token is stored.
     */
    private void addDeviceToken(OperationCallback callback) {
        String tn = "$SYS/brokers/clients/device-token-" + this.deviceToken + "/add";
        if (this.deviceToken == null || "".equals(this.deviceToken)) {
            return;
        }
        MQConnection.get(clientName).publish(tn, this.deviceInfo.getBytes(), 1, false, callback);
    }

    /**
     * The local copy is reported with status 0 before sending, then updated to 1 on success or -1
     * on failure as the same message.
     */
    public void publish(final Context context, String topic, byte[] payload, final OperationCallback callback) {
        try {
            final Message message = MessageParser.parseMessage(payload);
            message.setStatus(0);
            MessageTransmitter.get(this.userId).transmitMessage(context, message, true);
            MQConnection.get(clientName).publish(topic, payload, 1, false, new OperationCallback() {
                @Override
                public void onSuccess(TokenWrapper token) {
                    Logger2.getInstance().log("HXIMConnection:publish:onSuccess" + message.getMid(), null);
                    if (message != null) {
                        message.setStatus(1);
                        // userId is read when the send completes, so a disconnect or new connect
                        // in between changes which transmitter gets the update.
                        MessageTransmitter.get(HXIMConnection.this.userId).transmitUpdateMessage(context, message, true);
                    }
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                }

                @Override
                public void onFailure(TokenWrapper token, MQException e) {
                    Logger2.getInstance().log("HXIMConnection:publish:onFailure" + message.getMid(), null);
                    if (message != null) {
                        message.setStatus(-1);
                        MessageTransmitter.get(HXIMConnection.this.userId).transmitUpdateMessage(context, message, true);
                    }
                    if (callback != null) {
                        callback.onFailure(token, e);
                    }
                }
            });
        } catch (Exception e) {
            // A payload that fails to parse is never sent; the callback gets MQException code
            // 50001 wrapping the cause.
            if (callback != null) {
                callback.onFailure(null, new MQException(50001, e));
            }
        }
    }

    // Wraps the password in a signed JSON payload; falls back to the plain password on failure
    private String buildAuthPayload(String password) {
        String authPayload = null;
        try {
            long timestamp = System.currentTimeMillis();
            String appId = HexinImConfig.getInstance().getAppId();
            // The digest covers appId, password, timestamp and appSecret joined in that order;
            // changing the order or the timestamp text changes it.
            String md5 = this.md5Hex(appId + password + timestamp + HexinImConfig.getInstance().getAppSecret());
            JSONObject json = new JSONObject();
            json.put("appId", appId);
            json.put("password", password);
            // Stored as a string, the same decimal text that went into the digest.
            json.put("timestamp", "" + timestamp);
            json.put("md5", md5);
            authPayload = json.toString();
        } catch (Exception e) {
        }
        return authPayload != null ? authPayload : password;
    }

    /**
     * Returns 32 lowercase hex characters of MD5 over the platform default bytes of source, or
     * null if hashing throws.
     */
    private String md5Hex(String source) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = source.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            int i = 0;
            while (true) {
                if (i >= j) {
                    return new String(str).toLowerCase();
                }
                byte byte0 = md[i];
                // Each byte becomes two digits, high nibble first; the mask drops the
                // sign-extended bits, e.g. byte 0xAB (-85) gives a then b.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
                i++;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
