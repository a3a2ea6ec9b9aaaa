package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
