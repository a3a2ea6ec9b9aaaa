/*
 * Keeps a static map of push handlers keyed by name and sends subscribe requests for a handler's
 * channel. It also routes incoming channel pushes to each handler whose channel matches.
 * Subscription replies come back through SubscribedPushReceiver, which sets the subscribed flag on
 * each matching handler. subscribe resets that flag to false first, so it stays false until a
 * success reply arrives.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制化推送管理类
 * 
 */
public class SubscribedPushManager {

	public static final String HANDLER_CJHB = "handler_cjhb";

	private static final HashMap<String, PushHandler> handlers = new HashMap<String, PushHandler>();

	private static String subMethod = "sub";
	private static String unsubMethod = "unsub";

	private static SubscribedPushManager instance = new SubscribedPushManager();
	// 接收订阅请求结果的通道
	private SubscribedPushReceiver receiver;

	/**
	 * The handler map is static, so each construction puts the same handler back under the same
	 * key instead of adding another.
	 */
	public SubscribedPushManager() {
		receiver = new SubscribedPushReceiver();
		handlers.put(HANDLER_CJHB, CjhbPushHandler.getInstance());
	}

	public static SubscribedPushManager getInstance() {
		return instance;
	}

	/**
	 * 向指定渠道服务器端发送订阅参数组装的请求
	 * 
	 * @param handler	不同渠道的Hnader
	 */
	public void subscribe(String handler) {
		PushHandler ph = handlers.get(handler);
		if (ph == null)
			return;

		ph.setSubscribed(false);

		MiddlewareProxy.request(6005,
				1007, receiver.resolveId(),
				262144,
				buildRequest(subMethod, ph.getChannel()));
	}

	/**
	 * 拼接向服务器发送的请求数据
	 */
	private static String buildRequest(String method, String channel) {
		// Builds CRLF-separated key=value lines. A subscribe gives method=sub, then userid=
		// followed by the current user id, then param= followed by the channel, each line ending
		// in \r\n.
		return "method=" + method + "\r\n" + "userid="
				+ MiddlewareProxy.getUserId() + "\r\n" + "param=" + channel
				+ "\r\n";
	}

	/**
	 * 对推送消息进行分发<br>
	 * 也是收到服务器关于定点推送时的接收通道
	 * 
	 */
	public void dispatchPush(String message) {
		try {
			JSONObject packet = new JSONObject(message);

			String channel = packet.optString("channel");
			String torgic = packet.optString("data");

			// Packets missing either the channel or the data string are ignored. The data string
			// is itself JSON text and is parsed a second time.
			if (TextUtils.isEmpty(torgic) || TextUtils.isEmpty(channel))
				return;

			JSONObject data = new JSONObject(torgic);
			// Every handler whose channel equals the packet's channel receives the data, so one
			// push can reach several handlers.
			for (Map.Entry<String, PushHandler> entry : handlers.entrySet()) {
				if (entry.getValue().getChannel().equals(channel)) {
					entry.getValue().onPushReceived(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static class SubscribedPushReceiver implements DataReceiver {

		private SubscribedPushReceiver() {
		}

		@Override
		public void request() {
		}

		@Override
		public void receive(ResponseData response) {
			// The instance id is released before any check, so it is freed even when the reply is
			// then ignored.
			ClientInstanceRegistry.releaseInstanceId(this);
			if (!(response instanceof BinaryMessage)) {
				return;
			}
			BinaryMessage message = (BinaryMessage) response;
			byte[] data = message.getData();
			if (data == null) {
				return;
			}

			String json = null;
			try {
				// Reply bytes are decoded as GBK. If that charset is unsupported, json stays null
				// and the reply is dropped below as empty.
				json = new String(data, "GBK");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (json != null) {
				json = json.trim();
			}

			if (TextUtils.isEmpty(json)) {
				AppLog.logInfo("AM_PUSH",
						"SubscribedPushManager--receive(): should not register push again");
				return;
			}
			AppLog.logInfo("AM_PUSH", String.format(
					"SubscribedPushManager--receive():  jsonStr = %s", json));

			try {
				JSONObject packet = new JSONObject(json);
				String channel = packet.optString("channel");
				String result = packet.optString("result");
				String method = packet.optString("method");
				for (Map.Entry<String, PushHandler> entry : handlers.entrySet()) {
					if (entry.getValue().getChannel().equals(channel)) {
						// Only a sub reply with a result of success sets the flag to true. A
						// failed sub or a reply for any other method sets it to false.
						if (subMethod.equals(method))
							entry.getValue().setSubscribed(
									"success".equals(result));
						else
							entry.getValue().setSubscribed(false);
					}
				}
			} catch (JSONException e) {
				AppLog.logError("AM_PUSH", e.getMessage());
			}
		}
	}
}
