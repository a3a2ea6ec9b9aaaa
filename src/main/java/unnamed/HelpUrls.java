/*
 * Resolves three fixed help and feedback URLs from the application's string resources. Each getter
 * passes one resource id through the shared getString helper.
 */
package unnamed;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

public final class HelpUrls {

	private static String getString(int id) {
		return HexinApplication.getResString(id);
	}

    /**
     * 意见反馈url
     */
	public static String getAdviseUrl() {
		return getString(R.string.advise_and_feedback_url);
	}

    /**
     * 帮助中心url
     */
	public static String getHelpUrl() {
		return getString(R.string.help_and_feedback_url);
	}

    /**
     * 反馈记录url
     */
	public static String getFeedbackUrl() {
		return getString(R.string.feedback_record_url);
	}
}
