/*
 * Turns a push payload for its channel into an AppPushMessage and hands it to PushManager3. The
 * single shared instance also supplies the channel key, which is used both when subscribing and
 * when matching incoming pushes.
 */
package unnamed;

import com.evtanix.android.component.MessageCenterNew;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONObject;

/**
 * 定制化配置红包推送类
 * 
 */
public class CjhbPushHandler implements PushHandler {

	private static final CjhbPushHandler instance = new CjhbPushHandler();

	private boolean subscribed = false;

	public static CjhbPushHandler getInstance() {
		return instance;
	}

	@Override
	public void onPushReceived(JSONObject message) {
		AppPushMessage appMsg = new AppPushMessage();
		appMsg.setUid(MiddlewareProxy.getUserId());
		appMsg.setAppId("194");
		appMsg.setTipType("1");
		appMsg.setPushTitle(HexinApplication.APP_NAME);
		appMsg.setDesc(message.optString("alert"));

		appMsg.setAction(String.valueOf(70));

		// If the protocol string is valid JSON without a from key, the channel is added to it.
		// Otherwise the string is passed on unchanged, including when it fails to parse.
		String protocol = message.optString(MessageCenterNew.PROTOCOL);
		try {
			JSONObject msgJson = new JSONObject(protocol);
			if (!msgJson.has("from")) {
				msgJson.put("from", getChannel());
				protocol = msgJson.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		appMsg.setAppMsg(protocol);

		PushManager3.getInstance().dispatchPushMessage(appMsg, true);
	}

	@Override
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	@Override
	public String getChannel() {
		// The channel includes the current user id, so it changes when the user changes.
		return "lj_wt_cjhb_" + MiddlewareProxy.getUserId();
	}
}
