/*
 * Runs one shared resend countdown for check-code requests. Three CountdownState constants of 120
 * seconds each belong to different request kinds, and only one of them, currentCountdown, ticks at
 * a time. attachListener makes a listener's state current, stamping a pause time on the previous
 * state and catching the new one up by the whole seconds elapsed. startTimer resets the current
 * state and starts a self-reposting tickRunnable that takes one second off per run, notifies
 * matching listeners, and calls onExpired on reaching zero. attachListener must come first, since
 * startTimer does nothing while no state is current.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class CheckCodeTimer {
    /**
     * Created lazily on the first getInstance call.
     */
    private static CheckCodeTimer instance;
    /**
     * Set by pauseTimer; while it is true, a pending tick returns without reposting, which ends
     * the chain until resumeTimer schedules it again.
     */
    private boolean paused = false;

    /**
     * Listeners select one of these through getCountdown and are matched by identity, not by name.
     */
    public static final CountdownState SIGNCODE_SEND_STATE = new CountdownState("common_signcode_send", 120);
    public static final CountdownState MODIFY_THSREG_STATE = new CountdownState("wlh_thsreg_modify", 120);
    public static final CountdownState MODIFY_ACTIVE_INFO_STATE = new CountdownState("pa_modify_active_info_v2", 120);

    /**
     * 正在使用的计时器
     */
    private CountdownState currentCountdown = null;
    /**
     * Copy-on-write, so a listener may attach or detach inside a callback while a notify loop
     * walks its snapshot; null until the first registration.
     */
    private CopyOnWriteArrayList<CountdownListener> listeners;

    /**
     * Example: after startTimer the state holds 120; the first run (delay 0) leaves 119 and posts
     * again after 1000 ms, and the run that reaches 0 sends onExpired and posts nothing more.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            currentCountdown.tick();
            if (currentCountdown.isRunning()) {
                notifyTick();
                postTickDelayed(1000);
            } else {
                notifyExpired();
            }
        }
    };

    private CheckCodeTimer() {
    }

    public static CheckCodeTimer getInstance() {
        if (instance == null) {
            instance = new CheckCodeTimer();
        }
        return instance;
    }

    private void notifyTick() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (CountdownListener listener : listeners) {
            // Only listeners bound to the current state get ticks.
            if (listener.getCountdown() == currentCountdown) {
                listener.onTick(currentCountdown.remainingSeconds);
            }
        }
    }

    private void notifyRunning() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (CountdownListener listener : listeners) {
            if (listener.getCountdown() == currentCountdown && currentCountdown.isRunning()) {
                listener.onRestored(currentCountdown.remainingSeconds);
            }
        }
    }

    /**
     * Unlike ticks, expiry goes to every listener, whatever state it watches.
     */
    private void notifyExpired() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (CountdownListener listener : listeners) {
            listener.onExpired();
        }
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        // Needs a current state set by attachListener; a countdown that is still running is not
        // restarted.
        if (currentCountdown == null || currentCountdown.isRunning()) {
            AppLog.logError("GetCheckCodeTimer", "maxTime <= 0 || mIsTiming");
            return;
        }
        currentCountdown.reset();
        notifyRunning();
        scheduleTick();
    }

    private void scheduleTick() {
        // A stopped state is not scheduled; otherwise any queued tick is dropped before one is
        // posted at delay 0, so a single chain runs and each second is subtracted once.
        if (currentCountdown.isRunning()) {
            // 重新开始
            ThreadUtils.removeCallbacksCompat(tickRunnable);
            postTickDelayed(0);
        }
    }

    private void postTickDelayed(int delayMillis) {
        ThreadUtils.postDelayedCompat(tickRunnable, delayMillis);
    }

    /**
     * 绑定某一类型的监听器
     *
     * @param listener 监听器
     */
    public void attachListener(CountdownListener listener) {
        // A listener without a state is ignored and not even registered.
        if (listener.getCountdown() == null) {
            return;
        }
        // Switching states stamps the old state's pause time, so its seconds can be caught up when
        // it is attached again.
        if (currentCountdown != null && currentCountdown != listener.getCountdown()) {
            currentCountdown.pause();
        }
        currentCountdown = listener.getCountdown();
        // If the paused time used up all the seconds, notifyRunning and scheduleTick do nothing
        // and no expiry is sent from here.
        currentCountdown.resume();
        registerListener(listener);
        notifyRunning();
        scheduleTick();
    }

    private void registerListener(CountdownListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates are skipped, so one listener is never notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void pauseTimer() {
        // The tick already queued still fires but returns early because paused is true.
        paused = true;
        if (currentCountdown != null) currentCountdown.pause();
    }

    public void resumeTimer() {
        // Only undoes a pauseTimer; without one it does nothing.
        if (!paused) {
            return;
        }
        paused = false;
        if (currentCountdown == null) {
            return;
        }
        currentCountdown.resume();
        // If the pause outlasted the remaining seconds, listeners get onExpired instead of more
        // ticks.
        if (!currentCountdown.isRunning()) {
            notifyExpired();
            return;
        }
        scheduleTick();
    }

    /**
     * Ticking of the current state goes on after the last listener leaves.
     */
    public void detachListener(CountdownListener listener) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 状态
     */
    public static class CountdownState {
        private String name;
        /**
         * Wall-clock time of the first pause; 0 means not paused.
         */
        private long pausedAtMillis;
        /**
         * 还剩余秒数
         */
        private int remainingSeconds;
        private int maxTime;

        /**
         * Private, so the three constants above are the only instances.
         */
        private CountdownState(String name, int maxTime) {
            this.name = name;
            this.maxTime = maxTime;
        }

        /**
         * 暂停，记录暂停时刻
         */
        public void pause() {
            // Only a running state is stamped, and a second pause keeps the earlier stamp.
            if (remainingSeconds > 0 && pausedAtMillis == 0) {
                pausedAtMillis = System.currentTimeMillis();
            }
        }

        /**
         * 是否正在运行
         *
         * @return boolean
         */
        public boolean isRunning() {
            return remainingSeconds > 0;
        }

        /**
         * 重置时间
         */
        public void reset() {
            remainingSeconds = maxTime;
        }

        public void resume() {
            if (pausedAtMillis > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                // Whole seconds, truncated: paused at 100 remaining and resumed 35.7 s later gives
                // diff 35 and 65 remaining; a long pause can drive the count below zero, which
                // isRunning treats as stopped.
                int diff = (int) ((currentTimeMillis - pausedAtMillis) / 1000);
                remainingSeconds = remainingSeconds - diff;
                pausedAtMillis = 0;
            }
        }

        public void tick() {
            remainingSeconds--;
        }
    }

    /**
     * 计时监听器
     */
    public interface CountdownListener {
        void onTick(int remainingSeconds);

        CountdownState getCountdown();

        void onRestored(int remainingSeconds);

        void onExpired();
    }
}
