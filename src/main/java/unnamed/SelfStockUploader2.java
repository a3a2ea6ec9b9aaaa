/*
 * Sends one cloud-store upload at a time with an 8-second timeout and reports the reply bytes, or
 * a failure, to a ResponseListener along with the attempt count. upload raises the count and
 * starts the timer. Whichever of receive and the timeout task comes first reports, and the cancel
 * result of the timer task suppresses the other. The uploading flag and the count stay set until
 * the owner calls reset.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.Timer;
import java.util.TimerTask;

public class SelfStockUploader2 implements DataReceiver {


    /**
     * 是否在上传，避免多次多时做多次上传
     */
    private boolean uploading = false;

    /**
     * 云端数据返回回调
     */
    private ResponseListener listener;


    /**
     * 重试次数
     */
    private int retryCount = 0;

    /**
     * 超时时间计数
     */
    private java.util.Timer timer;

    private TimerTask timeoutTask;

    private String storeName = "";

    public SelfStockUploader2(String storeName, ResponseListener listener) {
        this.listener = listener;
        this.storeName = storeName;
    }

    public boolean isUploading() {
        return uploading;
    }

    @Override
    public void receive(ResponseData data) {
        ClientInstanceRegistry.releaseInstanceId(this);
        // TimerTask.cancel returns false once the task has run, so a reply after the timeout is
        // dropped because a failure was already reported.
        if (this.timeoutTask != null && !this.timeoutTask.cancel()) {
            return;
        }
        timer.cancel();
        timer.purge();
        if (data instanceof BinaryMessage) {
            byte[] dataBytes = ((BinaryMessage) data).getData();
            if (dataBytes != null) {
                this.listener.onDataReceived(dataBytes, retryCount);
                return;
            }
        }
        // A reply that is not binary or carries no bytes is reported as a failure.
        listener.onFailed(retryCount);
    }

    @Override
    public void request() {

    }

    /**
     * 将自选股内容上传至服务器
     *
     * @param content 自选股内容
     * @param version 数据版本
     */
    public void upload(String content, long version) {
        //未登陆时不在上传数据
        UserInfoManager2 mUserInfo = MiddlewareProxy.getUserInfo();
        // No request is sent when user info is missing, the content or trade account is empty, or
        // the user name is null or starts with "mt_". In that case no callback follows and
        // uploading keeps its old value.
        if (mUserInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            String account = mUserInfo.getTradeAccount();
            String uid = mUserInfo.getUserName();
            if (!TextUtils.isEmpty(account) && uid != null && !uid.startsWith("mt_")) {
                uploading = true;
                // Counted per attempt: the first upload reports 1 and a retry reports 2, until
                // reset sets it back to 0.
                retryCount++;
                startTimeout();
                String requestUrl = buildUploadUrl(version, content);

                int functionId = 4214;
                int frameid = 1101;
                int instance1Id = ClientInstanceRegistry.tryAllocateInstanceId(this);
                MiddlewareProxy.request(functionId, frameid, instance1Id, requestUrl, true, true);
            }
        }
    }

    /**
     * 启动超时计时
     */
    private void startTimeout() {
        // Each attempt creates a new Timer. Its task releases the instance id and stops its own
        // timer before reporting the failure.
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                ClientInstanceRegistry.releaseInstanceId(SelfStockUploader2.this);
                timer.cancel();
                listener.onFailed(retryCount);
            }
        };
        // 8000ms后无响应，尝试重新请求
        timer.schedule(timeoutTask, 8000);
    }

    /**
     * 重置
     */
    public void reset() {
        uploading = false;
        retryCount = 0;
    }

    /**
     * Builds the same request text as the download with reqtype=upload, and appends the encoded
     * content as &file= before the header lines.
     */
    private String buildUploadUrl(long version, String content) {
        String urlString = "Url=";
        String storeKey = "/" + this.storeName;
        String stackString = urlString + "reqtype=upload" + "&clienttype=mobileAndroid" + "&storepath=" +
                storeKey + "&version=" + version + "&token=" + MiddlewareProxy.getUserId() + "&appname=futures" + "&file=" + content +
                "\r\nflag=post\r\nHost=cloud_store\r\n";
        return stackString;
    }
}
