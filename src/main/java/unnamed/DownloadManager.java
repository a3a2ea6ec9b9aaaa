package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.service.update.AppUpgradeService;
import com.evtanix.android.service.update.EQSiteInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files (update packages, pictures, documents) over HTTP into each bean's file path and
 * name, one task per bean, and reports progress, end, stop or error to the task's listener. Error
 * codes are those of DownloadListener2.DownloadErrorMessages: 5 the network failed (the task is
 * kept and retryUpdate runs it again), 6 the server refused the request, 4 the file could not be
 * written.
 */
public class DownloadManager {

    public static final int ERROR_FILE = 4;

    public static final int ERROR_NETWORK = 5;

    public static final int ERROR_REQUEST = 6;

    private static DownloadManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Map<EQSiteInfoBean, Task> tasks = new ConcurrentHashMap<>();

    private final List<Task> networkFailed = new ArrayList<>();

    /** An update download is under way; the update starts no second one until it ends. */
    private volatile boolean running;

    private volatile boolean silent;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Stops every download and drops the manager; the next getInstance makes a new one. */
    public static synchronized void release() {
        if (instance != null) {
            instance.cancelAll();
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    public static synchronized void stopAll() {
        if (instance != null) {
            instance.cancelAll();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Silent downloads report their progress with show = false. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isDownloading(EQSiteInfoBean bean) {
        return bean != null && tasks.containsKey(bean);
    }

    /**
     * Starts the update package's download unless another update download is under way. The
     * download begins once the calling (main) thread has returned: its callers set up the listener's
     * notification after this call.
     */
    public boolean addTask(EQSiteInfoBean bean, DownloadListener2 listener) {
        if (running) {
            return false;
        }
        boolean started = start(bean, listener, true);
        running = started;
        return started;
    }

    public void addDownload(EQSiteInfoBean bean, DownloadListener2 listener) {
        startDownload(bean, listener);
    }

    public boolean download(EQSiteInfoBean bean, DownloadListener2 listener) {
        return startDownload(bean, listener);
    }

    /**
     * Queues the bean's download. False when the bean has no URL, path or name, or is already
     * being downloaded.
     */
    public boolean startDownload(EQSiteInfoBean bean, DownloadListener2 listener) {
        return start(bean, listener, false);
    }

    private boolean start(EQSiteInfoBean bean, DownloadListener2 listener, boolean afterCaller) {
        if (bean == null || isEmpty(bean.getSiteUrl()) || isEmpty(bean.getFilePath())
                || isEmpty(bean.getFileName()) || tasks.containsKey(bean)) {
            return false;
        }
        Task task = new Task(bean, listener);
        tasks.put(bean, task);
        if (afterCaller) {
            new Handler(Looper.getMainLooper()).post(() -> executor.execute(task));
        } else {
            executor.execute(task);
        }
        return true;
    }

    /** Downloads the file with a notification, through AppUpgradeService. */
    public void startDownload(Context context, EQSiteInfoBean bean) {
        if (context == null || bean == null) {
            return;
        }
        Intent intent = new Intent(context, AppUpgradeService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifacation_id", bean);
        intent.putExtras(bundle);
        intent.putExtra("ad_flag", 0);
        context.startService(intent);
    }

    public void cancelDownload(EQSiteInfoBean bean) {
        Task task = bean == null ? null : tasks.get(bean);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /** Runs again the downloads that the network broke off. */
    public void retryUpdate() {
        List<Task> retry;
        synchronized (networkFailed) {
            retry = new ArrayList<>(networkFailed);
            networkFailed.clear();
        }
        for (Task task : retry) {
            if (startDownload(task.bean, task.listener) && task.listener instanceof DownloadFinishListener) {
                ((DownloadFinishListener) task.listener).onNotifyResume(task.bean);
            }
        }
    }

    private void cancelAll() {
        for (Task task : tasks.values()) {
            task.cancelled = true;
        }
        running = false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private class Task implements Runnable {

        final EQSiteInfoBean bean;

        final DownloadListener2 listener;

        volatile boolean cancelled;

        Task(EQSiteInfoBean bean, DownloadListener2 listener) {
            this.bean = bean;
            this.listener = listener;
        }

        @Override
        public void run() {
            int error = 0;
            HttpURLConnection connection = null;
            File dir = new File(bean.getFilePath());
            File file = new File(dir, bean.getFileName());
            try {
                connection = (HttpURLConnection) new URL(bean.getSiteUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_REQUEST;
                } else if (!dir.isDirectory() && !dir.mkdirs()) {
                    error = ERROR_FILE;
                } else {
                    error = copy(connection, file);
                }
            } catch (IOException e) {
                error = ERROR_NETWORK;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                tasks.remove(bean);
            }
            if (cancelled) {
                file.delete();
                running = false;
                if (listener != null) {
                    listener.onNotifyStoped(true);
                }
                return;
            }
            if (error != 0) {
                file.delete();
                running = false;
                if (error == ERROR_NETWORK) {
                    synchronized (networkFailed) {
                        networkFailed.add(this);
                    }
                }
                if (listener != null) {
                    listener.onNotifyDownLoadError(error, bean);
                }
                return;
            }
            running = false;
            if (listener != null) {
                listener.onNotifyfinish(bean);
            }
        }

        /** Writes the response to the file; 0, or ERROR_FILE when the file cannot be written. */
        private int copy(HttpURLConnection connection, File file) throws IOException {
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                return ERROR_FILE;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return ERROR_FILE;
                    }
                    done += n;
                    if (listener != null) {
                        listener.onNotifyProgress(bean.getFileName(), !silent, done, total > 0 ? total : done);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return 0;
        }
    }

    /** Downloads may run again: the ones the network broke off are retried. */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            retryUpdate();
        }
    }
}
