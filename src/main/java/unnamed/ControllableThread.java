/*
 * A named Thread with volatile stopped and paused flags, so writes from other threads reach the
 * running thread without locking.
 */
package unnamed;

public class ControllableThread extends Thread {
    private volatile boolean stopped;
    private volatile boolean paused;

    public ControllableThread(String name) {
        super(name);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
