/*
 * Captures System.out and checks that LoggerProvider's level gates NamedLogger output and that
 * each {} placeholder takes the next argument.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvivo.android.middleware.logger.event.Level;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The level is static in LoggerProvider, and this sandbox starts with the default level that hides
 * the first info line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.logging") // a sandbox of its own, as a fresh process: a start run earlier leaves its static state
public class LoggingTest {

    @Test
    public void levelGatesOutputAndPlaceholdersTakeTheArguments() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush pushes each println into captured at once, so the buffer is complete when it
        // is read.
        System.setOut(new PrintStream(captured, true));
        try {
            NamedLogger logger = LoggerProvider.getLogger("T");
            logger.info("T", "hidden {} {}", 1, 2);
            LoggerProvider.setLevel(Level.INFO);
            logger.info("T", "a={} b={}", 1, 2);
            logger.debug("T", "below {} {}", 3, 4);
        } finally {
            // The finally block restores level NULL and the real System.out even when a log call
            // throws.
            LoggerProvider.setLevel(Level.NULL);
            System.setOut(stdout);
        }
        String out = captured.toString();
        // Both the logger name and the tag are "T"; the first two arguments fill the two
        // placeholders in order.
        assertTrue(out, out.contains("[INFO] T: T => a=1 b=2"));
        assertFalse(out, out.contains("hidden"));
        assertFalse(out, out.contains("below"));
    }
}
