/*
 * Runs the home page node manager against a local test server. It starts the server if absent,
 * builds NetworkUtils with the application, empties the manager's nodes, and requests them twice.
 * Each request waits up to 20 seconds on its own latch for the callback, whose boolean reports
 * whether the list changed. The first request must report a change and yield the entry, news and
 * hangqing sids. The second, given the same list, must report none.
 */
package com.evtanix.android.component.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FirstpageNodeEntity;
import unnamed.FirstpageNodeManager;

/** The home page's node list: the bundled asset on refresh, then the server's list through requestNodes. */
@RunWith(RobolectricTestRunner.class)
public class FirstpageNodesJobTest {

    @Test
    public void theHomePageLoadsItsNodesFromTheServer() throws Exception {
        stubserver.Main.startIfAbsent();
        new unnamed.NetworkUtils(org.robolectric.RuntimeEnvironment.getApplication()); // as the start does
        FirstpageNodeManager manager = FirstpageNodeManager.getInstance();
        // Clearing first makes the server's list differ from the held one, so the first request
        // has a change to report.
        manager.clearNodes();
        CountDownLatch arrived = new CountDownLatch(1);
        // A one-element array carries the flag out of the callback; countDown before await orders
        // the callback's write before the test reads it.
        boolean[] changed = new boolean[1];
        manager.requestNodes(refresh -> {
            changed[0] = refresh;
            arrived.countDown();
        });
        assertTrue(arrived.await(20, TimeUnit.SECONDS));
        assertTrue(changed[0]);
        List<String> sids = new ArrayList<>();
        for (FirstpageNodeEntity node : manager.copyNodes()) {
            sids.add(node.sid);
        }
        assertTrue(sids.toString(), sids.contains("entry") && sids.contains("news") && sids.contains("hangqing"));
        // The same list again is no change.
        CountDownLatch again = new CountDownLatch(1);
        manager.requestNodes(refresh -> {
            changed[0] = refresh;
            again.countDown();
        });
        assertTrue(again.await(20, TimeUnit.SECONDS));
        assertEquals(false, changed[0]);
    }
}
