package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.QuoteTradeServer;
import unnamed.DataReceiver;
import unnamed.ResponseData;
import stubserver.Market;

/**
 * The program's own quote session: CommunicationService connects to the server of address.xml
 * (the test's own stand-in of stubs/server on 127.0.0.1), HangqingAuthManager passes the handshake, and a page's
 * MiddlewareProxy.request comes back decoded to the page's receive(...) (on the deliverer's thread,
 * as PackageDeliverer hands it on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.quotesession") // a sandbox of its own, as a fresh process: tests run earlier leave their sessions and logins in static state
public class QuoteSessionTest {

    private ServiceController<CommunicationService> service;

    private static QuoteTradeServer server;

    /** A stand-in of this test's own; address.xml in the files dir (read before the asset's) names it. */
    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    /** Until the manifest names the program's application, its instance bridges the test's one. */
    @Before
    public void application() throws Exception {
        start.ProgramStart.address(server.port());
        if (RuntimeEnvironment.getApplication().getClass() == android.app.Application.class) {
            new HexinApplication(RuntimeEnvironment.getApplication())
                    .attachBaseContext(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's receiver as the pages write it: it asks through MiddlewareProxy under its own id. */
    private static final class Page implements DataReceiver {
        final List<ResponseData> replies = new CopyOnWriteArrayList<>();

        @Override
        public void receive(ResponseData data) {
            replies.add(data);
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

        MiddlewareProxy.request(2205, 1260, page.getInstanceId(), "stockcode=" + Market.code("cu") + "\r\nmarketcode=65");
        await(() -> !page.replies.isEmpty());
        MiddlewareProxy.request(2205, 1271, page.getInstanceId(), "stockcode=" + Market.code("cu") + "\r\nmarketcode=65");
        await(() -> page.replies.size() > 1);

        StuffTableStruct quote = (StuffTableStruct) page.replies.get(0);
        assertEquals(1, quote.getRowCount());
        assertEquals(Market.code("cu"), quote.getData(4)[0]);
        StuffCurveStruct curve = (StuffCurveStruct) page.replies.get(1);
        assertTrue(curve.hasData(10));
    }

    /** A request the page makes while the session is down is dropped and reconnects it; the page asks again. */
    @Test
    public void aRequestAfterTheServerDroppedTheConnectionReconnectsTheSession() throws Exception {
        CommunicationService comm = connect();
        int port = server.port();
        server.close();
        await(() -> !comm.isConnected());
        assertFalse(comm.isConnected());
        server = new QuoteTradeServer(port, 0);
        Page page = new Page();

        MiddlewareProxy.request(2205, 1260, page.getInstanceId(), "stockcode=" + Market.code("rb") + "\r\nmarketcode=65");
        await(comm::isConnected);
        assertTrue(comm.isConnected());
        MiddlewareProxy.request(2205, 1260, page.getInstanceId(), "stockcode=" + Market.code("rb") + "\r\nmarketcode=65");
        await(() -> !page.replies.isEmpty());

        assertEquals(Market.code("rb"), ((StuffTableStruct) page.replies.get(0)).getData(4)[0]);
    }
}
