package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;

/**
 * The settings page's layout (frame 2282) built in the started app: the keep-screen-on switch shows
 * the stored setting, turning it off stores it, and the page built again shows it off.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemSettingPageTest {

    @Test
    public void keepScreenOnSwitchPersistsAcrossBuildsOfTheSettingsPage() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        Hexin main = AppUpdateCheckTest.start(app, host);

        View page = LayoutInflater.from(main).inflate(R.layout.page_system_config, null);
        SwitchCompat keep = page.findViewById(R.id.screen_keep_checkout_btn);
        assertTrue(keep.isChecked());
        keep.performClick();
        assertFalse(SpSystemSeting.INSTANCE.isScreenKeepOn());

        View again = LayoutInflater.from(main).inflate(R.layout.page_system_config, null);
        assertFalse(((SwitchCompat) again.findViewById(R.id.screen_keep_checkout_btn)).isChecked());
    }
}
