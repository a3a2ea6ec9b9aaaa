/*
 * Provides a lazily created singleton whose hasPermission answers from a static flag, and builds
 * an indented permission notice text.
 */
package unnamed;

import android.Manifest;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

public class WeituoPermissionManager {
	public static String TAG = "WeituoLoginPermissionManage";
	private static WeituoPermissionManager instance;
	public static boolean granted = false;

	private WeituoPermissionManager() {
	}

	public static synchronized WeituoPermissionManager getInstance() {
		if (instance == null) {
			instance = new WeituoPermissionManager();
		}
		return instance;
	}

	/**
	 * The argument is ignored, so every caller gets the same static granted value.
	 */
	public boolean hasPermission(String permission) {
		return granted;
	}

	/**
	 * Uses the first notice when READ_PHONE_STATE is missing and the second otherwise.
	 */
	public static String getPermissionNoticeText() {
		boolean hasPhone = FingerprintSupport.isPermissionGranted(MiddlewareProxy.getCurrentActivity(), Manifest.permission.READ_PHONE_STATE);
		String alertText = null;
		if (!hasPhone) {
			alertText = HexinApplication.getHxApplication().getString(R.string.permission_weituo_notice_content_first, HexinApplication.APP_NAME);
		} else {
			alertText = HexinApplication.getHxApplication().getString(R.string.permission_weituo_notice_content_second);
		}
		StringBuilder sb = new StringBuilder(alertText);
		// 段首缩进两个全角空格
		sb.insert(0, "\u3000\u3000");
		// Indents the paragraph after the first blank line; with no "\n\n", indexOf gives -1, so
		// the insert lands at index 1, between the first two spaces.
		sb.insert(sb.indexOf("\n\n") + 2, "\u3000\u3000");
		alertText = sb.toString();
		return alertText;
	}

	/**
	 * Each call returns a new listener whose onClick does nothing.
	 */
	public static View.OnClickListener getNoOpClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}
}
