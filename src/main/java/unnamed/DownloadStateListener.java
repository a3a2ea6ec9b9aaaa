package unnamed;

import com.evtanix.android.service.update.EQSiteInfoBean;

/**
 * Told of a file download's progress, end, stop or error. Error 5 means the network was lost
 * (the download is kept for a retry when it comes back); any other code is a failed download.
 */
public interface DownloadStateListener {

    void onNotifyfinish(EQSiteInfoBean bean);

    void onNotifyDownLoadError(int errorCode, EQSiteInfoBean bean);

    void onNotifyProgress(String domain, boolean show, long nowSize, long totalSize);

    void onNotifyStoped(boolean showMessage);

    /** The text shown to the user for a download error code. */
    final class DownloadErrorMessages {

        private DownloadErrorMessages() {
        }

        public static String getErrorMessage(int errorCode) {
            if (errorCode == 5) {
                return "网络连接已断开，恢复后将继续下载";
            }
            return "下载失败，请稍后重试";
        }
    }
}
