/*
 * Uploads a local file as multipart/form-data, or posts url-encoded form fields, over
 * HttpURLConnection, and reports back through one process-wide instance. The public entry points
 * check their input on the caller's thread and then queue the network work on the ThreadPool
 * executor. The worker methods write the request, read the response body only on HTTP 200, and
 * post Message objects to a Handler bound to the main looper. That handler passes the total size,
 * the progress and the final result to whichever UploadListener is set at that moment, so listener
 * callbacks run on the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evtanix.util.HexinUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 实现简单的一个文件上传工具
 * 包含了文件上传和表单提交
 */
public class FileUploader {
    /**
     * One boundary is generated when the class loads and is shared by every multipart request. The
     * Content-Type header and each part delimiter written in uploadMultipart must use this same
     * value.
     */
    private final static String boundary = UUID.randomUUID().toString();

    /**
     * Maps a lower-cased file extension to the Content-Type written in the file part header.
     * getMimeType falls back to application/x-www-form-urlencoded for any extension not listed
     * here.
     */
    private static HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("png", "image/png");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpe", "image/jpeg");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("txt", "text/plain");
    }

    /**
     * Declared volatile so that the double-checked locking in getInstance gives other threads a
     * fully constructed instance.
     */
    private static volatile FileUploader instance;

    /**
     * UploadHandler reads this field when it handles each message. Replacing the listener during
     * an upload redirects the remaining callbacks, and a null listener means they are dropped.
     */
    private UploadListener listener;

    /**
     * 读取超时时间：6秒
     */
    private int readTimeout = 6 * 1000;
    /**
     * 连接超时时间：6秒
     */
    private int connectTimeout = 6 * 1000;
    /**
     * Bound to the main looper, so messages posted from worker threads are handled, and listener
     * methods are called, on the main thread.
     */
    private UploadHandler handler = new UploadHandler(Looper.getMainLooper());

    private FileUploader() {

    }

    public static FileUploader getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 上传文件
     *
     * @param filename 文件路径
     * @param fileKey  表单文件标识名称
     * @param url      服务器url
     * @param params   其他表单请求参数
     */
    public void uploadFile(String filename, final String fileKey, final String url,
                           final Map<String, String> params) {
        final File file;
        Log.i("FileUploadUtils", "upload file path is :" + filename);
        // A null path and a missing file both report flag 2 through the handler and start no
        // network work.
        if (filename == null) {
            notifyResult(2, "文件路径为空");
            return;
        }

        try {
            file = new File(filename);
            if (!file.exists()) {
                notifyResult(2, "文件不存在");
                return;
            }

            Log.i("FileUploadUtils", "URL=" + url);
            Log.i("FileUploadUtils", "fileName=" + file.getName());
            Log.i("FileUploadUtils", "fileKey=" + fileKey);
            // Only the upload itself runs on the pool, so this method returns before any network
            // I/O. Results arrive later through notifyResult and the handler.
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    uploadMultipart(file, fileKey, url, params);
                }
            });

        } catch (Exception e) {
            // Any exception here, including one thrown while handing the task to the executor, is
            // reported as flag 2 with the same text as a missing file.
            notifyResult(2, "文件不存在");
            e.printStackTrace();
            return;
        }

    }

    /**
     * 表单提交
     */
    private void postRequest(String url, HashMap<String, String> params) {
        // "".endsWith(url) is true only when url is empty, so null and empty urls return silently
        // and the listener gets no callback.
        if (url == null || "".endsWith(url)) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) HexinUtils.openConnection(url);
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Builds key=value pairs joined by '&' and URL-encodes only the values. For params
            // {a=1, b=x y} this yields a=1&b=x+y, in the map's key iteration order.
            StringBuffer appendRequestParams = new StringBuffer();
            if (params != null && params.size() > 0) {
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.get(key);
                    appendRequestParams.append(key);
                    appendRequestParams.append("=");
                    appendRequestParams.append(URLEncoder.encode(value, "utf-8"));
                    appendRequestParams.append("&");
                }
                //删除最后一个"&"
                if (appendRequestParams.length() - 1 > 0) {
                    // Removes the trailing '&' that was appended after the last pair.
                    appendRequestParams.deleteCharAt(appendRequestParams.length() - 1);
                }
                Log.i("FileUploadUtils", "request params is :" + appendRequestParams.toString());
            }
            //得到表单数据的字节数组
            conn.setRequestProperty("Content-Length", String.valueOf(appendRequestParams.length()));
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(appendRequestParams.toString().getBytes());
            out.flush();
            // getResponseCode completes the request. Only 200 counts as success; any other code,
            // including other 2xx codes, is reported as flag 3 with the code in the text.
            int code = conn.getResponseCode();
            Log.e("FileUploadUtils", "response code:" + code);
            if (code == 200) {
                Log.e("FileUploadUtils", "request success");
                InputStream input = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                StringBuffer sb1 = new StringBuffer();
                int ss;
                try {
                    // Reads the body one char at a time. The finally closes the reader and
                    // disconnects even if reading throws, and an IOException is then reported by
                    // the catch below.
                    while ((ss = reader.read()) != -1) {
                        sb1.append((char) ss);
                    }
                } finally {
                    reader.close();
                    conn.disconnect();
                }
                String result = sb1.toString();
                Log.e("FileUploadUtils", "result : " + result);
                notifyResult(1, result);
            } else {
                Log.e("FileUploadUtils", "request error");
                notifyResult(3, "上传失败，errorcode=" + code);
            }
        } catch (MalformedURLException e) {
            // A malformed url is reported as flag 3, with the exception's cause appended to the
            // text.
            notifyResult(3, "上传失败，error=" + (e.getCause()));
            e.printStackTrace();
        } catch (IOException e) {
            notifyResult(3, "上传失败，请重试！");
            e.printStackTrace();
        }
    }

    /**
     * 使用multipart/form-data方式上传文件
     */
    private void uploadMultipart(File file, String fileKey, String url, Map<String, String> params) {
        try {
            // Runs on a pool thread. The body is written in this order: one part for each extra
            // form field, then the file part header, the raw file bytes, and the closing boundary,
            // so the server sees the fields before the file.
            HttpURLConnection conn = (HttpURLConnection) HexinUtils.openConnection(url);
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            if (params != null && params.size() > 0) {
                StringBuffer appendRequestParams;
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    appendRequestParams = new StringBuffer();
                    String key = keys.next();
                    String value = params.get(key);

                    // Each field part is --boundary, CRLF, a Content-Disposition line naming the
                    // key, an empty line, then the value and CRLF. The value is written as is,
                    // without encoding.
                    appendRequestParams.append("--");
                    appendRequestParams.append(boundary);
                    appendRequestParams.append("\r\n");
                    appendRequestParams.append("Content-Disposition: form-data; name=\"");
                    appendRequestParams.append(key);
                    appendRequestParams.append("\"");
                    appendRequestParams.append("\r\n");
                    appendRequestParams.append("\r\n");
                    appendRequestParams.append(value);
                    appendRequestParams.append("\r\n");
                    Log.i("FileUploadUtils", key + "=" + appendRequestParams.toString() + "##");
                    outStream.write(appendRequestParams.toString().getBytes());
                }
                outStream.flush();
            }
            StringBuffer sb = new StringBuffer();
            //第一部分 文件数据的请求头部
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            // The file part takes its field name from fileKey and only the bare file name, not the
            // full path, from file.getName().
            sb.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"\r\n");
            sb.append("Content-Type:" + getMimeType(file) + "\r\n");
            sb.append("\r\n");
            Log.i("FileUploadUtils", file.getName() + "=" + sb.toString() + "##");

            outStream.write(sb.toString().getBytes());

            InputStream is = new FileInputStream(file);

            // 发送开始上传大小的消息
            Message startMessage = handler.obtainMessage(1);
            long totalSize = file.length();
            Bundle startBundle = new Bundle();
            startBundle.putLong("totalSize", totalSize);
            startMessage.setData(startBundle);
            handler.sendMessage(startMessage);

            // Copies the file in chunks of up to 10 KB and posts a message 2 with the running
            // total after each write. For a 25,600-byte file read in full chunks, the listener
            // sees 10240, 20480, then 25600.
            byte[] buffer = new byte[10 * 1024];
            int length = -1;
            long currentSize = 0;
            Bundle progressBundle;

            try {
                while ((length = is.read(buffer)) != -1) {
                    currentSize += length;
                    outStream.write(buffer, 0, length);
                    //发送进度
                    Message progressMessage = handler.obtainMessage(2);
                    progressBundle = new Bundle();
                    progressBundle.putLong("currentSize", currentSize);
                    progressMessage.setData(progressBundle);
                    handler.sendMessage(progressMessage);
                }
            } finally {
                // Closes the file stream whether or not the copy finished.
                is.close();
            }
            // The CRLF ends the file data, and the boundary followed by -- ends the whole
            // multipart body. Without it the server cannot tell where the last part stops.
            outStream.write("\r\n".getBytes());
            byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
            outStream.write(end_data);
            outStream.flush();
            // From here on, handling matches postRequest: the body is read only on 200 and
            // delivered with flag 1, and every failure is reported with flag 3.
            int code = conn.getResponseCode();
            Log.e("FileUploadUtils", "response code:" + code);
            if (code == 200) {
                Log.e("FileUploadUtils", "request success");
                InputStream input = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                StringBuffer sb1 = new StringBuffer();
                int ss;
                try {
                    while ((ss = reader.read()) != -1) {
                        sb1.append((char) ss);
                    }
                } finally {
                    reader.close();
                    conn.disconnect();
                }
                String result = sb1.toString();
                Log.e("FileUploadUtils", "result : " + result);
                notifyResult(1, result);
            } else {
                Log.e("FileUploadUtils", "request error");
                notifyResult(3, "上传失败，errorcode=" + code);
            }
        } catch (MalformedURLException e) {
            notifyResult(3, "上传失败，error=" + (e.getCause()));
            e.printStackTrace();
        } catch (IOException e) {
            notifyResult(3, "上传失败，请重试！");
            e.printStackTrace();
        }
    }

    /**
     * 提交表单
     */
    public void postForm(final String url, final HashMap<String, String> params) {
        Log.i("FileUploadUtils", "URL=" + url);
        // A null or empty url returns with no callback. Otherwise postRequest runs later on a pool
        // thread and reports back through the handler.
        if (url == null || "".endsWith(url)) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                postRequest(url, params);
            }
        });
    }

    /**
     * 设置request header中的文件类型
     */
    private String getMimeType(File file) {
        // Each fallback returns application/x-www-form-urlencoded: for a null or missing file, an
        // empty name, a name with no dot, or an unknown extension.
        if (file == null || !file.exists() || "".equals(file.getName())) {
            return "application/x-www-form-urlencoded";
        }
        // The extension starts after the first dot. photo.JPG gives jpg and so image/jpeg, while
        // a.b.png gives b.png, which is not in the map.
        int begin = file.getName().indexOf(".");
        if (begin == -1) {
            return "application/x-www-form-urlencoded";
        }
        String extension = file.getName().substring(begin + 1);
        String mimeType = mimeTypes.get(extension.toLowerCase());
        if (mimeType == null) {
            return "application/x-www-form-urlencoded";
        }
        return mimeType;
    }

    private void notifyResult(int flag, String msg) {
        // Every result, success or error, travels as message 3, so the listener receives it on the
        // main thread.
        Message message = handler.obtainMessage(3);
        message.arg1 = flag; //arg1值表示状态值 1表示成功，2表示文件错误，3表示上传失败
        message.obj = msg; //服务器返回的结果或错误信息
        handler.sendMessage(message);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on msg.what. Message 1 carries totalSize and message 2 carries currentSize in the
     * message bundle; message 3 carries the status flag in arg1 and the text in obj.
     */
    class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        // BundleUtils.getLong is given -1 as its default for a missing key.
                        listener.onTotalSize(BundleUtils.getLong(msg.getData(), "totalSize", -1));
                    }
                    break;
                case 2:
                    if (listener != null) {
                        listener.onProgress(BundleUtils.getLong(msg.getData(), "currentSize", -1));
                    }
                    break;
                case 3:
                    int flag = msg.arg1;
                    String resultJson = (String) msg.obj;
                    if (listener != null) {
                        listener.onResult(flag, resultJson);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传回调接口
     */
    public interface UploadListener {

        /**
         * Receives the flag set in notifyResult, together with either the server body or an error
         * text.
         */
        void onResult(int arg1, String resultJson);

        /**
         * 进度
         */
        void onProgress(long progress);

        /**
         * 文件大小
         */
        void onTotalSize(long totalSize);
    }
}
