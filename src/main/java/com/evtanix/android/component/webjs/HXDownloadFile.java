/*
 * Downloads a PDF named by a web page and opens it, answering the page with a JSON string holding
 * responsecode and responsemsg. onEventAction validates the message and stores url and filetype in
 * fields. handlePDF then either opens an already cached file, or starts a DownloadManager download
 * with this object as listener and shows a loading dialog. The listener callbacks update the shown
 * percentage, dismiss the dialog and open the finished file. The Activity, dialog and download
 * descriptor are instance state shared between the request path and those callbacks.
 * onInterfaceRemoved dismisses the dialog and cancels a pending download.
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomDialog;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileUtils3;
import unnamed.ToastUtils;

/**********************************************************************************************************
 *
 * 下载浏览器中文件
 * <p/>
 * 输入的json数据中必须要有url和filetype字段，这两个字段含义如下：
 * url——文件服务器地址
 * filetype——文件类型，包括“PDF”
 * <p/>
 * 回调信息，是json类型的字符串，该json数据中的内容有以下几个字段：
 * responsecode  回调的状态码
 * 取值有如下几个：
 * 1.0——传入参数正确，可以下载
 * 2.-1——传入参数不正确
 * 3.-2——传入的文件类型不支持
 * 4.-3——正在下载
 * <p/>
 * responsemsg  回调的状态信息
 * 各状态码对应的信息如下：
 * 1.请求成功
 * 2.请求出错的提示信息
 * 3.不支持的文件类型
 * 4.下载中
 **********************************************************************************************************/
public class HXDownloadFile extends PrinterJavaScriptInterface implements DownloadListener2 {

    /**
     * Keys read from the page's message; filetype is compared ignoring case against FILETYPE_PDF,
     * and FOLDER names the subdirectory files are saved in.
     */
    private static String URL = "url";
    private static String FILETYPE = "filetype";

    private static String FILETYPE_PDF = "PDF";
    private static String FOLDER = "PDF";


    private static final String RESPONSE_CODE = "responsecode";
    private static final String RESPONSE_MSG = "responsemsg";
    private static final String RESPONSE_MSG_OK = "请求成功";
    private static final String RESPONSE_MSG_NOT_SUPPORT = "不支持的文件类型";
    private static final String RESPONSE_MSG_IN_DOWNLOADING = "下载中";

    /**
     * Reply codes: 0 accepted, -1 bad input or failure to start, -2 unsupported type, -3 a loading
     * dialog is already showing.
     */
    private static final int RESPONSE_VALUE_OK = 0;
    private static final int RESPONSE_VALUE_ERROR = -1;
    private static final int RESPONSE_FILETYPE_NOTSUPPORT = -2;
    private static final int RESPONSE_IN_DOWNLOADING = -3;

    /**
     * Taken from the WebView's context, so the dialog and listener callbacks can run on its UI
     * thread.
     */
    private Activity mActivity;

    /**
     * Descriptor of the current download, set when one starts and used to cancel it from the close
     * button or on removal.
     */
    private EQSiteInfoBean mEQSiteInfoBean;
    private Dialog mLoadDialog;
    private String mUrl;
    private String mFileType;

