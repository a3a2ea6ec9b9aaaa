/*
 * Counts events against a target and times them from the last reset, capping the reported duration
 * at 60 seconds.
 */
package unnamed;

/**
 * 一个简单记录超时次数的计数器
 */
public class TimeoutCounter {
    private int code = 0;
    private int targetCount = 0;
    private int count = 0;
    private long startTime = -1;
    private long lastTime = -1;
    // 最大超时时间：60秒
    private long timeoutMs = 60 * 1000;

    public TimeoutCounter(int code, int targetCount) {
        reset(code, targetCount);
    }

    public void reset(int code, int targetCount) {
        this.targetCount = targetCount;
        this.code = code;
        startTime = System.currentTimeMillis();
        count = 0;
        lastTime = -1;
    }

    public void increment() {
        count++;
        lastTime = System.currentTimeMillis();
    }

    public boolean isTargetReached() {
        // Uses equality, so counting past the target reports false again.
        return count == targetCount;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - startTime > timeoutMs;
    }

    public void complete() {
        // Puts lastTime at or past the 60000 ms cap, so getElapsedMillis then returns 60000.
        lastTime = startTime + timeoutMs + count;
        count = targetCount;
    }

    public int getElapsedMillis() {
        int ret = (int) (lastTime - startTime);
        // Returns 60000 when no increment happened since reset (lastTime -1 gives a negative span)
        // or when the span exceeds 60000.
        return ret > timeoutMs || ret < 1 ? (int) timeoutMs : ret;
    }

    public int getCode() {
        return code;
    }

}
