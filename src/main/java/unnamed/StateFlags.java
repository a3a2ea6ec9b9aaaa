package unnamed;

public class StateFlags {
    /**
     * Defaults are not visible and status 0, which isFinished treats as unfinished.
     */
    public boolean visible = false;

    public int status = 0;

    public boolean isFinished() {
        // 状态为 4、5、7 时认为已完成
        return status == 4 || status == 5 || status == 7;
    }

    /** set while the activity waits for a result from one it started */
    public boolean isWaitingForResult = false;

    /**
     * Busy while not resumed (status 6): it then takes no configuration change.
     */
    public boolean isBusy() {
        return status != 6;
    }
}
