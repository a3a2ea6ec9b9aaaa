/*
 * Runs queued items one at a time on an AsyncTask background thread. processQueue waits on the
 * queue's monitor when the queue is empty or busy is false, then removes the head item and either
 * skips it or calls its execute. busy stays false while an item is in flight. onProgressUpdate,
 * which AsyncTask runs on the main thread, sets busy and wakes the loop once the current item's
 * onProgress returns true. The most recently constructed queue sits in a static field for
 * cancelAll.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.Vector;

public class TaskQueue extends AsyncTask<Void, Object, Void> {

    private Vector<QueueItem> taskQueue = new Vector<QueueItem>();
    private volatile boolean busy;
    private QueueItem currentItem;
    private static TaskQueue instance;

    public TaskQueue() {
        instance = this;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processQueue(params);
    }

    public static void cancelAll() {
        if(instance != null) {
            instance.taskQueue.removeAllElements();
            instance.notifyQueue();
            instance = null;
        }
    }

    protected Void processQueue(Void... params) {
        while(true) {
            synchronized (taskQueue) {
                if((taskQueue != null && taskQueue.isEmpty()) || !busy) {
                    try {
                        // This is a single wait, not a loop: after waking, an empty queue ends the
                        // background task, which is how cancelAll stops it.
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(taskQueue == null || taskQueue.isEmpty()) {
                return null;
            }

            busy = false;
            currentItem = taskQueue.remove(0);

            ResponseData response = currentItem.request;
            QueueTask task = currentItem.task;
            if(task.shouldSkip()) {
                currentItem = null;
                busy = true;
                continue;
            }

            try {
                task.execute(response, this);
            } catch (Exception e) {
                e.printStackTrace();
                // As with a skipped item, busy is set without a notify, so the loop goes straight
                // to the next item if one is queued.
                busy = true;
            }
        }
    }

    private void notifyQueue() {
        synchronized(taskQueue) {
            taskQueue.notify();
        }
    }

    @Override
    protected void onProgressUpdate(Object... argv) {
        if(currentItem != null) {
            if(!currentItem.task.onProgress(argv)) {
                return;
            }

            currentItem = null;
        }

        busy = true;
        if(!taskQueue.isEmpty()) {
            notifyQueue();
        }
    }

    public interface QueueTask {
        void execute(ResponseData response, TaskQueue queue);

        boolean onProgress(Object... param);

        boolean shouldSkip();
    }

    public static class QueueItem {
        private ResponseData request;
        private QueueTask task;
    }
}
