/*
 * Maps the current local clock time to one of four fixed daily windows: 08:45-10:15, 13:20-14:00,
 * 15:15-16:30 and 20:50-22:00. These are numbered 0 to 3, with -1 outside all of them.
 * currentSegmentIndex checks them in order against a fresh calendar on each call, and
 * isInSegment() reports whether that index is not -1.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeSegment {
    public static final int currentSegmentIndex() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        if (isInSegment(gregorianCalendar, 0)) {
            return 0;
        }
        if (isInSegment(gregorianCalendar, 1)) {
            return 1;
        }
        if (isInSegment(gregorianCalendar, 2)) {
            return 2;
        }
        if (isInSegment(gregorianCalendar, 3)) {
            return 3;
        }
        return -1;
    }

    public static final boolean isInSegment() {
        return -1 != currentSegmentIndex();
    }

    private static boolean isInSegment(Calendar calendar, int timeSegment) {
        boolean isInSegment = false;
        int startHour = -1;
        int startMinute = -1;
        int endHour = -1;
        int endMinute = -1;
        // Only the date is taken from the given calendar; the window bounds are built on that date
        // with seconds and milliseconds at zero, so no window spans midnight.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (timeSegment) {
            case 0:
                isInSegment = true;
                startHour = 8;
                startMinute = 45;
                endHour = 10;
                endMinute = 15;
                break;
            case 1:
                isInSegment = true;
                startHour = 13;
                startMinute = 20;
                endHour = 14;
                endMinute = 0;
                break;
            case 2:
                isInSegment = true;
                startHour = 15;
                startMinute = 15;
                endHour = 16;
                endMinute = 30;
                break;
            case 3:
                isInSegment = true;
                startHour = 20;
                startMinute = 50;
                endHour = 22;
                endMinute = 0;
                break;
            // An index outside 0-3 leaves isInSegment false, so the method returns false.
            default:
                break;
        }
        if (isInSegment) {
            GregorianCalendar startCalendar = new GregorianCalendar(year,
                    month, day, startHour, startMinute);
            GregorianCalendar endCalendar = new GregorianCalendar(year, month,
                    day, endHour, endMinute);
            // Both bounds are exclusive: 10:14:59 is in window 0 but exactly 10:15:00.000 is not,
            // and at 12:00 every window fails, so currentSegmentIndex returns -1.
            if (calendar.after(startCalendar) && calendar.before(endCalendar)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
