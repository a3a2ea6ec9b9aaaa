/*
 * Checks FileSizeFormatter.formatSize: 1536 B becomes 1.5K and 2048 M becomes 2.0G, while 1024 B
 * stays in bytes and T is never scaled up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSizeFormatterTest {

    @Test
    public void scalesToTheLargestUnitAboveOne() {
        // The US locale makes the decimal separator a dot in the expected strings.
        Locale.setDefault(Locale.US);
        assertEquals("1.5K", FileSizeFormatter.formatSize(1536.0, "B"));
        assertEquals("1024.0B", FileSizeFormatter.formatSize(1024.0, "B"));
        assertEquals("2.0G", FileSizeFormatter.formatSize(2048.0, "M"));
        assertEquals("4096.0T", FileSizeFormatter.formatSize(4096.0, "T"));
    }
}
