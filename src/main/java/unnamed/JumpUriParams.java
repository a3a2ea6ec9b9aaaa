/*
 * Parses the parameters of an external jump URI. parseJumpUri keeps the text after "//?" and
 * splits it on "^". parseParams then stores each "key=value" piece in a map that is reused across
 * calls.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.util.HexinUtils;

import java.util.HashMap;

/**
 * 此类提供了对外部跳转uri中，携带的参数解析功能.<br>
 * 注意：此类为解析uri所携带的参数，如需解析整个uri的其他信息，请使用别的解析类。<br>
 * 
 */
public class JumpUriParams {

	/**
	 * uri中包含的参数容器
	 */
	private HashMap<String, String> params = null;

	/**
	 * 构造方法
	 */
	public JumpUriParams() {
	}

	/**
	 * 获得参数为的key-value容器
	 * 
	 * @return 未解析参数时为null,不能保证key-value是否为空
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * 解析从uri中获得的参数
	 * 
	 * @param uriParam
	 */
	public void parseParams(String[] uriParam) {
		// Clears the map rather than replacing it, so a map obtained earlier from getParams sees
		// the new contents.
		if (params != null) {
			params.clear();
		} else {
			params = new HashMap<String, String>();
		}
		String key;
		String value;
		String[] temp;
		for (String param : uriParam) {
			if (TextUtils.isEmpty(param)) {
				continue;
			}
			temp = param.split("=");
			// Only pieces with exactly one "=" and a non-empty key are kept: "a=b=c" gives three
			// parts and "a=" gives one, since split drops trailing empty strings, so both are
			// skipped.
			if (temp != null && temp.length == 2) {
				key = temp[0];
				value = temp[1];
				if (!TextUtils.isEmpty(key)) {
					params.put(key, value);
				}
			}
		}
	}

	/**
	 * 解析从外部跳转过来的带参数的uri字符串
	 * 
	 * @param uriString
	 *            不能为null,否则返回null
	 * @return 返回为null时表示解析失败
	 */
	public static JumpUriParams parseJumpUri(String uriString) {
		AppLog.logDebug("jumpKey", "a_str_urifromjump:" + uriString);
		JumpUriParams uriInfors = null;
		if (TextUtils.isEmpty(uriString)) {
			return null;
		}
		int position = uriString.indexOf("//?");
		if (position >= 0 && uriString.length() > 3) {
			uriString = uriString.substring(position + 3);
		}
		if (TextUtils.isEmpty(uriString)) {
			return null;
		}
		String[] uriParams = HexinUtils.split(uriString, "^");
		if (uriParams == null || uriParams.length <= 0) {
			return null;
		}
		uriInfors = new JumpUriParams();
		uriInfors.parseParams(uriParams);
		return uriInfors;
	}
}
