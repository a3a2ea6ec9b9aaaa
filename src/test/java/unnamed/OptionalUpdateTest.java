package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import start.AndroidHost;
import stubserver.AppUpdates;
import stubserver.HttpStandIn;

/**
 * An optional update from the start: the start's check shows its prompt; on mobile data the update
 * button asks first, then downloads a package the package manager reads, and the next day's check
 * offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "sandbox.optionalupdate")
public class OptionalUpdateTest {

    @Test
    public void anOptionalUpdateAsksOnMobileDataDownloadsAndIsOfferedForInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        try (HttpStandIn http = new HttpStandIn(0)) {
            // the package: the app's own resource package as the build links it
            AppUpdates.install(http).publish(new AppUpdates.Release("1.1", false, "futures-1.1.apk", "optional",
                    Files.readAllBytes(Paths.get("target/resources.ap_"))));
            ResourceUrlManager.getInstance().putStringResource("oem_check_new_version",
                    "http://127.0.0.1:" + http.port() + "/oem_check_new_version?");
            host.startToMainScreen();
            String update = app.getString(R.string.btn_update_friendly_yes);
            assertTrue(host.await(400, () -> AppUpdateCheckTest.shown("optional", update) != null));
            AndroidHost.click(AppUpdateCheckTest.shown("optional", update).getWindow().getDecorView(), update);
            String ok = app.getString(R.string.label_ok_key);
            assertTrue(host.await(400, () -> AppUpdateCheckTest.shown(app.getString(R.string.needWifi), ok) != null));
            AndroidHost.click(AppUpdateCheckTest.shown(app.getString(R.string.needWifi), ok).getWindow().getDecorView(), ok);
            File apk = new File(HexinUtils.getExternalCacheDir(), "update_cache/futures-1.1.apk");
            assertTrue(host.await(400, apk::exists));

            SharedPrefs.putLong("_sp_syn_time_after_auth_success", "syn_auto_update", 0L); // a day later
            AutoUpdateManager.getInstance().checkAutoUpdate(true);
            String install = app.getString(R.string.btn_update_install_yes);
            assertTrue(host.await(400, () -> AppUpdateCheckTest.shown(app.getString(R.string.update_install_label), install) != null));
        }
    }
}