    /**
     * 回调
     *
     * @param responseCode 回调的状态码
     * @param responseMsg 回调的状态信息
     */
    private void callBack(int responseCode, String responseMsg) {
        // The reply is sent as a serialized string, e.g.
        // {"responsecode":-2,"responsemsg":"不支持的文件类型"}.
        JSONObject responseObj = new JSONObject();
        try {
            responseObj.put(RESPONSE_CODE, responseCode);
            responseObj.put(RESPONSE_MSG, responseMsg);
            onActionCallBack(responseObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Dismissing here and asking DownloadManager to cancel keeps no loading dialog or pending
        // download tied to a page that has gone.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
        if (mEQSiteInfoBean != null) {
            DownloadManager.getInstance().cancelDownload(mEQSiteInfoBean);
            mEQSiteInfoBean = null;
        }
    }

    @Override
    public void onEventAction(WebView view, String functionName, String message) {
        super.onEventAction(view, functionName, message);
        // A missing view, function name or message gets -1 with the generic error text from
        // resources.
        if (view == null || functionName == null || message == null) {
            callBack(RESPONSE_VALUE_ERROR,
                    HexinApplication.getHxApplication().getResources().getString(R.string.data_request_error));
            return;
        }
        // Only an Activity context is taken; otherwise mActivity keeps any earlier value. If it is
        // null or finishing, the call returns with no reply at all.
        if (view.getContext() instanceof Activity) {
            mActivity = ((Activity) view.getContext());
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(message);
            // getString throws on a missing key, so both url and filetype are required; a missing
            // one gives -1.
            mUrl = jsonData.getString(URL);
            mFileType = jsonData.getString(FILETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack(RESPONSE_VALUE_ERROR,
                    HexinApplication.getHxApplication().getResources().getString(R.string.data_request_error));
            return;
        }
        // "pdf" or "Pdf" also match; any other type gets -2 and nothing is downloaded.
        if (FILETYPE_PDF.equalsIgnoreCase(mFileType)) {
            handlePDF();
        } else {
            callBack(RESPONSE_FILETYPE_NOTSUPPORT, RESPONSE_MSG_NOT_SUPPORT);
            return;
        }
    }


    private boolean handleException(File downloadDir) {
        // An empty url or filetype after parsing also counts as bad input and gets -1.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFileType)) {
            callBack(RESPONSE_VALUE_ERROR,
                    HexinApplication.getHxApplication().getResources().getString(R.string.data_request_error));
            return true;
        }
        // A null cache directory is treated as missing storage: a toast with the sdcard message is
        // shown, then -1 is sent.
        if (downloadDir == null && mActivity != null) {
            ToastUtils.showWithContextDurationGravity(mActivity, mActivity.getString(R.string.coule_not_find_sdcard),
                    2000, 3);
            callBack(RESPONSE_VALUE_ERROR,
                    HexinApplication.getHxApplication().getResources().getString(R.string.data_request_error));
            return true;
        }
        // false tells handlePDF that it may continue.
        return false;

    }

    private void handlePDF() {
        File downloadDir = HexinUtils.getExternalCacheDir();//将PDF的下载目录放到应用缓存目录下
        boolean isError = handleException(downloadDir);
        if (isError) {
            return;
        }
        // One download at a time: while the loading dialog is showing, a new request gets -3 and
        // nothing is started.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            callBack(RESPONSE_IN_DOWNLOADING, RESPONSE_MSG_IN_DOWNLOADING);
            return;
        }
        // Files go to <cache dir>/<fixed subfolder>/PDF/<name>, with the name derived from the URL
        // and a ".PDF" extension; the existence check below looks for that same path.
        String path = downloadDir.getPath() + File.separator + "exampleapp" + File.separator + FOLDER;
        String fileName = HexinUtils.createFileName(mUrl, "." + FILETYPE_PDF);
        String localPath = path + File.separator + fileName;
        new File(path).mkdirs();

        boolean isExist = false;
        File file = new File(localPath);
        // An existing non-empty regular file is treated as complete and opened without
        // downloading; a zero-length file is downloaded again.
        if (file != null && file.exists() && file.isFile() && file.length() > 0) {
            isExist = true;
        }

        if (isExist) {
            openPdfFile(localPath);
        } else {
            mEQSiteInfoBean = new EQSiteInfoBean(mUrl, path, fileName);
            // If DownloadManager refuses or throws, -1 is sent and no dialog is shown.
            if (!startLoadingPdf(mEQSiteInfoBean, this)) {
                callBack(RESPONSE_VALUE_ERROR,
                        HexinApplication.getHxApplication().getResources().getString(R.string.data_request_error));
                return;
            }
            // The dialog is built and shown on the Activity's UI thread; its showing state is what
            // later marks a download as running.
            mActivity.runOnUiThread(new Runnable() {// 显示下载提示
                public void run() {
                    mLoadDialog = createLoaddingDialog();
                    mLoadDialog.show();
                }
            });
        }
        // 0 is sent both when a cached file was opened and when a download has only started, so it
        // means accepted, not finished.
        callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK);
    }

