package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evtanix.android.futures.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.AppUpdates;
import stubserver.HttpStandIn;

/**
 * The update check after the start: the silent check asks the update back end with the app's
 * version; with nothing newer published it stores the "up to date" list and starts nothing; once a
 * forced update is published, the next day's check stores its file list and starts the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppUpdateCheckTest {

    @Test
    public void silentCheckStartsTheForcedUpgradeOnlyWhenANewerReleaseIsPublished() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        host.startToMainScreen();

        try (HttpStandIn http = new HttpStandIn(0)) {
            AppUpdates updates = AppUpdates.install(http);
            ResourceUrlManager.getInstance().putStringResource("oem_check_new_version",
                    "http://127.0.0.1:" + http.port() + "/oem_check_new_version?");
            File list = new File(app.getFilesDir(), "filelist.xml");
            UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
            // the start's own silent check, made once the quote session is accepted, ends first
            assertTrue(host.await(400, () -> list.exists() && read(list).contains("<msg>")));
            list.delete();
            SharedPrefs.putLong("_sp_syn_time_after_auth_success", "syn_auto_update", 0L);

            AutoUpdateManager.getInstance().checkAutoUpdate(true);
            assertTrue(host.await(400, () -> list.exists() && read(list).contains("<msg>")));
            assertFalse(manager.isUpgradeStarted());

            updates.publish(new AppUpdates.Release("1.1", true, "futures-1.1.apk", "new version", new byte[] {1}));
            SharedPrefs.putLong("_sp_syn_time_after_auth_success", "syn_auto_update", 0L); // a day later
            AutoUpdateManager.getInstance().checkAutoUpdate(true);
            assertTrue(host.await(400, manager::isUpgradeStarted));
            assertTrue(read(list).contains("<appletversion>1.1</appletversion>"));
        }
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
