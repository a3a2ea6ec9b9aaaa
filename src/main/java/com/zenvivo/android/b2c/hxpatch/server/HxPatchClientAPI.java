/*
 * Fetches a hot-fix patch config from a server, checks it against the running app, downloads and
 * saves the patch file, and sends feedback reports, all over one shared OkHttp client. The config
 * URL and the checks read the AppConfigInfo held by HexinPatch. A request runs either on the
 * calling thread or through OkHttp's async queue, where IRequestListener sorts replies into
 * success or failure. Outcomes go to the single IPatchRequestCallback set with
 * setPatchRequestCallback, and downloadPatch takes a PatchConfig to fetch and save its file.
 */
package com.zenvivo.android.b2c.hxpatch.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.data.AppConfigInfo;
import com.zenvivo.android.b2c.hxpatch.data.BaseResponse;
import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.zenvivo.android.b2c.hxpatch.util.FileUtils;
import com.zenvivo.android.b2c.hxpatch.util.PatchSPUtils;
import com.zenvivo.android.b2c.hxpatch.util.Utils;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HxPatchClientAPI {

    private static final String TAG = "HxPatch.HxPatchClientAPI";
    private static final String PARAM_USERID = "&userId=";
    private static final String PARAM_DEVICE_TYPE = "&deviceType=";
    private static final String PARAM_CHANNEL = "&channel=";
    private static final int CONNECTION_TIMEOUT = 5;
    private static final int WRITE_TIMEOUT = 5;
    private static final int READ_TIMEOUT = 5;

    public static final String FEEDBACK_ID_DEFAULT = "1";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HxPatchClientAPI mClientAPI;
    private OkHttpClient mOkHttpClient;
    /**
     * One listener for every stage; each report null-checks it, so with none set the results are
     * dropped apart from logs.
     */
    private IPatchRequestCallback mRequestCallback;

    public static HxPatchClientAPI getInstance() {
        if (mClientAPI == null) {
            synchronized (HxPatchClientAPI.class) {
                if (mClientAPI == null) {
                    mClientAPI = new HxPatchClientAPI();
                }
            }
        }
        return mClientAPI;
    }

    /**
     * Built lazily on first use with 5-second connect, read and write timeouts, then reused for
     * every config, download and feedback call.
     */
    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * With sync true the caller's thread blocks on the request and failures reach
     * onConfigRequestFail; the async path only logs a failed request, though a reply still goes
     * through handleConfigResponse.
     */
    public void requestHotFixConfig(boolean sync) {
        if (sync) {
            requestHotFixConfigSync();
        } else {
            String url = getPatchConfigUrl();
            sendRequest(url, createConfigRequestListener());
        }
    }

    private void requestHotFixConfigSync() {
        String url = getPatchConfigUrl();
        Response response = sendSync(url);
        // A non-2xx response is closed here because its body is never read; a successful one is
        // closed when handleConfigResponse reads its body as a string.
        if (response != null && response.isSuccessful()) {
            handleConfigResponse(response);
        } else {
            if (response != null) {
                response.close();
            }
            if (mRequestCallback != null) {
                mRequestCallback.onConfigRequestFail(RequestErrorType.NO_RESPONSE, "config response is not successful");
            }
        }
    }

    /**
     * Returns null when the URL is empty or execute throws IOException, so callers treat null as
     * no response.
     */
    private Response sendSync(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HexinLog.d(TAG, "sendSync url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = getOkHttpClient().newCall(request);
        try {
            return call.execute();

        } catch (IOException e) {
            HexinLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * The stored URL is a format template filled with appId and softVer, then channel and device
     * type are appended when present, e.g. template "cfg?a=%s&v=%s", appId "7", softVer "1.0",
     * channel "c1" and no phone type give "cfg?a=7&v=1.0&channel=c1". With no info or an empty
     * template the result is "", which the senders treat as nothing to send.
     */
    private String getPatchConfigUrl() {
        AppConfigInfo info = HexinPatch.getInstance().getAppConfigInfo();
        String url = "";
        if (info != null) {
            url = info.getUrl();
            if (!TextUtils.isEmpty(url)) {
                //拼接url参数
                url = String.format(url, info.appId, info.softVer);
                if (!TextUtils.isEmpty(info.getChannel())) {
                    url += PARAM_CHANNEL + info.getChannel();
                }
                if (!TextUtils.isEmpty(info.getPhoneType())) {
                    url += PARAM_DEVICE_TYPE + info.getPhoneType();
                }
            }
        }
        return url;
    }

    private IRequestListener createConfigRequestListener() {
        return new IRequestListener() {
            @Override
            void onSuccess(Response response) {
                handleConfigResponse(response);
            }

            @Override
            void onFailure(boolean fromNetwork, int code, String msg) {
                HexinLog.e(TAG, "requestHotFixConfig failure, code:" + code);
            }
        };
    }

    /**
     * An empty body, a parse that yields null (such as the JSON literal null), malformed JSON and
     * a failed body read each end in onConfigRequestFail, with NO_RESPONSE, JSON_FORMAT or NETWORK
     * as the code.
     */
    private void handleConfigResponse(Response response) {
        if (response == null) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigRequestFail(RequestErrorType.NO_RESPONSE, "config response is null");
            }
            return;
        }
        try {
            // string() reads the whole body into memory and closes it.
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                if (mRequestCallback != null) {
                    mRequestCallback.onConfigRequestFail(RequestErrorType.NO_RESPONSE, "config response is empty");
                }
                return;
            }
            try {
                BaseResponse<PatchConfig> baseResponse = new Gson().fromJson(body,
                        new TypeToken<BaseResponse<PatchConfig>>() {
                        }.getType());
                if (baseResponse != null) {
                    handlePatchConfig(baseResponse.getData());
                } else if (mRequestCallback != null) {
                    mRequestCallback.onConfigRequestFail(RequestErrorType.NO_RESPONSE, "config baseResponse is null");
                }
            } catch (JsonSyntaxException e) {
                HexinLog.e(TAG, "handleConfigResponse gson error", e);
                if (mRequestCallback != null) {
                    mRequestCallback.onConfigRequestFail(RequestErrorType.JSON_FORMAT, e.getMessage());
                }
            }
        } catch (IOException e) {
            HexinLog.e(TAG, "handleConfigResponse io error", e);
            if (mRequestCallback != null) {
                mRequestCallback.onConfigRequestFail(RequestErrorType.NETWORK, e.getMessage());
            }
        }
    }

    private void sendRequest(final String url, IRequestListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HexinLog.d(TAG, "sendRequest url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        sendRequest(request, listener);
    }

    /**
     * onConfigRequestSuccess fires for any non-null config before any check runs; the checks then
     * run in this order and stop at the first failure, so at most one onConfigError follows and
     * onConfigOK fires only when all pass. A null config gets code 1 instead, and a missing
     * AppConfigInfo stops the chain without a report.
     */
    private void handlePatchConfig(final PatchConfig config) {
        if (config == null) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(1, "patch config empty");
            }
            return;
        }
        if (mRequestCallback != null) {
            mRequestCallback.onConfigRequestSuccess(config);
        }
        if (!isPatchConfig(config)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(0, "config is not patch");
            }
            return;
        }
        if (!checkConfigUrl(config.getUrl())) {
            return;
        }
        if (!checkConfigMd5(config.getFileMd5())) {
            return;
        }
        AppConfigInfo info = HexinPatch.getInstance().getAppConfigInfo();
        if (info == null) {
            return;
        }
        if (!checkSoftVersion(config.getSoftVer(), info.getSoftVer())) {
            return;
        }
        if (!checkInnerVersion(config.getInnerver(), info.getInnerVer())) {
            return;
        }
        if (!checkPackageName(config.getpName(), info.getAppName())) {
            return;
        }
        if (!checkPhoneType(config.getPhoneType())) {
            return;
        }
        if (!checkChannel(config.getChannel(), info.getChannel())) {
            return;
        }
        if (mRequestCallback != null) {
            mRequestCallback.onConfigOK(config);
        }
    }

    /**
     * An empty list allows every brand; otherwise the comma-separated entries are matched exactly
     * and case-sensitively against Build.BRAND with no trimming, so "A,B" accepts brand "B" but
     * "A, B" does not.
     */
    private boolean checkPhoneType(String phoneType) {
        if (TextUtils.isEmpty(phoneType)) {
            return true;
        }
        String curBrand = Build.BRAND;
        String[] types = phoneType.split(",");
        for (String type : types) {
            if (type.equals(curBrand)) {
                return true;
            }
        }
        if (mRequestCallback != null) {
            mRequestCallback.onConfigError(8, "patch phoneType error, curBrand:" + Build.BRAND);
        }
        return false;
    }

    /**
     * Any other type or subtype makes handlePatchConfig report code 0 and stop.
     */
    private boolean isPatchConfig(PatchConfig config) {
        return config != null && config.getType() == 0
                && TextUtils.equals(config.getSubType(), "2");
    }

    private boolean checkConfigMd5(String md5) {
        if (TextUtils.isEmpty(md5)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(5, "patch config md5 empty");
            }
            return false;
        } else if (TextUtils.equals(md5, PatchSPUtils.getStringSPValue("load_patch_md5", ""))) {
            HexinLog.d(TAG, "patch config, patch has loaded, md5:" + md5);
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(5, "patch config patch has loaded,md5:" + md5);
            }
            return false;
        }
        return true;
    }

    private boolean checkConfigUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(4, "patch config url empty");
            }
            return false;
        }
        return true;
    }

    /**
     * Needs an exact string match: an empty config value, or one that differs from the app's,
     * fails with code 3, e.g. "1.0" against "1.0.0".
     */
    private boolean checkInnerVersion(String innerVer, String appInnerVer) {
        if (TextUtils.isEmpty(innerVer) || !TextUtils.equals(innerVer, appInnerVer)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(3, "patch config inner error" +
                        ", appInnerVer:" + (TextUtils.isEmpty(appInnerVer) ? "" : appInnerVer));
            }
            return false;
        }
        return true;
    }

    /**
     * Same rule as checkInnerVersion applied to the public version, reported as code 2.
     */
    private boolean checkSoftVersion(String softVer, String appSoftVer) {
        if (TextUtils.isEmpty(softVer) || !TextUtils.equals(softVer, appSoftVer)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(2, "patch config softVer error" +
                        ", appSoftVer:" + (TextUtils.isEmpty(appSoftVer) ? "" : appSoftVer));
            }
            return false;
        }
        return true;
    }

    /**
     * An empty channel list allows every channel; otherwise one comma-separated entry must equal
     * the app's channel, so a null app channel never matches and code 7 is sent.
     */
    private boolean checkChannel(String channel, String curChannel) {
        if (TextUtils.isEmpty(channel)) {
            return true;
        }
        if (!TextUtils.isEmpty(channel)) {
            String[] channels = channel.split(",");
            for (String s : channels) {
                if (TextUtils.equals(s, curChannel)) {
                    return true;
                }
            }
        }
        if (mRequestCallback != null) {
            mRequestCallback.onConfigError(7, "patch config channel error" +
                    ", curChannel:" + (curChannel == null ? "" : curChannel));
        }
        return false;
    }


    /**
     * The package name must be present and equal to the app's name from AppConfigInfo, or code 6
     * is sent.
     */
    private boolean checkPackageName(String pName, String appPName) {
        if (TextUtils.isEmpty(pName) || !TextUtils.equals(pName, appPName)) {
            if (mRequestCallback != null) {
                mRequestCallback.onConfigError(6, "patch config package name error" +
                        ", appPName:" + (TextUtils.isEmpty(appPName) ? "" : appPName));
            }
            return false;
        }
        return true;
    }

    /**
     * enqueue runs the call on OkHttp's dispatcher threads, so the listener's methods never run on
     * the caller's thread.
     */
    private void sendRequest(Request request, IRequestListener listener) {
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(listener);
    }

    public void setPatchRequestCallback(IPatchRequestCallback callback) {
        mRequestCallback = callback;
    }


    /**
     * Blocking counterpart of downloadPatch: it reports onPatchDownloadSuccess before saving, then
     * saves and checks the file on the calling thread instead of in SavePatchTask.
     */
    private void downloadPatchSync(PatchConfig patchConfig) {
        HexinLog.d(TAG, "downloadPatchSync");
        Response response = sendSync(getPatchDownloadUrl(patchConfig));
        if (response != null && response.isSuccessful()) {
            HexinLog.d(TAG, "downloadPatchSync success");
            if (mRequestCallback != null) {
                mRequestCallback.onPatchDownloadSuccess(patchConfig);
            }
            File file = getPatchFile(response.body().byteStream(), patchConfig);
            HexinLog.d(TAG, "getPatchFile finish");
            if (file != null) {
                HexinLog.d(TAG, "patchFile != null");
                if (mRequestCallback != null) {
                    mRequestCallback.onPatchSaveSuccess(file, patchConfig);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onPatchSaveFail(patchConfig, "save file failure");
                }
            }
        } else if (mRequestCallback != null) {
            mRequestCallback.onPatchDownloadFail(patchConfig, RequestErrorType.NO_RESPONSE, "download patch failure");
        }
    }

    /**
     * Without an MD5 or URL in the config the download URL is empty and sendRequest returns at
     * once, so no callback fires.
     */
    public void downloadPatch(PatchConfig patchConfig) {
        sendRequest(getPatchDownloadUrl(patchConfig), createPatchDownloadListener(patchConfig));
    }

    private IRequestListener createPatchDownloadListener(PatchConfig patchConfig) {
        return new IRequestListener() {
            @Override
            void onSuccess(Response response) {
                // The body stream is handed to SavePatchTask so writing and hashing the file
                // happen off the network thread.
                InputStream sis = response.body().byteStream();
                new SavePatchTask(patchConfig).execute(sis);
            }

            @Override
            void onFailure(boolean fromNetwork, int code, String msg) {
                HexinLog.e(TAG, "downloadPatch failure, code:" + code + " ,msg:" + msg);
                if (mRequestCallback != null) {
                    // Network errors report NETWORK (-1); HTTP errors report the status code
                    // itself, e.g. 404, in the same errorCode parameter.
                    mRequestCallback.onPatchDownloadFail(patchConfig, fromNetwork ? RequestErrorType.NETWORK : code, msg);
                }
            }
        };
    }

    /**
     * An MD5 is required because getPatchFile checks the saved file against it.
     */
    private String getPatchDownloadUrl(PatchConfig config) {
        if (config == null || TextUtils.isEmpty(config.getFileMd5()) || TextUtils.isEmpty(config.getUrl())) {
            return "";
        }
        return config.getUrl();
    }

    public void sendFeedback(String code, String msg) {
        sendFeedback(FEEDBACK_ID_DEFAULT, code, msg);
    }

    /**
     * In the main process the report is sent asynchronously; in any other process, or with no
     * context, it is stored through saveLog instead of being sent.
     */
    public void sendFeedback(String feedbackId, String code, String msg) {
        String url = getFeedbackUrl(feedbackId, code, msg);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HexinLog.d(TAG, "sendRequest url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = getOkHttpClient().newCall(request);
        //异步执行之前判断进程，子进程直接缓存记录，不再反馈
        Context context = HexinPatch.getInstance().getContext();
        if (context != null && HexinPatch.isInMainProcess(context)) {
            call.enqueue(getFeedbackListener(code, msg));
        } else {
            HexinPatch.getInstance().saveLog(code, msg);
        }
    }

    /**
     * The report's code and msg are kept in the listener's fields through setData because
     * onFailure's own parameters of the same names shadow them; this.code and this.msg therefore
     * save the original report, not the HTTP failure code.
     */
    private Callback getFeedbackListener(String code, String msg) {
        IRequestListener listener = new IRequestListener() {
            @Override
            void onSuccess(Response response) throws IOException {
                HexinLog.d(TAG, "feedback success:" + response.body().string());
            }

            @Override
            void onFailure(boolean fromNetwork, int code, String msg) {
                HexinLog.d(TAG, "feedback fail, code:" + code + " , msg:" + msg);
                HexinPatch.getInstance().saveLog(this.code, this.msg);
            }
        };
        listener.setData(code, msg);
        return listener;
    }

    /**
     * An empty feedbackId falls back to "1". feedbackUrl gets "id=" appended directly, so it must
     * already end where a parameter can start, e.g. "fb?" with id "1" and code "32" begins
     * "fb?id=1&errorcode=32&softVer=". errormsg is always HXPATCH while the caller's message goes
     * in infomsg, and a null value is appended as the text "null".
     */
    private String getFeedbackUrl(String feedbackId, String code, String msg) {
        if (TextUtils.isEmpty(feedbackId)) {
            feedbackId = FEEDBACK_ID_DEFAULT;
        }
        HexinLog.d(TAG, "feed back, msg:" + msg);
        AppConfigInfo info = HexinPatch.getInstance().getAppConfigInfo();
        if (info == null || TextUtils.isEmpty(info.feedbackUrl)) {
            return "";
        }

        return new StringBuilder(info.feedbackUrl).append("id").append("=").append(feedbackId).append("&")
                .append("errorcode").append("=").append(code).append("&")
                .append("softVer").append("=").append(HexinPatch.getSoftVer()).append("&")
                .append("errormsg").append("=").append("HXPATCH").append("&")
                .append("userid").append("=").append(HexinPatch.getUserId()).append("&")
                .append("sysversion").append("=").append(Build.VERSION.RELEASE).append("&")
                .append("device").append("=").append(Utils.getDeviceModel()).append("&")
                .append("channel").append("=").append(info.getChannel()).append("&")
                .append("network").append("=").append(Utils.currentNetworkType(HexinPatch.getInstance().getContext())).append("&")
                .append("infomsg").append("=").append(msg).append("&")
                .append("appid").append("=").append(info.getAppId())
                .toString();
    }

    // 保存补丁文件并校验MD5，MD5不符时返回null
    private File getPatchFile(InputStream is, PatchConfig config) {
        HexinLog.d(TAG, "getPatchFile");
        // A null stream or config returns null before anything on disk is touched.
        if (config == null || is == null) {
            return null;
        }
        File patchFile = null;
        // 删除之前的所有补丁文件
        HexinPatch.getInstance().cleanPatch();
        try {
            // 保存文件到本地
            String patchFileName = HexinPatch.getInstance().getPatchDirectory() + File.separator + FileUtils.getPatchFileName(config.getId());
            // The file goes in the patch directory under a name built from the config id, after
            // cleanPatch has removed earlier patches, so a failed save or bad MD5 leaves no patch
            // behind.
            patchFile = new File(patchFileName);
            FileUtils.saveFile(is, patchFile);
            if (patchFile.exists()) {
                HexinLog.d(TAG, "getPatchFile patchFile:" + patchFile.length());
            } else {
                HexinLog.d(TAG, "getPatchFile patchFile not exist");
            }
            //   校验文件
            String patchMd5 = SharePatchFileUtil.getMD5(patchFile);
            HexinLog.d(TAG, "getPatchFile patchMd5:" + patchMd5);
            // On a mismatch a feedback report with code "32", the computed MD5 and the file length
            // (0 if the file is absent) is sent under the current id, then the file is cleaned up
            // and null returned.
            if (!TextUtils.equals(config.getFileMd5(), patchMd5)) {
                long length = 0;
                if (patchFile.exists()) {
                    length = patchFile.length();
                }
                HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(),
                                                      "32",
                                                      "patch download success, but md5 is error:" + patchMd5
                                                              + " ,file length:" + length);
                HexinPatch.getInstance().cleanPatch();
                patchFile = null;
            } else {
                HexinLog.d(TAG, "getPatchFile MD5 right");
            }
        } catch (Exception e) {
            // Any exception while saving or hashing also cleans up and returns null.
            HexinLog.e(TAG, "save file error", e);
            HexinPatch.getInstance().cleanPatch();
            patchFile = null;
        }
        return patchFile;
    }

    /**
     * Negative so they cannot clash with HTTP status codes, which onPatchDownloadFail receives in
     * the same errorCode parameter.
     */
    static class RequestErrorType {
        static final int NETWORK = -1;
        static final int JSON_FORMAT = -2;
        static final int SAVE_FILE = -3;
        static final int NO_RESPONSE = -4;

        private RequestErrorType() {
        }
    }

    /**
     * Adapts OkHttp's Callback: an IOException becomes onFailure(true, NETWORK), a 2xx reply goes
     * to onSuccess and any other status to onFailure(false, status). The code and msg fields are
     * filled only through setData.
     */
    public abstract static class IRequestListener implements Callback {
        String code;
        String msg;
        @Override
        public void onFailure(Call call, IOException e) {
            //网络请求失败
            HexinLog.d(TAG, "IRequestListener onFailure fail, " + e.getMessage());
            onFailure(true, RequestErrorType.NETWORK, "network error");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                onSuccess(response);
            } else {
                onFailure(false, response.code(), "http response code error");
            }
        }

        abstract void onSuccess(Response response) throws IOException;

        abstract void onFailure(final boolean fromNetwork, final int code, final String msg);

        void setData(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * An inner class so the background step can call getPatchFile and report through
     * mRequestCallback.
     */
    class SavePatchTask extends AsyncTask<InputStream, Void, File> {

        volatile PatchConfig patchConfig;

        SavePatchTask(PatchConfig patchConfig) {
            this.patchConfig = patchConfig;
        }

        @Override
        protected File doInBackground(InputStream... inputStreams) {
            // Only the first stream is used; with none the task ends in a save failure report.
            if (inputStreams.length > 0) {
                return getPatchFile(inputStreams[0], patchConfig);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // onPostExecute runs on the main thread, so save results reach the callback there.
            if (file != null) {
                if (mRequestCallback != null) {
                    mRequestCallback.onPatchSaveSuccess(file, patchConfig);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onPatchSaveFail(patchConfig, "save file failure");
                }
            }
        }
    }

}
