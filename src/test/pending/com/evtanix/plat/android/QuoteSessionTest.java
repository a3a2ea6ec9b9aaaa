package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.Main;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**
 * The program's own quote session: CommunicationService connects to the server of address.xml
 * (the stand-in on 127.0.0.1:9528), HangqingAuthManager passes the handshake, and a page's
 * MiddlewareProxy.request comes back decoded to the page's receive(...) on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteSessionTest {

    private ServiceController<CommunicationService> service;

    @BeforeClass
    public static void standIn() throws Exception {
        Main.startIfAbsent();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's receiver as the pages write it: it asks through MiddlewareProxy under its own id. */
    private static final class Page implements DataReceiver {
        final List<ResponseData> replies = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void receive(ResponseData data) {
            replies.add(data);
            threads.add(Thread.currentThread());
        }

        @Override
        public void request() {
        }
    }

    private CommunicationService connect() throws InterruptedException {
        Intent start = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, start).create().startCommand(0, 1);
        CommunicationService comm = service.get();
        await(comm::isConnected);
        assertTrue("handshake with the stand-in", comm.isConnected());
        return comm;
    }

    @Test
    public void aQuoteRequestComesBackAsATableAndACurveToThePage() throws Exception {
        connect();
        Page page = new Page();

        MiddlewareProxy.request(2205, 1260, page.getInstanceId(), "stockcode=cu2605\r\nmarketcode=66");
        await(() -> !page.replies.isEmpty());
        MiddlewareProxy.request(2205, 1271, page.getInstanceId(), "stockcode=cu2605\r\nmarketcode=66");
        await(() -> page.replies.size() > 1);

        StuffTableStruct quote = (StuffTableStruct) page.replies.get(0);
        assertEquals(1, quote.getRowCount());
        assertEquals("cu2605", quote.getData(4)[0]);
        StuffCurveStruct curve = (StuffCurveStruct) page.replies.get(1);
        assertTrue(curve.hasData(10));
        assertEquals(Looper.getMainLooper().getThread(), page.threads.get(0));
    }
}
