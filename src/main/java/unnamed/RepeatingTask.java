/*
 * Base for work repeated on the shared timer-thread handler. start posts a runner that calls
 * doWork and, while running stays true, re-posts itself after intervalMs. stop clears the flag and
 * removes any pending post; a doWork call already under way still finishes.
 */
package unnamed;

import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能:周期任务基类
 */
public abstract class RepeatingTask {

    protected AtomicBoolean running = new AtomicBoolean(false);
    protected Runnable task = null;
    protected long intervalMs = 100;

    /**
     * 参数未被使用，执行间隔为 intervalMs 的默认值
     * @param intervalMs
     */
    public RepeatingTask(long intervalMs){

    }

    public void start(){
        if(running.get()) {
            return;
        }
        running.set(true);
        if(task==null){
            task = new TaskRunner();
        }
        // Uses the same lock TaskRunner takes before re-posting, so a stop cannot fall between its
        // running check and postDelayed.
        synchronized (this) {
            // Removing first leaves at most one pending post even if a runner was already queued.
            HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(task);
            HandlerThreadFactory.getTimerThreadHandler().post(task);
        }
    }

    public void stop(){
        if(!running.get()) {
            return;
        }
        synchronized (this) {
            running.set(false);
            HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(task);
        }
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * 周期性执行的任务
     */
    abstract void doWork();

    class TaskRunner implements Runnable{
        @Override
        public void run() {
            doWork();
            synchronized (RepeatingTask.this) {
                if(running.get()) {
                    HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(task);
                    HandlerThreadFactory.getTimerThreadHandler().postDelayed(task, intervalMs);
                }
            }
        }
    }

}
