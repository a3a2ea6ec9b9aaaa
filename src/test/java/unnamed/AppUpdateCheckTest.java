package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import start.AndroidHost;
import start.MainScreen;
import stubserver.AppUpdates;
import stubserver.HttpStandIn;

/**
 * The update from the start: the start's silent check finds nothing newer and shows nothing; once a
 * forced update is published, the next day's check shows its prompt, its update button downloads the
 * package, the next check offers to install it, and the install refuses a package that is not signed
 * as the running app is (the signature check stays in force). A cancelled update download lets the
 * next one start.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "sandbox.appupdate")
public class AppUpdateCheckTest {

    @Test
    public void aForcedUpdateIsPromptedDownloadedAndOfferedForInstallWhoseSignatureCheckRefusesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Application app = RuntimeEnvironment.getApplication();
        // as on a phone, the installed app has its signing certificate (a test certificate)
        String pem = read(new File(AppUpdateCheckTest.class.getResource("app-signer.pem").toURI()));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")))};
        AndroidHost host = new AndroidHost(app);
        try (HttpStandIn http = new HttpStandIn(0)) {
            AppUpdates updates = AppUpdates.install(http);
            ResourceUrlManager.getInstance().putStringResource("oem_check_new_version",
                    "http://127.0.0.1:" + http.port() + "/oem_check_new_version?");
            host.startToMainScreen();
            File list = new File(app.getFilesDir(), "filelist.xml");
            UpdateManager manager = AutoUpdateManager.getInstance().getFileListManager();
            // the start's own silent check, made once the quote session is accepted: nothing newer
            assertTrue(host.await(400, () -> list.exists() && read(list).contains("<msg>")));
            assertFalse(manager.isUpgradeStarted());

            updates.publish(new AppUpdates.Release("1.1", true, "futures-1.1.apk", "new version", new byte[] {1, 2, 3}));
            SharedPrefs.putLong("_sp_syn_time_after_auth_success", "syn_auto_update", 0L); // a day later
            AutoUpdateManager.getInstance().checkAutoUpdate(true);
            assertTrue(host.await(400, () -> shown("new version", app.getString(R.string.btn_update_friendly_yes)) != null));
            AndroidHost.click(shown("new version", "").getWindow().getDecorView(), app.getString(R.string.btn_update_friendly_yes));
            File apk = new File(HexinUtils.getExternalCacheDir(), "update_cache/futures-1.1.apk");
            String cancel = app.getString(R.string.btn_download_progress_no); // the download's progress dialog
            assertTrue(host.await(400, () -> apk.exists() && !manager.isDownloading() && shown(cancel, "") != null));

            AutoUpdateManager.getInstance().checkAutoUpdate(true); // the next login's check
            String install = app.getString(R.string.btn_update_install_yes);
            assertTrue(host.await(400, () -> shown(app.getString(R.string.update_install_label), install) != null));
            AndroidHost.click(shown(install, "").getWindow().getDecorView(), install);
            assertTrue(host.await(400, () -> shown(app.getString(R.string.package_parse_error), "") != null));
            assertFalse(apk.exists());
        }
    }

    @Test
    public void aCancelledUpdateDownloadLetsTheNextUpdateDownloadStart() throws Exception {
        EQSiteInfoBean bean = new EQSiteInfoBean("http://127.0.0.1:1/futures-1.1.apk",
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), "futures-1.1.apk");
        Semaphore stopped = new Semaphore(0);
        DownloadListener2 listener = new DownloadListener2() {
            public void onNotifyDownLoadError(int type, EQSiteInfoBean infoBean) {}
            public void onNotifyfinish(EQSiteInfoBean eqInfoBean) {}
            public void onNotifyProgress(String filename, boolean isDownloading, long current, long max) {}
            public void onNotifyStoped(boolean isStoped) {
                stopped.release();
            }
        };
        DownloadManager downloads = DownloadManager.getInstance();
        for (int i = 0; i < 2; i++) { // the second update download starts once the first is cancelled
            assertTrue(downloads.addTask(bean, listener));
            downloads.cancelDownload(bean);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(stopped.tryAcquire(30, TimeUnit.SECONDS));
        }
    }

    static Dialog shown(String text, String button) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String texts = d.isShowing() ? MainScreen.texts(d.getWindow().getDecorView()) : "";
            if (texts.contains(text) && texts.contains(button)) {
                return d;
            }
        }
        return null;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
