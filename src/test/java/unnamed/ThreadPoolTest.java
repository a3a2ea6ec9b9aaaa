/*
 * Checks that ThreadPool still runs work after shutdown: a plain task and a scheduled one each
 * count down a latch of two, and the test passes only if both run within five seconds.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void runsTasksAgainAfterTheProgramShutItDown() throws Exception {
        ThreadPool.shutdown();
        CountDownLatch ran = new CountDownLatch(2);
        ThreadPool.execute(ran::countDown);
        ThreadPool.getScheduler().schedule(ran::countDown, 10, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
