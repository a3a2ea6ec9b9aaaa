/*
 * Writes a string from the web page to a file under a per-user folder in the external cache
 * directory and reports the outcome back to the page. onEventAction parses filename and content
 * from the JSON payload. saveFile builds the path <external cache>/<user id>/<filename>, uses
 * isInsideDir to check that the resolved file stays inside that folder, and writes the bytes. The
 * result goes back through getResponseJsonObj as code "1" or "-1" together with the filename. The
 * last parsed filename and content stay in fields between calls.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用:保存文件到本地。文件放在外部缓存目录下,以当前用户的id作为第二级目录。
 */
public class SaveFile extends PrinterJavaScriptInterface {

    private final static String FILENAME = "filename";
    private final static String CONTENT = "content";
    private final static String CODE = "code";
    /**
     * Result codes, sent as strings in the "code" field of the reply.
     */
    private final static int CODE_SUCCESS = 1;
    private final static int CODE_ERROR = -1;
    private String mFilename;
    private String mContent;

    @Override
    public void onEventAction(WebView view, String webId, String jsonStr) {
        super.onEventAction(view, webId, jsonStr);
        // An empty payload or unparsable JSON ends the call without any reply.
        if (jsonStr == null || "".equals(jsonStr)) {
            return;
        }
        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            mFilename = rootObj.optString(FILENAME);
            mContent = rootObj.optString(CONTENT);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A missing filename also ends the call silently, unlike missing content, which gets an
        // error reply.
        if (mFilename == null || "".equals(mFilename)) {
            return;
        }

        // Empty content is rejected with code -1 before any file is opened, so an existing file of
        // that name is left untouched.
        if (mContent == null || "".equals(mContent)) {
            JSONObject retJsonObj = getResponseJsonObj(CODE_ERROR, mFilename);
            onActionCallBack(retJsonObj);
            return;
        }

        boolean result = saveFile(mFilename, mContent);
        if (result) {
            JSONObject retJsonObj = getResponseJsonObj(CODE_SUCCESS, mFilename);
            onActionCallBack(retJsonObj);
        } else {
            JSONObject retJsonObj = getResponseJsonObj(CODE_ERROR, mFilename);
            onActionCallBack(retJsonObj);
        }
    }

    private boolean saveFile(String filename, String content) {
        boolean ret = false;
        // Fails without writing if the cache directory, the user info or the user id is
        // unavailable, because the target path depends on all of them.
        if (filename == null || content == null || HexinUtils.getExternalCacheDir() == null
                || MiddlewareProxy.getUserInfo() == null || MiddlewareProxy.getUserInfo().getUserId() == null) {
            return ret;
        }
        String writeContentDir = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator
                + MiddlewareProxy.getUserInfo().getUserId();

        FileOutputStream out = null;
        try {
            File dirPath = new File(writeContentDir);
            if (!dirPath.exists()) {
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // stream throws, and the catch leaves the result false.
                dirPath.mkdirs();
            }
            File targetFile = new File(writeContentDir + File.separator + filename);
            // Rejects names that resolve outside the user folder. For example, "../other.txt"
            // canonicalises to the cache root and fails the prefix test, so the page gets code -1.
            if (!isInsideDir(dirPath, targetFile)) {
                return ret;
            }
            // FileOutputStream replaces any existing file of the same name rather than appending
            // to it.
            out = new FileOutputStream(targetFile);
            // Encodes the content with the platform default charset.
            byte[] msgByte = content.getBytes();
            out.write(msgByte);
            out.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both success and failure; a close error is
            // only logged and does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. Appending the
     * separator stops a sibling such as <dir>2/x from matching <dir>. An IOException from
     * canonicalisation propagates to the catch in saveFile and yields false.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    /**
     * 封装返回json对象.
     * 
     */
    protected JSONObject getResponseJsonObj(int code, String content) {
        // Builds {"code":"<code>","filename":<name>}; the second parameter is stored under the
        // filename key.
        JSONObject obj = new JSONObject();
        try {
            obj.put(CODE, "" + code);
            obj.put(FILENAME, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;

    }
}
