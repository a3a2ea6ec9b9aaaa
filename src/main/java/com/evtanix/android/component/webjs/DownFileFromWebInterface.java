/*
 * Opens or downloads a document named by the page once storage permission is granted. Each event
 * stores its payload in message and asks PermissionRequestManager for storage access, with this
 * object as the listener. onPermissionRequestResult then runs readyDownload, shows a settings
 * dialog that runs it on a later grant, or shows a toast. readyDownload checks the file type and
 * builds the cache path. It opens the file if it already has content; otherwise it hands the
 * download to MiddlewareProxy as a StockAction carrying a PendingAction. Because message is a
 * single field, a second event before the result arrives replaces the first payload.
 */
package com.evtanix.android.component.webjs;

import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils3;
import unnamed.FingerprintSupport;
import unnamed.PendingAction;
import unnamed.PermissionRequestManager;
import unnamed.StockAction;
import unnamed.ToastUtils;

/**
 * 从webview中下载文件 传入的参数为JSON，包括三个属性 <br>
 * DOWNLOAD_FILE_TITLE:文件的标题<br>
 * DOWNLOAD_FILE_URL:下载url<br>
 * DOWNLOAD_FILE_TYPE:下载文件的类型，如pdf<br>
 * 
 */
public class DownFileFromWebInterface extends PrinterJavaScriptInterface
        implements PermissionRequestManager.PermissionResultListener {
    public static final String DOWNLOAD_FILE_TITLE = "title";

    public static final String DOWNLOAD_FILE_URL = "url";

    public static final String DOWNLOAD_FILE_TYPE = "filetype";

    /**
     * This holds the payload of the latest event for readyDownload, because the permission result
     * arrives later through a callback.
     */
    private String message;

    /**
     * Both storage permissions are requested together, and the settings dialog reuses the same
     * array.
     */
    private static final String[] PERMISSION_WRITE_READ_FILE = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE" };

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        this.message = jsonData;
        // The permission result drives the download, so nothing happens until
        // onPermissionRequestResult runs.
        PermissionRequestManager.getInstance().requestPermissions(PERMISSION_WRITE_READ_FILE, DownFileFromWebInterface.this);
    }

    @Override
    public void onEventAction(WebView view, String event, String extData, String jsonData) {
        super.onEventAction(view, event, extData, jsonData);
        this.message = jsonData;
        PermissionRequestManager.getInstance().requestPermissions(PERMISSION_WRITE_READ_FILE, DownFileFromWebInterface.this);
    }

    private boolean isNotSupportFileMime(String mime) {
        // Accepted types are pdf, pps, ppt or pptx ignoring case, or any value containing doc or
        // xls case-sensitively. So "docx" and "xlsx" pass, while "DOC" and "PDFX" fail.
        return !(mime.equalsIgnoreCase("pdf") || mime.contains("doc") || mime.contains("xls")
                || mime.equalsIgnoreCase("pps") || mime.equalsIgnoreCase("ppt") || mime.equalsIgnoreCase("pptx"));
    }

    /**
     * 通知文件开始下载
     * 
     * @param downloadFile
     *            下载的文件保存路径
     * @param downloadTitle
     *            下载的文件标题
     * @param downloadUrl
     *            下载的URL
     * @param downloadFileSuffix
     *            下载的文件后缀名
     */
    private void gotoDownload(File downloadFile, String downloadTitle, String downloadUrl,
            String downloadFileSuffix) {
        // The target file travels on the PendingAction, and the title, url and type travel as
        // extras under the same key names the page uses.
        final StockAction sa = new StockAction(1, 2991);
        final PendingAction pendingAction = new PendingAction(77, downloadFile);
        pendingAction.putExtra(DOWNLOAD_FILE_TITLE, downloadTitle);
        pendingAction.putExtra(DOWNLOAD_FILE_URL, downloadUrl);
        pendingAction.putExtra(DOWNLOAD_FILE_TYPE, downloadFileSuffix);
        sa.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(sa);
    }

    private void readyDownload(){
        WebView webView = getWebView();
        // A missing WebView or stored payload shows the preview-failure toast instead of stopping
        // silently.
        if (webView == null || message == null) {
            ToastUtils.showResId(R.string.preview_failure);
            return;
        } else {
            try {
                JSONObject jObj = new JSONObject(message);
                // opt returns null for missing keys. A missing type stops at the check below,
                // while a missing title or url is passed on as null.
                String booktitle = (String) jObj.opt(DOWNLOAD_FILE_TITLE);
                String bookUrl = (String) jObj.opt(DOWNLOAD_FILE_URL);
                String urlFileSuffix = (String) jObj.opt(DOWNLOAD_FILE_TYPE);
                if (urlFileSuffix == null || isNotSupportFileMime(urlFileSuffix)) {
                    ToastUtils.showResId(R.string.preview_failure);
                    return;
                }

                // Only mounted external storage is used; otherwise the preview-failure toast is
                // shown.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File destFile = getDownloadFile(bookUrl, urlFileSuffix);
                    if (destFile == null) {
                        return;
                    }
                    // An existing non-empty file is opened directly instead of being downloaded
                    // again. A missing or empty file goes on to the download path.
                    if (destFile.exists() && destFile.isFile() && destFile.length() > 0) {
                        // contains("pdf") is case-sensitive, so a type of "PDF" passes the earlier
                        // check but opens through openFile without the title Bundle.
                        if (urlFileSuffix.contains("pdf")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", booktitle);
                            FileUtils3.openPdf(destFile, bundle);
                        } else {
                            FileUtils3.openFile(destFile);
                        }
                    } else {
                        int networkType = HexinUtils.currentNetworkType(HexinApplication.getHxApplication());
                        // A network type of 0 shows the network-unavailable toast and skips the
                        // download.
                        if (networkType == 0) {
                            ToastUtils.showResId(R.string.network_not_avaliable);
                            return;
                        } else {
                            // 通知开始下载
                            gotoDownload(destFile, booktitle, bookUrl, urlFileSuffix);
                        }
                    }
                } else {
                    ToastUtils.showResId(R.string.preview_failure);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    
    private File getDownloadFile(String bookUrl, String urlFileSuffix) {
        // Files go in a futures folder under the external cache dir, named by createFileName from
        // the url and the dot-prefixed type; for example, type "pdf" gives the suffix ".pdf".
        String path = HexinUtils.getExternalCacheDir().getPath() + File.separator + "futures";
        String finalFileName = HexinUtils.createFileName(bookUrl, "." + urlFileSuffix);
        File bookDir = new File(path);
        if (!bookDir.exists()) {
            // If mkdirs fails, the method shows the toast and returns null, and readyDownload then
            // stops without a further message.
            if (!bookDir.mkdirs()) {
                ToastUtils.showResId(R.string.preview_failure);
                return null;
            }
        }
        return new File(path + File.separator + finalFileName);
    }

    @Override
    public void onPermissionRequestResult(boolean userConfirm, boolean userHasChecked) {
        // A grant runs the download at once. A refusal without userHasChecked opens a dialog
        // pointing to the settings page, whose own result decides. A refusal with userHasChecked
        // set only shows the no-permission toast.
        if (userConfirm){
            readyDownload();
        } else if ( !userHasChecked) {
            FingerprintSupport.showPermissionDialog(HexinApplication.getHxApplication().getString(R.string.notice), HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_storage),
                    PERMISSION_WRITE_READ_FILE,
                    new PermissionRequestManager.PermissionResultListener() {

                        @Override
                        public void onPermissionRequestResult(boolean granted, boolean hasChecked) {
                            if (granted) {
                                // A grant from the dialog path reuses the stored message, so the
                                // original payload is still the one handled.
                                readyDownload();
                            } else {
                                ToastUtils.showResId(R.string.not_has_storge_permission);
                            }
                        }
                    });
            
        } else {
            ToastUtils.showResId(R.string.not_has_storge_permission);
        }
    }
}
