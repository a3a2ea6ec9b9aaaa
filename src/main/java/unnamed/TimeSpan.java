/*
 * Holds a start and an end time; the duration is end minus start.
 */
package unnamed;

public class TimeSpan {

    private long startTime;
    private long endTime;

    public long getDuration() {
        return endTime - startTime;
    }
}
