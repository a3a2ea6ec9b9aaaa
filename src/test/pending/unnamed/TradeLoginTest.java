package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Trade login against the stand-in trade server (80001234 / 123456): the broker from the bundled
 * broker list, the account and password handed to LoginManager as the login page does, the login
 * frame sent by WeituoLoginClient. Staged in src/test/pending until HexinApplication,
 * MiddlewareProxy and the quote connection are in the build; check then that the application's
 * start has connected to 127.0.0.1:9528 before the login is sent.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeLoginTest {

    private WeituoYYBInfo broker;

    @Before
    public void start() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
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
