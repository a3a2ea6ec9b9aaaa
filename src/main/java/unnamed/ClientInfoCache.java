/*
 * Collects a diagnostic report and posts it to a configured server URL, showing a progress dialog
 * and then a result toast. prepareRuntimeInfo fills runtimeInfo from memory or from a network
 * request, and startReport then clears state and starts the URL probes and the socket check side
 * by side. Each probe callback writes into shared fields and calls onProbeFinished, which starts
 * the upload only once every URL result and the socket status are present. sendRuntimeInfo adds
 * device, version and connection details, and postToServer sends the text on a pool thread, where
 * postAndShowResult picks the toast.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.component.webjs.HangqingServerInfoNetwork;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xerial.snappy.Snappy;

/**
 * <p/>
 * 客户端信息缓存，可作为处理信息采集到上传的中间类。
 */

//上传用户日志到服务器
public class ClientInfoCache {
    /**
     * Created lazily by getInstance, so every caller shares the same probe lists and status
     * fields.
     */
    private static ClientInfoCache instance;
    //日志上传过程的等待Dialog
    private BaseDialog waitDialog;
    //服务器 需要探测的URL
    private ArrayList<String> probeUrls;
    //探测过的URL 放入返回结果
    private List<String> probeResults = new ArrayList<>();
    //Socket是否可连接
    public String socketStatus;
    //行情服务器信息
    public String runtimeInfo = null;
    /**
     * prepareRuntimeInfo posts this with a delay, so the report starts even when the server info
     * reply never comes.
     */
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            startReport();
        }
    };

    private ClientInfoCache() {
        initProbeUrls();
    }

    private void initProbeUrls() {
        probeUrls = new ArrayList<>();
        probeUrls.add("https://www.baidu.com/");
        probeUrls.add("https://m.futures.com.example/list/liejin/eq/v1/switch_gphone.json");
        probeUrls.add("https://ftapi.quotes.com.example/ljapi/eq/adapp/index/userid=100000000%5Ebuild_version=GJ037.08.210%5Eplatform=gphone/");
        probeUrls.add("https://news.quotes.com.example/favicon.ico");
    }

    public static ClientInfoCache getInstance() {
        if (instance == null)
            instance = new ClientInfoCache();
        return instance;
    }

    public void showWaitDialog() {
        // With no current activity no dialog is shown, and waitDialog keeps whatever it held
        // before.
        Context activity = MiddlewareProxy.getCurrentActivity();
        if (activity != null) {
            waitDialog = DialogFactory.createProgressDialog(activity, activity.getString(R.string.send_runtime_info_wait_view));
            // Not cancelable, so the dialog stays up until dismissWaitDialog runs after the upload
            // finishes.
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }

    public void dismissWaitDialog() {
        // Dismissal is posted to the UI thread because postAndShowResult calls this from a
        // ThreadPool worker.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    public void prepareRuntimeInfo() {
        //先从内存中取，没有就去请求
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // Without a RuntimeDataManager the whole report is skipped and no dialog appears.
        if (runtimeDataManager != null) {
            showWaitDialog();
            String defaultTag = runtimeDataManager.getDefaultTag();
            if (!TextUtils.isEmpty(defaultTag)) {
                // Newlines become '^' so this text fits the '^'-separated fields the upload is
                // built from.
                runtimeInfo = defaultTag.replace("\n", "^");
                startReport();
            } else {
                HangqingServerInfoNetwork hangqingServerInfoNetwork = new HangqingServerInfoNetwork();
                hangqingServerInfoNetwork.setmHqInfoListener(new HangqingServerInfoNetwork.OnHangqingServerInfoReceiveListener() {
                    @Override
                    public void onHangqingServerInfoReceive(final String serverInfo) {
                        if (!TextUtils.isEmpty(serverInfo)) {
                            // An empty reply leaves runtimeInfo at its previous value, which
                            // starts as null and is then written into the upload as "null".
                            runtimeInfo = serverInfo.replace("\n", "^");
                        }
                    }
                });
                hangqingServerInfoNetwork.requestHQServerInfo();
                // The report starts after 2000 ms whether or not the reply has arrived; a reply
                // that lands after sendRuntimeInfo has read runtimeInfo is not in this upload.
                int delayTime = 2000;
                ThreadUtils.postDelayedCompat(reportRunnable, delayTime);//延迟2秒钟检测，保证有数
            }
        }
    }

    /**
     * Clears leftovers from an earlier unfinished run first, then starts both checks without
     * waiting on either; whichever callback completes the set triggers the upload through
     * onProbeFinished.
     */
    public void startReport() {
        //重置状态
        resetState();
        //监测URL是否通畅
        probeHosts();
        //Socket是否可连接
        checkSocketConnectivity();
    }

    /**
     * Records true only for status 17, the checker's success code, and false otherwise; a non-null
     * socketStatus is what tells onProbeFinished that the socket check is done.
     */
    public void checkSocketConnectivity() {
        SocketChecker checker = new SocketChecker(new ProbeCallback() {
            @Override
            public void onResult(int status, String url) {
                socketStatus = ("Socket 是否可建立连接=" + (status == 17));

                onProbeFinished();
            }
        });
        checker.runCheck();
    }

    //监测URL是否通畅
    public void probeHosts() {
        // Empty URLs are skipped, yet onProbeFinished waits for probeUrls.size() results, so every
        // entry in probeUrls must be non-empty for the upload to happen.
        for (String url : probeUrls) {
            if (!TextUtils.isEmpty(url)) {
                UrlStatusChecker checker = new UrlStatusChecker(url, new ProbeCallback() {
                    @Override
                    public void onResult(int status, String url) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(url.substring(8, url.indexOf(".com") + 4)).append("返回码=").append(status);
                        // Entries are added in the order the callbacks arrive, not in list order.
                        probeResults.add(sb.toString());

                        onProbeFinished();
                    }
                });
                checker.checkStatus();
            }
        }
    }

    /**
     * Called after each probe and socket result; only the call that finds all 4 URL results and a
     * socket status uploads.
     */
    public void onProbeFinished() {
        if (probeResults.size() == probeUrls.size() && socketStatus != null) {
            StringBuffer sb = new StringBuffer();
            for (String probeResult : probeResults) {
                sb.append(probeResult);
                // Each result is followed by '^', so the socket status ends the list.
                sb.append("^");
            }
            sb.append(socketStatus);

            sendRuntimeInfo(sb.toString());//上传

            // Clearing afterwards makes any later call see fewer results than URLs and do nothing
            // until startReport runs again.
            resetState();//重置状态
        }
    }

    /**
     * A null socketStatus marks the socket check as still pending.
     */
    public void resetState() {
        probeResults.clear();
        socketStatus = null;
    }

    /**
     * Joins key=value fields with '^', except for a "\r\n" after FunClientSupport and no separator
     * between 系统版本 and the connection dump; netStatus, the probe text, goes last.
     */
    public void sendRuntimeInfo(String netStatus) {
        StringBuffer sb = new StringBuffer();
        sb.append("手机型号=" + Build.MODEL.replace(" ", "_") + "^");
        sb.append("当前网络=" + HexinUtils.getCurrentNetworkType(HexinApplication.getHxApplication()) + "^");

        sb.append("AppletVersion=" + HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix + "^");

        // The key variable is reused for each config lookup, and each getter receives its own
        // field's key name.
        String key = "svnver";
        sb.append("SvnVersion=" + MiddlewareProxy.getHangqingConfigManager().getSvnverProperty(key) + "^");

        key = "testver";
        sb.append("TestVersion=" + MiddlewareProxy.getHangqingConfigManager().getTestverProperty(key) + "^");

        key = "branchname";
        sb.append("BranchName=" + MiddlewareProxy.getHangqingConfigManager().getBranchProperty(key) + "^");

        key = "spcode";
        sb.append("spcode=" + MiddlewareProxy.getHangqingConfigManager().getConfigProperty(key) + "^");

        key = "dev";
        sb.append("dev=" + MiddlewareProxy.getHangqingConfigManager().getConfigProperty(key) + "^");

        String funClientSupport = Snappy.getFunClientSupport();
        sb.append("FunClientSupport=" + funClientSupport + "\r\n");

        sb.append("sdk版本=" + Build.VERSION.SDK_INT + "^");
        sb.append("系统版本=" + Build.VERSION.RELEASE);

        // connectInfo stays null when there is no CommunicationService, and appending a null
        // String writes "null".
        String connectInfo = null;
        if (CommunicationService.getInstance() != null) {

            connectInfo = CommunicationService.getInstance().getConnectionDump();

        }

        // Newlines become '^' only when there is text, which keeps a null dump from being
        // dereferenced.
        if (!TextUtils.isEmpty(connectInfo))
            connectInfo = connectInfo.replace("\n", "^");
        sb.append(connectInfo);

        sb.append("^" + runtimeInfo + "^");

        sb.append(netStatus);
        String netStatus2 = sb.toString();
        postToServer(netStatus2);
    }

    /**
     * userName stays the literal "null" when there is no user info. The post runs on
     * ThreadPool, so the result handling cannot touch views directly.
     */
    public void postToServer(final String runtimeInfo) {
        String userName = "null";
        if (MiddlewareProxy.getUserInfo() != null) {
            userName = MiddlewareProxy.getUserInfo().getUserName();
        }
        String userId = MiddlewareProxy.getUserId();
        String info_time = String.valueOf(System.currentTimeMillis());
        // cbasinfo is sent only on this path; postInBackground leaves it out.
        String cbasInfo = getCbasInfo();
        final StringBuffer logInfo = new StringBuffer();
        // Builds '&'-joined key=value pairs, with each value appended as given.
        logInfo.append("username=").append(userName).append("&userid=").append(userId).append("&time=").append(info_time)
                .append("&ostype=").append("Android").append("&cbasinfo=").append(cbasInfo).append("&runtimeenv=").append(runtimeInfo);
        final String params = logInfo.toString();
        AppLog.logInfo("SendRuntimeInfoToServer", params);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                postAndShowResult(params);
            }
        });
    }

    /**
     * Sends the same fields as postToServer without cbasinfo, shows no dialog or toast, and
     * ignores the response.
     */
    public void postInBackground(final String runtimeInfo) {
        String userName = "null";
        if (MiddlewareProxy.getUserInfo() != null) {
            userName = MiddlewareProxy.getUserInfo().getUserName();
        }
        String userId = MiddlewareProxy.getUserId();
        String info_time = String.valueOf(System.currentTimeMillis());
        final StringBuffer logInfo = new StringBuffer();
        logInfo.append("username=").append(userName).append("&userid=").append(userId).append("&time=").append(info_time)
                .append("&ostype=").append("Android").append("&runtimeenv=").append(runtimeInfo);
        final String params = logInfo.toString();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HexinUtils.requestJsonByPost(params, ResourceUrlManager.getStringByIdStatic(R.string.send_runtime_info_url));
            }
        });
    }

    /**
     * Runs on a pool thread, and dismisses the dialog in each of its three outcomes.
     */
    public void postAndShowResult(String params) {
        String url = ResourceUrlManager.getStringByIdStatic(R.string.send_runtime_info_url);
        String onJsonRequestFail = HexinUtils.requestJsonByPost(params, url);
        // An empty result from requestJsonByPost counts as no reply at all, so the timeout tip is
        // shown instead of the failure toast.
        if (!TextUtils.isEmpty(onJsonRequestFail)) {
            boolean requestSuccess = isSuccessResponse(onJsonRequestFail);
            if (requestSuccess) {
                dismissWaitDialog();
                String info_submit_success = HexinApplication.getHxApplication().getString(R.string.feedback_toast_info_submit_success);
                ToastUtils.show(info_submit_success);
            } else {
                dismissWaitDialog();
                String info_submit_fail = HexinApplication.getHxApplication().getString(R.string.feedback_toast_info_submit_fail);
                ToastUtils.show(info_submit_fail);
            }
        } else {
            dismissWaitDialog();
            String request_timeout_tip = HexinApplication.getHxApplication().getString(R.string.request_timeout_tip);
            ToastUtils.show(request_timeout_tip);
        }
    }

    /**
     * Returns true only when the reply parses as a JSON object whose errorcode reads "0"; a
     * missing errorcode gives "" through optString, and text that fails to parse is printed and
     * yields false.
     */
    public boolean isSuccessResponse(String responseInfo) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(responseInfo)) {
            return isSuccess;
        }
        try {
            JSONObject responseObj = new JSONObject(responseInfo);
            String errorCode = responseObj.optString("errorcode");
            String errorMsg = responseObj.optString("errormsg");
            if (TextUtils.equals(errorCode, "0")) {
                isSuccess = true;
            } else {
                AppLog.logInfo("SendRuntimeInfoToServer", "errormsg:" + errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Each record loses its last character and gets "-->" appended, so records "a;" and "b;" give
     * "a-->b-->"; every record must be non-empty, or substring(0, -1) throws.
     */
    public String getCbasInfo() {
        StringBuffer cbasBuffer = new StringBuffer();

        for (String records : AppPerformanceContext.getRecentMessages()) {
            cbasBuffer.append(records.substring(0, records.length()-1) + "-->");
        }
        return cbasBuffer.toString();
    }
}
