package unnamed;

import org.json.JSONObject;

/**
 * 定制化推送处理类接口
 *
 */
public interface PushHandler {

	/**
	 * 当收到该接口提供的的客户端推送时
	 * 
	 * @param message	服务器下发的推送内容
	 */
	void onPushReceived(JSONObject message);
	
	/**
	 * 订阅成功后设置状态
	 * 
	 * @param subscribed	是否订阅成功
	 */
	void setSubscribed(boolean subscribed);

	/**
	 * 订阅时服务器的渠道KEY
	 */
	String getChannel();
}
