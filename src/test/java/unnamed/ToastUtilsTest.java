/*
 * Drives ToastUtils through one sequence and checks each step against Robolectric's toast shadow:
 * replacing the shown toast, the duration mapping, an empty text, and a call from a worker thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Toasts of the whole program go through ToastUtils: one at a time, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void aNewToastReplacesTheLastAndCallsFromOtherThreadsArePostedToTheMainThread() throws Exception {
        ToastUtils.show("saved");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // 4000 is the program's long duration beside Toast.LENGTH_LONG
        ToastUtils.showWithDuration("order sent", 4000);
        assertTrue(shadowOf(first).isCancelled());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The empty text adds no toast, so the count stays at the two shown before it.
        ToastUtils.show("");
        assertEquals(2, ShadowToast.shownToastCount());

        Thread worker = new Thread(() -> ToastUtils.show("from worker"));
        worker.start();
        worker.join();
        // The worker's call is posted to the main looper, so its toast appears only once that
        // looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
    }
}
