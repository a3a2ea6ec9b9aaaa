package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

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
import org.robolectric.annotation.LooperMode;

import stubserver.QuoteTradeServer;
import stubserver.Market;

/**
 * An order round trip against the stand-in trade server: after the trade login, the order the
 * trade page builds (TradeOrderUtils.buildOrder: buy-open 2 lots of today's rb contract at the up limit, so it
 * fills) goes out through TradeServiceFacade.insertCommonOrder, is accepted, and then shows in the
 * program's own today-trades and positions queries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.tradeorder") // a sandbox of its own, as a fresh process: tests run earlier leave their sessions and logins in static state
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeOrderTest {

    /**
     * Created once for the class and closed after it; each test points the program at its port
     * again in start.
     */
    private static QuoteTradeServer server;
    private ServiceController<CommunicationService> service;
    private WeituoYYBInfo broker;

    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Intent connect = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, connect).create().startCommand(0, 1);
        // Idles the paused main looper and sleeps 25 ms per round, for at most 400 rounds (about
        // ten seconds of sleep), until the session reports connected.
        for (int i = 0; i < 400 && !service.get().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("quote session with the stand-in", service.get().isConnected());
        QihuoCompanyManager.getInstance().doRefresh();
        // get(0) throws if the refresh left the list empty.
        broker = QihuoCompanyManager.getInstance().getCompanyList().get(0);
    }

    @After
    public void stop() {
        // Puts back the settings the test changed, so none of them outlasts it in this sandbox.
        DebugOptionsDialog.setLoginRpc(false);
        AppConfigStore.INSTANCE.setQhDebugYybDataConfig("");
        ServerConfigManager.getInstance().loadServerConfigs();
        MiddlewareProxy.setUIManager(null);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Gives the call a receiver that stores the reply, then idles the main looper in 25 ms rounds,
     * at most 200, until a reply is stored; a null reply fails the test.
     */
    private ResponseData await(java.util.function.Consumer<StructReceiver> call) throws InterruptedException {
        AtomicReference<ResponseData> reply = new AtomicReference<>();
        call.accept(reply::set);
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("a reply from the stand-in", reply.get());
        return reply.get();
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> rows(ResponseData table) {
        return (List<JSONObject>) ((StuffTableStruct) table).getExtData(20);
    }

    @Test
    public void filledOrderShowsInTodaysTradesAndPositions() throws Exception {
        // the trade SDK path (the RPC login the debug options select), its address the debug
        // server setting of this broker pointing at the stand-in
        DebugOptionsDialog.setLoginRpc(true);
        // Keyed like the broker's cached properties, so the entry matches the broker picked in
        // start; it is set before the reload and the login that follow.
        AppConfigStore.INSTANCE.setQhDebugYybDataConfig("[{\"wtqsid\":\""
                + YybPropertyStore.buildCacheKey(broker.getCompanyId(), broker.getBrokerId())
                + "\",\"rpcIp\":\"127.0.0.1:" + server.port() + "\",\"isCheck\":true}]");
        ServerConfigManager.getInstance().loadServerConfigs();
        // the page the trade requests show their progress dialog over
        MiddlewareProxy.setUIManager(new TabUIManager(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                new android.os.Handler(Looper.getMainLooper())));
        assertEquals("ok", start.TradeLogin.login(shadowOf(Looper.getMainLooper())::idle, "80001234", "123456"));
        // Floors the up limit to a whole price written with no decimals: an up limit of 3850.6
        // gives "3850".
        String price = String.valueOf((long) Math.floor(server.market.get(Market.code("rb")).upLimit()));
        SafeJsonObject order = TradeOrderUtils.buildOrder(Market.code("rb"), 4041, price, 2, 0, "65");

        ResponseData sent = await(r -> TradeServiceFacade.INSTANCE.insertCommonOrder(order, r));
        assertTrue(sent instanceof MessageStruct);
        // The reply's content is the assertion message, so a refusal shows the server's text when
        // the id is not 3204.
        assertEquals(((MessageStruct) sent).getContent(), 3204, ((MessageStruct) sent).getId());

        List<JSONObject> trades = rows(await(TradeServiceFacade.INSTANCE::queryTodayTrades));
        assertEquals(1, trades.size());
        assertEquals(Market.code("rb"), trades.get(0).optString("stock_code"));
        assertEquals(2, trades.get(0).optInt("volume"));

        List<JSONObject> positions = rows(await(TradeServiceFacade.INSTANCE::queryPositions));
        assertEquals(1, positions.size());
        assertEquals(Market.code("rb"), positions.get(0).optString("stock_code"));
        assertEquals(2, positions.get(0).optInt("position_volume"));
    }
}
