/*
 * Builds absolute web-server URLs from the shared IM configuration and posts requests through
 * HttpHandler. Only the server-timestamp request is defined here.
 */
package com.evtanix.imsdk.http.mainweb;

import unnamed.HexinImConfig;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;

public class MainHttpUtil {
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	private static final String MAIN_SERVER_GET_TIME_STAMP_URL = "/mqttWebServer/client/user/index/get-timestamp";

	/**
	 * 获取服务器时间
	 *
	 */
	public static void getServerTimeStamp(OnHttpListener httpHandler) {

		// Posts with a null body, so the result reaches the caller only through the listener.
		HttpHandler.post(getUrlString(MAIN_SERVER_GET_TIME_STAMP_URL), null, httpHandler);
	}

	/**
	 * 生成请求地址字符串
	 *
	 */
	private static String getUrlString(String urlSuffix) {
		StringBuilder sb = new StringBuilder();

		boolean ssl = HexinImConfig.getInstance().isSsl();
		String host = HexinImConfig.getInstance().getHost();
		if (ssl) {
			sb.append(HTTPS);
		} else {
			sb.append(HTTP);
		}
		sb.append(host).append(urlSuffix);

		return sb.toString();
	}

}
