/*
 * Persists a result JSON and the time it was saved under one cache subdirectory, and mirrors the
 * user type and time into the application's UserInfo. Writes run as ThreadPool tasks, while reads
 * are synchronous file reads. saveResult writes the JSON first and then reads it back through
 * getUserType within the same task, so the UserInfo update sees the new value. isPrimaryUser looks
 * only at the in-memory UserInfo, never at the files. buildRequestJson builds the request body
 * from a user type and two string lists.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToujiaoStore {
	public static String cacheName = "qihuo_toujiao_new";

	public static String resultKey = "toujiaoResult";

	public static String resultTimeKey = "toujiaoResultTime";

	public static String userTypeKey = "userType";

	public static String fouceKey = "fouce";

	public static String foucePlateKey = "foucePlate";

	public static void saveResult(final String json) {
		// A null or empty JSON is dropped before any task is queued, so the cached result and
		// UserInfo stay as they were.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CacheStorage.writeFilesSubdirString(cacheName, resultKey,
						json);
				UserInfo toujiaoUserInfo = HexinApplication.getHxApplication()
						.getToujiaoUserInfo();
				// This re-reads the file written just above; a missing key yields an empty string
				// and unparsable JSON yields null.
				String userType = getUserType();
				if (toujiaoUserInfo == null) {
					toujiaoUserInfo = new UserInfo(userType, 0L);
				} else {
					toujiaoUserInfo.setUserType(userType);
				}
				HexinApplication.getHxApplication().setToujiaoUserInfo(
						toujiaoUserInfo);
			}
		});
	}

	public static void saveResultTime() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				CacheStorage.writeFilesSubdirString(cacheName, resultTimeKey,
						String.valueOf(time));
				UserInfo toujiaoUserInfo = HexinApplication.getHxApplication()
						.getToujiaoUserInfo();
				if (toujiaoUserInfo == null) {
					// With no existing UserInfo, the type starts as null, which isPrimaryUser
					// treats as primary.
					toujiaoUserInfo = new UserInfo(null, time);
				} else {
					toujiaoUserInfo.setTime(time);
				}
				HexinApplication.getHxApplication().setToujiaoUserInfo(
						toujiaoUserInfo);
			}
		});

	}

	public static String getResult() {
		return CacheStorage.readFilesSubdirString(cacheName, resultKey);
	}

	/**
	 * Returns 0 when nothing is stored or the stored text is not a number. For example, "abc" is
	 * caught and gives 0.
	 */
	public static long getResultTime() {
		try {
			String strValue = CacheStorage.readFilesSubdirString(cacheName,
					resultTimeKey);
			if (TextUtils.isEmpty(strValue)) {
				return 0L;
			}
			return Long.parseLong(strValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	public static String getUserType() {
		String result = getResult();
		// Returns null for no cache or invalid JSON. optString gives an empty string when userType
		// is absent, and that empty string makes isPrimaryUser return false.
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject json = new JSONObject(result);
				return json.optString(userTypeKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns true when there is no UserInfo, when the type is null, or when it equals "primary";
	 * any other value, including an empty string, gives false.
	 */
	public static boolean isPrimaryUser() {
		UserInfo toujiaoUserInfo = HexinApplication.getHxApplication()
				.getToujiaoUserInfo();
		if (toujiaoUserInfo == null) {
			return true;
		}
		String userType = toujiaoUserInfo.getUserType();
		return "primary".equals(userType) || userType == null;
	}

	public static String buildRequestJson(String userType, String[] fouce,
			String[] plateFouce) {
		try {
			JSONObject json = new JSONObject();
			json.put(userTypeKey, userType);
			// Null and empty arrays both become an empty JSONArray. For example,
			// buildRequestJson("primary", null, {"a"}) gives
			// {"userType":"primary","fouce":[],"foucePlate":["a"]}.
			if (fouce != null && fouce.length > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < fouce.length; i++) {
					array.put(fouce[i]);
				}
				json.put(fouceKey, array);
			} else {
				json.put(fouceKey, new JSONArray());
			}

			if (plateFouce != null && plateFouce.length > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < plateFouce.length; i++) {
					array.put(plateFouce[i]);
				}
				json.put(foucePlateKey, array);

			} else {
				json.put(foucePlateKey, new JSONArray());

			}
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
