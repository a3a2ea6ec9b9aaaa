package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.ArrayList;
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
import unnamed.AppState;
import unnamed.CurveController;
import unnamed.CurveDataManager2;
import unnamed.CurveRequestStruct;
import unnamed.CurveSettings;
import unnamed.ManagerRegistry;
import unnamed.StructDataCallback;
import stubserver.Market;

/**
 * A K-line request for a contract, as a chart page makes it: CurveController hands it to the curve data
 * manager, which queues it through MiddlewareProxy and flushes it on the program's quote session
 * (CommunicationService, against this test's own stand-in); the server's bars come back as the page's curve.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.klinesession") // a sandbox of its own, as a fresh process: tests run earlier leave their sessions and logins in static state
public class KlineSessionTest {

    private static QuoteTradeServer server;
    private ServiceController<CommunicationService> service;
    private final List<CurveSettings> updates = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    /** address.xml in the files dir names the stand-in; the scene is loaded and joined as the start does. */
    @Before
    public void start() throws Exception {
        start.ProgramStart.address(server.port());
        AppState scene = (AppState) ManagerRegistry.getScene();
        scene.initRes();
        scene.init();
        Intent start = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, start).create().startCommand(0, 1);
        CommunicationService comm = service.get();
        await(comm::isConnected);
        assertTrue("handshake with the stand-in", comm.isConnected());
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        CurveController.getInstance().clearRequest(Market.code("rb"));
        unnamed.RequestManager3.getInstance().clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKlineRequestGoesOutOnTheSessionAndItsBarsReachTheCurve() throws Exception {
        CurveRequestStruct request = new CurveRequestStruct();
        request.setDataId(11);
        request.setDataType(1);
        request.setNeedRefresh(true);
        request.setTechId(7101);
        request.setCallback(new StructDataCallback() {
            @Override
            public void onStructUpdate(CurveSettings result) {
                updates.add(result);
            }

            @Override
            public void onTechDataUpdate(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> result) {
            }

            @Override
            public void onSelectionUpdate(Set<Integer> selectionIds) {
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("stockcode", Market.code("rb"));
        params.put("marketid", "65");
        params.put("period", "5");
        params.put("klinecount", "30");
        request.setParams(params);

        // the curve configs as TechDataManager's refresh loads them (the quote login's result runs it at start)
        CurveDataManager2.getInstance().reloadCurveData();
        CurveController.getInstance().setRequest(Market.code("rb"), request);
        CurveController.getInstance().startRequest(Market.code("rb"));
        await(() -> !updates.isEmpty());

        assertEquals(1, updates.size());
        assertEquals(30, updates.get(0).getCurveDrawer().getCount());
    }
}
