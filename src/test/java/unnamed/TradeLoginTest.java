package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtanix.plat.android.CommunicationService;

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
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Intent connect = new Intent().putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, connect).create().startCommand(0, 1);
        for (int i = 0; i < 400 && !service.get().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("quote session with the stand-in", service.get().isConnected());
        QihuoCompanyManager.getInstance().doRefresh();
    }

    private static String login(String accountNo, String password) throws InterruptedException {
        return start.TradeLogin.login(shadowOf(Looper.getMainLooper())::idle, accountNo, password);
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
