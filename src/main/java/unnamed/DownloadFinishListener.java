package unnamed;

import com.evtanix.android.service.update.EQSiteInfoBean;

/**
 * Told when a download that the network broke off starts again.
 */
public interface DownloadFinishListener {
    void onNotifyResume(EQSiteInfoBean bean);
}
