/*
 * Drives ConditionForwardClient end to end against a QuoteTradeServer running in the test process.
 * A CommunicationService connects to that server's port and a trade login follows; each test then
 * submits orders through a fresh client whose listener records every callback in arrival order.
 * The connection and login are made once, kept in static fields and shared by both tests. Looper
 * mode is paused, so main-looper work runs only when await idles it, and each step therefore waits
 * through await before results are read.
 */
package com.evtanix.android.component.condition.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.LooperMode;

import stubserver.QuoteTradeServer;
import unnamed.ConditionInfo;
import unnamed.QihuoCompanyManager;
import unnamed.TriggerParser;
import stubserver.Market;

/**
 * A price conditional order through the program's own ConditionForwardClient: after trade login
 * (80001234 / 123456) it is sent to the condition-sheet service behind the quote server's gateway
 * (the test's own stand-in), queried back into the list, and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.conditionforward") // a sandbox of its own, as a fresh process: tests run earlier leave their sessions and logins in static state
@LooperMode(LooperMode.Mode.PAUSED)
public class ConditionForwardClientTest {

    private static QuoteTradeServer server;
    private static ServiceController<CommunicationService> service;

    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        // Closed once, after both tests, when the shared session is no longer used.
        server.close();
    }

    /**
     * Polls done for up to ten seconds, idling the paused main looper and sleeping 25 ms between
     * tries so posted callbacks can run. It returns silently on timeout, which leaves the
     * assertions after it to fail. It idles once more at the end so work posted by the last
     * finished step also runs.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void loggedIn() throws Exception {
        if (service != null) {
            return; // one session and login for the class, as a second login after a destroyed session does not go out
        }
        Application app = RuntimeEnvironment.getApplication();
        // The program's server address has to point at the test server's port before the service
        // is created, so the connection goes there.
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Intent connect = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        // create then startCommand runs the service's onCreate and onStartCommand with the intent.
        // The controller is kept in the static field that also marks the login as done for later
        // tests.
        service = Robolectric.buildService(CommunicationService.class, connect).create().startCommand(0, 1);
        await(() -> service.get().isConnected());
        QihuoCompanyManager.getInstance().doRefresh();
        // The login helper is handed the main looper's idle as its way to run posted work while it
        // logs in.
        start.TradeLogin.login(shadowOf(Looper.getMainLooper())::idle, "80001234", "123456");
        assertEquals("80001234", MiddlewareProxy.getCommonLoginWeiTuoAccount());
    }

    /** What the client hands its page: each onSucc's value, or "error:" and the code. */
    private static final class Page implements ConditionForwardClient.ForwardListener<Object> {
        /**
         * Read by index in call order: in the first test, entry 0 is the add reply, 1 the query
         * reply and 2 the cancel reply. That is why each await waits for one more entry than the
         * one before.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSucc(Object o, ConditionForwardClient.ForwardAction action) {
            results.add(o);
        }

        @Override
        public void onError(String errorId, ConditionForwardClient.ForwardAction action) {
            // The prefix keeps an error code apart from success values in the one list.
            results.add("error:" + errorId);
        }
    }

    /** As ConditionAddPage builds it: buy to open 1 lot at a limit price when last >= 999999. */
    private static ConditionInfo order(String code) {
        ConditionInfo info = new ConditionInfo();
        info.setTransactionType(TransactionType.BuyOpen);
        info.setOperation(TransactionType.BuyOpen.getOperation());
        // The investor is the account that loggedIn logged in, so this runs only after that setup.
        info.setInvestorId(MiddlewareProxy.getCommonLoginWeiTuoAccount());
        info.setMarketId("65");
        info.setStockCode(code);
        info.setLots(1);
        info.setTrigger(TriggerParser.parse("f108(999999)"));
        info.setValidCount(1);
        info.setTradePrice(WeituoPrice.create(1, "70000", TransactionType.BuyOpen));
        return info;
    }

    @Test
    public void anOrderIsAddedQueriedBackAndCancelled() throws Exception {
        ConditionForwardClient client = new ConditionForwardClient();
        Page page = new Page();
        client.setListener(page);

        // Market.code gives a contract code the test server knows; the refusal test uses one it
        // does not.
        client.submit(order(Market.code("cu")), ConditionForwardClient.ForwardType.Add);
        await(() -> !page.results.isEmpty());
        ConditionInfo added = (ConditionInfo) page.results.get(0);
        assertNotNull(added.getId());
        // A fresh order comes back with the status for state 0 and with the trigger it was given.
        // Spaces are removed before comparing, so only the trigger's content counts.
        assertEquals(ConditionStatus.fromState(0), added.getStatus());
        assertEquals("f108(999999)", added.getTriggerText().replace(" ", ""));

        // The query's answer is a list and arrives as the second recorded result; only the order
        // just added is expected in it.
        client.query(1, null, null, null, 0);
        await(() -> page.results.size() > 1);
        List<?> listed = (List<?>) page.results.get(1);
        assertEquals(1, listed.size());
        assertEquals(added.getId(), ((ConditionInfo) listed.get(0)).getId());
        assertEquals(Market.code("cu"), ((ConditionInfo) listed.get(0)).getStockCode());

        // The order returned by the add, carrying its server id, is the one cancelled, so the
        // reply can be matched by id.
        client.submit(added, ConditionForwardClient.ForwardType.Cancel);
        await(() -> page.results.size() > 2);
        ConditionInfo cancelled = (ConditionInfo) page.results.get(2);
        assertEquals(added.getId(), cancelled.getId());
        assertEquals(ConditionStatus.fromState(3), cancelled.getStatus());
        assertTrue(!client.hasPendingOrders());
    }

    /** The service's refusal code (an unknown contract) reaches the page's onError. */
    @Test
    public void aRefusedOrderReachesThePageAsAnError() throws Exception {
        ConditionForwardClient client = new ConditionForwardClient();
        Page page = new Page();
        client.setListener(page);

        // Same order shape as in the first test, but on a contract code the test server does not
        // know.
        client.submit(order("zz9999"), ConditionForwardClient.ForwardType.Add);
        await(() -> !page.results.isEmpty());

        assertEquals("error:-2", page.results.get(0));
    }
}
