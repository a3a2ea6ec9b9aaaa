package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time text of the ELK records ("yyyy-MM-dd HH:mm:ss.SSS"); an unreadable text parses as 0.
 */
public class TimeParser {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String format(long timeMillis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(timeMillis));
    }

    public static long parse(String text) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
