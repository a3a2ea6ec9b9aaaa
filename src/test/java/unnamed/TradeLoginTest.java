package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtanix.plat.android.CommunicationService;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.concurrent.atomic.AtomicReference;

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

/**
 * Trade login against the stand-in trade server (80001234 / 123456): the broker from the bundled
 * broker list, the account and password handed to LoginManager as the login page does, the login
 * frame sent by WeituoLoginClient over the quote session that CommunicationService opens to the
 * server of address.xml, as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.tradelogin") // a sandbox of its own, as a fresh process: tests run earlier leave their sessions and logins in static state
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeLoginTest {

    private static QuoteTradeServer server;
    private static ServiceController<CommunicationService> service;
    private static WeituoYYBInfo broker;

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
        if (service != null) {
            return; // one session for the class, as a new session after a destroyed one may not connect
        }
        Application app = RuntimeEnvironment.getApplication();
        try (java.io.OutputStream out = app.openFileOutput("address.xml", 0)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.port()
                    + "\" net=\"3\"/></servers>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Intent connect = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, connect).create().startCommand(0, 1);
        for (int i = 0; i < 400 && !service.get().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("quote session with the stand-in", service.get().isConnected());
        QihuoCompanyManager.getInstance().doRefresh();
        broker = QihuoCompanyManager.getInstance().getCompanyList().get(0);
    }

    /** The outcome LoginManager hands back: "ok", or the refusal's text. */
    private String login(String accountNo, String password) throws InterruptedException {
        WeituoAccount account = WeituoAccount.Factory.create(accountNo, broker);
        AtomicReference<String> outcome = new AtomicReference<>();
        AtomicReference<ResponseData> reply = new AtomicReference<>();
        LoginManager.getInstance().login(new ResultCallback() {
            @Override
            public void onResponse(ResponseData response, AccountBindingInfo params) {
                reply.set(response);
            }

            @Override
            public void onError(AccountBindingInfo params) {
                outcome.set("error");
            }

            @Override
            public void onResult(AccountBindingInfo params) {
                outcome.set("ok");
            }
        }, new AccountBindingInfo(account, password, 0));
        for (int i = 0; i < 200 && (outcome.get() == null || reply.get() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if ("error".equals(outcome.get()) && reply.get() instanceof MessageStruct) {
            return ((MessageStruct) reply.get()).getContent();
        }
        return outcome.get();
    }

    @Test
    public void accountLogsInAndBecomesTheLoggedInAccount() throws Exception {
        assertEquals("ok", login("80001234", "123456"));
        WeituoAccount current = WeituoAccountManager.getInstance().getLastLoginAccount();
        assertNotNull(current);
        assertEquals("80001234", current.getAccountNo());
        assertTrue(WeituoAccountManager.getInstance().getAccounts().contains(current));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        // the stand-in's own refusal text, carried to the page in the reply
        assertEquals("密码错误", login("80005678", "000000"));
    }
}
