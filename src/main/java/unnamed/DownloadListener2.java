/*
 * Callbacks for download errors, completion, progress and stopping, plus a helper that turns an
 * error type into user-facing text.
 */
package unnamed;

import com.evtanix.android.service.update.EQSiteInfoBean;

public interface DownloadListener2 {

	/***
	 * 下载错误
	 */
	void onNotifyDownLoadError(int type, EQSiteInfoBean infoBean);

	void onNotifyfinish(EQSiteInfoBean eqInfoBean);
	
	void onNotifyProgress(String filename, boolean isDownloading,
			long current, long max);
	void onNotifyStoped(boolean isStoped);

	public class DownloadErrorMessages {

		public static String getErrorMessage(int type) {

			String message = "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";

			// Types 4, 5 and 6 each get their own message. Any other type keeps the default
			// message set above.
			switch (type) {
			case 5:
				message = "\u7f51\u7edc\u65ad\u5f00\uff0c\u7a0d\u540e\u7ee7\u7eed\u4e0b\u8f7d";
				break;
			case 6:
				message = "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u6c42\u8d44\u6e90\u51fa\u9519";
				break;
			case 4:
				message = "\u4e0b\u8f7d\u5931\u8d25\uff0c\u6587\u4ef6\u64cd\u4f5c\u5931\u8d25";
				break;
			}
			return message;

		}

	}
}
