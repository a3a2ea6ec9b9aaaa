package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * Fetches one news answer over HTTP (news lists, columns, inner letters) on a pool thread, has
 * the given NewsStruct parse it and hands the table and the request's status to its listeners.
 * One request runs at a time.
 *
 * Statuses: 0 idle, 1 requesting, 2 done (the table was handed to handleStruct first),
 * 3 cancelled, 4 the server answered with an error code, 5 the answer could not be parsed,
 * 6 no network, 7 the request failed on the way.
 */
public class LetterRequester {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_REQUESTING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_SERVER_ERROR = 4;
    public static final int STATUS_PARSE_ERROR = 5;
    public static final int STATUS_NO_NETWORK = 6;
    public static final int STATUS_FAILED = 7;

    /** What a news view or letter list gets from a request. */
    public interface RequestListener2 {
        void changeInfoStatus(int status);

        void handleStruct(ExtDataTable table);
    }

    private final Context context;
    private final String name;
    private final CopyOnWriteArrayList<RequestListener2> listeners = new CopyOnWriteArrayList<RequestListener2>();
    private volatile int status = STATUS_IDLE;
    /** Counts requests, so that the answer of a dropped request is not delivered. */
    private volatile int serial;
    private Future<?> running;

    public LetterRequester(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void addListener(RequestListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setListener(RequestListener2 listener) {
        listeners.clear();
        addListener(listener);
    }

    public void registerListener(RequestListener2 listener) {
        addListener(listener);
    }

    public void removeListener(RequestListener2 listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isBusy() {
        return status == STATUS_REQUESTING;
    }

    public boolean isRequesting() {
        return isBusy();
    }

    public void request(String url, NewsStruct struct) {
        request(url, struct, null, null, false);
    }

    /**
     * As request(url, struct), showing message while the answer loads.
     */
    public void request(String url, NewsStruct struct, String message) {
        if (!TextUtils.isEmpty(message) && context != null) {
            ToastUtils.showWithContextDurationGravity(context, message, 2000, 3);
        }
        request(url, struct, null, null, false);
    }

    /**
     * Requests url and parses the answer with struct. When cacheDir and cacheFileName are given,
     * a parsed answer is also saved there for the next start. A request while another runs is
     * dropped, unless reset is set: then the running one is cancelled and this one goes.
     */
    public synchronized void request(final String url, final NewsStruct struct, final String cacheDir,
            final String cacheFileName, boolean reset) {
        if (TextUtils.isEmpty(url) || struct == null) {
            return;
        }
        if (isBusy()) {
            if (!reset) {
                AppLog.logDebug(name, "LetterRequester_request: busy, dropped " + url);
                return;
            }
            cancel();
        }
        final int id = ++serial;
        setStatus(id, STATUS_REQUESTING);
        running = ThreadPool.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                fetch(id, url, struct, cacheDir, cacheFileName);
            }
        });
    }

    private void fetch(int id, String url, NewsStruct struct, String cacheDir, String cacheFileName) {
        AppLog.logDebug(name, "LetterRequester_fetch: " + url);
        if (!NetworkUtils.isNetworkAvailable()) {
            setStatus(id, STATUS_NO_NETWORK);
            return;
        }
        HttpTools.BytesResponse response = HttpTools.getBytesMessage(url, null, false);
        if (response == null || response.responseCode == -1) {
            setStatus(id, STATUS_FAILED);
            return;
        }
        if (response.responseCode == -3) {
            setStatus(id, STATUS_NO_NETWORK);
            return;
        }
        if (response.responseCode != 200 || response.contents == null) {
            setStatus(id, STATUS_SERVER_ERROR);
            return;
        }
        ExtDataTable table;
        synchronized (struct) {
            struct.setRequestUrl(url);
            table = struct.parse(new ByteArrayInputStream(response.contents));
        }
        if (table == null) {
            setStatus(id, STATUS_PARSE_ERROR);
            return;
        }
        if (!TextUtils.isEmpty(cacheDir) && !TextUtils.isEmpty(cacheFileName)) {
            saveCache(new File(cacheDir, cacheFileName), response.contents);
        }
        synchronized (this) {
            if (id != serial) {
                return;
            }
            for (RequestListener2 listener : listeners) {
                listener.handleStruct(table);
            }
            setStatus(id, STATUS_DONE);
        }
    }

    private void saveCache(File file, byte[] contents) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(contents);
        } catch (IOException e) {
            AppLog.logError(name, "LetterRequester_saveCache: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void setStatus(int id, int newStatus) {
        if (id != serial) {
            return;
        }
        status = newStatus;
        for (RequestListener2 listener : listeners) {
            listener.changeInfoStatus(newStatus);
        }
    }

    /**
     * Drops the running request: its answer is not delivered and the status becomes cancelled.
     */
    public synchronized void cancel() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
        if (status == STATUS_REQUESTING) {
            int id = ++serial;
            setStatus(id, STATUS_CANCELLED);
        }
    }

    /**
     * Cancels the running request and lets the listeners go.
     */
    public void release() {
        cancel();
        listeners.clear();
    }
}
