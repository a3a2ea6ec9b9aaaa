package unnamed;

/**
 * Checks the expiry chosen for a stop-profit/stop-loss order, counted in days from the server's
 * current date.
 */
public class ExpireDateChecker {

    /** The farthest expiry that can be chosen, in days from today. */
    public static final int MAX_DAYS = 30;

    /**
     * @return 0 when the date can be used, -1 when it lies more than MAX_DAYS ahead, -2 when it
     *         lies before today
     */
    public static int check(long days) {
        if (days < 0) {
            return -2;
        }
        if (days > MAX_DAYS) {
            return -1;
        }
        return 0;
    }
}
