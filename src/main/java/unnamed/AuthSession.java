/*
 * Keeps the session id, its default AES key and the user token in static fields, and stamps save
 * times so callers can test expiry. A session counts as expired after 25 minutes and a token after
 * 50. Both checks return false while nothing has been saved or the value is empty.
 */
package unnamed;

import android.text.TextUtils;

public class AuthSession {
	private static String sessionId 	= ""; //会话session
	private static String sessionKey 	= ""; //默认aes的key
	private static String tokenValue; // token缓存
	
	private static long sessionTime = 0;
	private static long tokenTime = 0;
	
	public static String getSessionId(){
		return sessionId;
	}
	
    /**
     * 保存会话session和默认aeskey
     */
	public static void saveSession(String sessionId,String sessionKey){
		sessionTime = System.currentTimeMillis();
		AuthSession.sessionId = sessionId;
		AuthSession.sessionKey = sessionKey;
	}

	public static String getSessionKey() {
		return sessionKey;
	}
	/**
	 * 会话session是否超过25分钟
	 */
	public static boolean isSessionExpired(){
		//如果sessionId已经是空的就没必要判断过期了
		if (sessionTime!=0 && !TextUtils.isEmpty(sessionId)) {
			long currentMillis = System.currentTimeMillis();
			// 25*60*1000 = 1,500,000 ms; the test is strict, so a session exactly 25 minutes old
			// is still valid.
			return currentMillis-sessionTime > 25*60*1000;
		}
		return false;
	}
	/**
	 * 会话token是否超过50分钟
	 */
	public static boolean isTokenExpired(){
		//如果token已经是空的就没必要判断过期了
		if (tokenTime!=0 && !TextUtils.isEmpty(tokenValue)) {
			long currentMillis = System.currentTimeMillis();
			return currentMillis-tokenTime > 50*60*1000;
		}
		return false;
	}
    /**
     * 获取当前token
     */
	public static String getToken() {
		return tokenValue;
	}
	/**
     * 保存用户token
     * @param token
     * @param reflashTime 是否刷新token的保存时间
     */
	public static void saveToken(String token,boolean reflashTime) {
		// With false the old timestamp stays, so replacing the token does not extend its 50-minute
		// life.
		if (reflashTime)
			tokenTime = System.currentTimeMillis();
		AuthSession.tokenValue = token;
	}
}
