package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads one file as a multipart/form-data POST on the thread pool. Each upload is kept under a
 * key given by the caller, and cancel(key) drops it: a cancelled upload reports nothing more.
 * The listener is called on the main thread: onStart, then onSuccess with the answer's body or
 * onFail with an error code, then onFinish.
 */
public class FileUploadClient {

    private static final int TIMEOUT = 15 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public interface FileUploadListener {
        void onStart();

        void onSuccess(String result);

        void onFinish();

        void onFail(int errorCode, String tipInfo);
    }

    /**
     * @param key      key the upload is kept under, for cancel
     * @param url      address that takes the POST
     * @param filePath local file to send
     * @param fileKey  form field name of the file part
     * @param fileName file name sent with the file part
     */
    public void upload(String key, String url, String filePath, String fileKey, String fileName,
                       FileUploadListener listener) {
        cancel(key);
        final Task task = new Task(listener);
        tasks.put(key, task);
        task.post(0, null, 0);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                DataOutputStream out = null;
                try {
                    File file = new File(filePath);
                    if (!file.isFile()) {
                        task.post(2, null, -1);
                        return;
                    }
                    String boundary = UUID.randomUUID().toString();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    out = new DataOutputStream(conn.getOutputStream());
                    String head = "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"\r\n"
                            + "Content-Type: " + (fileName.endsWith(".gif") ? "image/gif" : "image/jpeg") + "\r\n\r\n";
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    byte[] buffer = new byte[8 * 1024];
                    try (InputStream in = new FileInputStream(file)) {
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            if (task.cancelled) {
                                conn.disconnect();
                                return;
                            }
                            out.write(buffer, 0, length);
                        }
                    }
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        task.post(2, null, code);
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            body.write(buffer, 0, length);
                        }
                    }
                    task.post(1, body.toString("UTF-8"), 0);
                } catch (Exception e) {
                    AppLog.logThrowable(e);
                    task.post(2, null, -1);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Drops the upload kept under key; its listener is not called again.
     */
    public void cancel(String key) {
        Task task = tasks.remove(key);
        if (task != null) {
            task.cancelled = true;
        }
    }

    private class Task {
        final FileUploadListener listener;
        volatile boolean cancelled;

        Task(FileUploadListener listener) {
            this.listener = listener;
        }

        /**
         * state 0: started; 1: answered (result); 2: failed (code). Answers and failures are
         * followed by onFinish.
         */
        void post(final int state, final String result, final int code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || listener == null) {
                        return;
                    }
                    if (state == 0) {
                        listener.onStart();
                        return;
                    }
                    if (state == 1) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail(code, null);
                    }
                    tasks.values().remove(Task.this);
                    listener.onFinish();
                }
            });
        }
    }
}
