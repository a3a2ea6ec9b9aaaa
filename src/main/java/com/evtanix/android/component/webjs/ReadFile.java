/*
 * Lets a page read a text file from the current user's folder under the external cache directory.
 * onEventAction takes filename from the JSON and reads it with readFile, which stores the text in
 * mContent. It replies through getResponseJsonObj with code "1" and the content, or "-1" with
 * empty content, plus the filename in both cases. An empty or missing filename, or an empty
 * payload, sends no reply.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5读取文件
 *
 */
public class ReadFile extends PrinterJavaScriptInterface {

    private static final String FILENAME = "filename";
    private static final String CODE = "code";
    private static final String CONTENT = "content";
    /**
     * mFileName is the file the current call names. mContent holds the text of the last successful read.
     */
    private String mFileName;
    private String mContent;
    private static final int CODE_SUCCESS = 1;
    private static final int CODE_ERROR = -1;

    @Override
    public void onEventAction(WebView webView, String instanceId, String jsonStr) {

        super.onEventAction(webView, instanceId, jsonStr);

        if (jsonStr != null && !"".equals(jsonStr)) {

            // Cleared first so a parse failure leaves null and the method returns without a reply;
            // optString gives "" for a missing key, which returns the same way.
            mFileName = null;
            try {
                JSONObject json = new JSONObject(jsonStr);
                mFileName = json.optString(FILENAME);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (mFileName == null || "".equals(mFileName)) {

                return;
            }

            if (readFile(mFileName)) {

                onActionCallBack(getResponseJsonObj(mContent, CODE_SUCCESS, mFileName));
            } else {

                onActionCallBack(getResponseJsonObj(null, CODE_ERROR, mFileName));
            }
        }
    }

    private boolean readFile(String fileName) {

        if (fileName == null) {

            return false;
        }

        // Without an external cache directory or a user id, the read fails and the page gets code
        // "-1".
        if (HexinUtils.getExternalCacheDir() == null || MiddlewareProxy.getUserInfo() == null
                || MiddlewareProxy.getUserInfo().getUserId() == null) {

            return false;
        }

        String path = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator
                + MiddlewareProxy.getUserInfo().getUserId();

        FileInputStream is = null;
        try {

            File filePath = new File(path);

            // If the user's folder does not exist yet, no file is opened.
            if (!filePath.exists()) {

                return false;
            }

            path += File.separator + fileName;
            File file = new File(path);
            // Canonical paths resolve "..": a name like "../other/x" lands outside the user's
            // folder, fails the prefix check and returns false.
            String basePath = filePath.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {

                return false;
            }
            is = new FileInputStream(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // The bytes are decoded with the platform default charset.
            mContent = new String(buffer);

            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    protected JSONObject getResponseJsonObj(String content, int code, String fileName) {

        JSONObject result = new JSONObject();
        content = (content == null ? "" : content);
        try {

            // The code is sent as a string, "1" or "-1".
            result.put(CODE, code + "");
            result.put(CONTENT, content);
            result.put(FILENAME, fileName);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return result;
    }
}
