/*
 * Checks that turning the log on is stored in shared preferences and that, with storage mounted
 * and room reported, only lines logged while it is on land in the single file under hexin/log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The program's log switch and the log file its lines are cached in while it is on. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    /**
     * The switch is static state, so it is turned off after each test to keep it from reaching
     * later tests in the same JVM.
     */
    @After
    public void logOff() {
        AppLog.setLogEnabled(false);
    }

    @Test
    public void theSwitchIsKeptForTheNextStartAndOnlyLinesLoggedWhileOnReachTheLogFile() throws Exception {
        AppLog.setLogEnabled(false);
        AppLog.toggleLog();
        assertTrue(AppLog.isLogEnabled());
        assertTrue(SharedPrefs.getBoolean(HexinApplication.getHxApplication(),
                "log_off_on_state_info", "log_key_is_open", false));

        // a mounted card with room for the log files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = HexinUtils.getExternalCacheDir();
        // Reports 1,048,576 blocks in total, free and available for the cache directory, so the
        // logger sees room to write.
        ShadowStatFs.registerStats(cache, 1 << 20, 1 << 20, 1 << 20);

        AppLog.setLogEnabled(false);
        AppLog.logInfo("T", "while-off");
        AppLog.setLogEnabled(true);
        // Logged while on, yet lines under the stuffTextData tag are expected to stay out of the
        // file.
        AppLog.logInfo("stuffTextData", "stuff-data");
        String line = "while-on-" + "x".repeat(1100);
        // A line of over 1100 characters must appear whole after the E:T-> prefix.
        AppLog.logError("T", line);

        File[] files = new File(cache, "hexin/log").listFiles();
        assertEquals(1, files.length);
        String logged = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(logged, logged.contains("E:T->" + line));
        assertFalse(logged.contains("while-off"));
        assertFalse(logged.contains("stuff-data"));
    }
}
