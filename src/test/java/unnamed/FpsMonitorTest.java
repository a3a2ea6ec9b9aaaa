package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The debug menu's frame-rate window ("FPS测算开关"): shown over the app and hidden again.
 */
@RunWith(RobolectricTestRunner.class)
public class FpsMonitorTest {

    /** Hiding before the window was ever set up does nothing. */
    @Config(instrumentedPackages = "sandbox.fps.hideBeforeTheWindowIsSetUp") // a sandbox of its own, as a fresh process
    @Test
    public void hideBeforeTheWindowIsSetUp() {
        FpsMonitor.hide();
        assertFalse(FpsMonitor.isShowing());
    }

    /** Set up again while shown (and shown again), the window is one, and hiding removes it. */
    @Test
    public void setUpAgainWhileShownThenHidden() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        FpsMonitor.getFpsWindow(app).show();
        FpsMonitor.getFpsWindow(app).show();
        assertEquals(1, windows.getViews().size());
        FpsMonitor.hide();
        assertEquals(0, windows.getViews().size());
    }
}