    private Dialog createLoaddingDialog() {
        // The back key can close the dialog but touching outside cannot; only the close view also
        // cancels the download.
        final Dialog loadingDialog = new CustomDialog(mActivity, R.style.PriceDialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_download_loadding, null);

        View closeview = dialogView.findViewById(R.id.close);
        if (closeview != null) {
            closeview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    DownloadManager.getInstance().cancelDownload(mEQSiteInfoBean);
                }
            });
        }
        ImageView progressImg = (ImageView) dialogView.findViewById(R.id.progress);
        RotateAnimation anim =
                (RotateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.progress_rotate_download);
        progressImg.startAnimation(anim);
        anim.setRepeatCount(Animation.INFINITE);

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is 76% of the window width, e.g. 1080 px gives 820 after the int cast
        // truncates 820.8.
        wl.width = (int) (HexinUtils.getWindowWidth() * 0.76);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        // A dim amount of 0 leaves the page behind the dialog undimmed.
        wl.dimAmount = 0f;
        window.setAttributes(wl);
        loadingDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * 触发异步下载功能
     *
     * @return 是否成功开始下载
     */
    public boolean startLoadingPdf(EQSiteInfoBean siteinfo, DownloadListener2 downloadListener) {
        try {
            // Any exception from starting is caught and reported as false, which makes handlePDF
            // send -1.
            return DownloadManager.getInstance().startDownload(siteinfo, downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNotifyfinish(EQSiteInfoBean siteInfo) {
        // The file is opened only while the Activity is alive. The dismissal is posted to the UI
        // thread, while openPdfFile is called on the callback's own thread.
        if (siteInfo != null && mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoadDialog != null) {
                        mLoadDialog.dismiss();
                    }
                }
            });

            // Rebuilds the same path that handlePDF formed from the folder and file name.
            String localPath = siteInfo.getFilePath() + File.separator + siteInfo.getFileName();
            openPdfFile(localPath);
        }

    }

    @Override
    public void onNotifyProgress(String url, boolean b, long loadedSize, long totleSize) {
        // Fraction of bytes loaded, e.g. 512 of 2048 gives 0.25, which the percent formatter shows
        // as 25% in the default locale.
        double percent = loadedSize * 1.0 / totleSize;
        final NumberFormat percentFormat = NumberFormat.getPercentInstance();
        if (mLoadDialog != null && mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The text view is looked up in the dialog on every update.
                    TextView textView = (TextView) mLoadDialog.findViewById(R.id.progress_percent);
                    if (textView != null) {
                        textView.setText(percentFormat.format(percent));
                    }
                }
            });
        }
    }

    @Override
    public void onNotifyStoped(boolean b) {

    }

    @Override
    public void onNotifyDownLoadError(int i, EQSiteInfoBean eqSiteInfoBean) {
        // An error only closes a showing dialog; the page gets no further reply and
        // mEQSiteInfoBean is kept.
        if (mLoadDialog != null && mLoadDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoadDialog != null) {
                        mLoadDialog.dismiss();
                    }
                }
            });

        }
    }


    /**
     * Returns false without opening anything when the path is not an existing regular file; both
     * callers in this class ignore the result.
     */
    public boolean openPdfFile(String localPath) {
        File file = new File(localPath);
        if (!file.isFile()) {
            return false;
        }
        FileUtils3.openPdf(file, new Bundle());
        return true;
    }
}
