package com.evtanix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The ads job: the ad list fetched from the server reaches the listeners and gives the home page banner. */
@RunWith(RobolectricTestRunner.class)
public class HxAdManagerJobTest {

    @Test
    public void requestedAdsReachTheListenersAndGiveTheBanner() throws Exception {
        stubserver.Main.startIfAbsent();
        new unnamed.NetworkUtils(org.robolectric.RuntimeEnvironment.getApplication()); // as the start does
        HxAdManager manager = HxAdManager.getInstance(RuntimeEnvironment.getApplication());
        CountDownLatch received = new CountDownLatch(1);
        String[] ads = new String[1];
        manager.addOnAdsListReceiverListener(json -> {
            if (json != null && !json.isEmpty()) {
                ads[0] = json;
                received.countDown();
            }
        });
        manager.requestAds();
        assertTrue(received.await(20, TimeUnit.SECONDS));
        List<AdsItemEntity> banner = HxAdManager.parseYunyingAdListData(ads[0], HxAdManager.TYPE_FIRST_PAGE);
        assertNotNull(banner);
        assertEquals(2, banner.size());
        assertTrue(banner.get(0).jumpUrl.contains("ad_page/"));
    }

    /** A screen that stops listening at a notice of the ads leaves that notice to the listeners after it. */
    @Test
    public void aListenerLeavingAtANoticeLeavesItToTheNextOne() {
        HxAdManager manager = HxAdManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addOnAdsListReceiverListener(new HxAdManager.OnAdsListReceiverListener() {
            @Override
            public void onAdsListReceive(String json) {
                manager.removeOnAdsListReceiverListener(this);
            }
        });
        AtomicBoolean cleared = new AtomicBoolean();
        manager.addOnAdsListReceiverListener(json -> {
            if ("".equals(json)) {
                cleared.set(true);
            }
        });
        manager.requestAds(); // first drops the ads it had and tells the listeners so, with ""
        assertTrue(cleared.get());
    }
}
