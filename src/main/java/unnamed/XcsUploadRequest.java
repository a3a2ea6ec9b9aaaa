/*
 * Uploads caller-supplied data for the last logged-in account by an HTTP POST on a pool thread.
 * The raw response string goes to an optional listener on the UI thread. The target URL is looked
 * up from a string resource through ResourceUrlManager. request() and receive() are empty, so
 * uploadData is the entry point.
 */
package unnamed;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

public class XcsUploadRequest implements DataReceiver {

    private Receiver<String> listener;

    public void setListener(Receiver<String> listener) {
        this.listener = listener;
    }

    public void uploadData(final String wtData) {
        final WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // With no logged-in account nothing is posted and the listener is never called.
        if (account == null) return;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The user code and account fields are read when the pool task runs, not when
                // uploadData is called; only the account object itself is captured up front.
                String jobId = UserSession.getInstance().getUserCode();
                String userId = account.getBranchCode();
                String accountNo = account.getAccountNo();
                String qsid = account.getBranchCode();
                String wtid = account.getClientId();
                String version = HardwareConfigManager.fullAppletVersion;
                final String data = wtData;
                String url = ResourceUrlManager.getInstance().getStringById(R.string.account_analysis_xcs_upload);
                String enversion = "version_futures_1";
                String format = "json";
                int timeout = 60000;

                // Parameters are joined without URL encoding, so wtData goes into the body exactly
                // as given.
                final String response = HexinUtils.requestJsonByPost("userid=" + userId + "&zjzh=" + accountNo + "&qsid=" + qsid + "&wtid=" + wtid + "&jobid=" + jobId + "&terminal=10&snappy=0" + "&enversion=" + enversion + "&version=" + version + "&wtdata=" + data + "&ret_encode_type=" + format, url);

                // The POST call returns before this point, so the UI-thread hop happens after the
                // network round trip and delivers whatever string it returned.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.receive(response);
                    }
                });
            }
        });
    }

    @Override
    public void request() {
    }

    @Override
    public void receive(ResponseData response) {
    }
}
