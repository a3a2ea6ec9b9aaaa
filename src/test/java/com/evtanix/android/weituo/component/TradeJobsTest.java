package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.Hexin;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.QuoteTradeServer;
import unnamed.AccountBindingInfo;
import unnamed.LoginManager;
import unnamed.QihuoCompanyManager;
import unnamed.ResponseData;
import unnamed.ResultCallback;
import unnamed.StockAction;
import unnamed.WeituoAccount;

/**
 * The trade part's jobs from the program's start: the app started as the launcher does, against
 * this test's own stand-in (address.xml in the files dir), the account logged in as the login page
 * hands it to LoginManager, then the trade tab, which opens the order page 12006.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeJobsTest {

    private static QuoteTradeServer server;
    private AndroidHost host;
    private Hexin main;

    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    @Before
    public void startAndLogIn() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        try (java.io.OutputStream out = app.openFileOutput("address.xml", 0)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.port()
                    + "\" net=\"3\"/></servers>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        host = new AndroidHost(app);
        main = start(app);
        assertEquals("ok", login("80001234", "123456"));
    }

    /** The launcher, its consent agreed to, then the main screen it opens. */
    private Hexin start(Application app) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, AndroidLogoActivity.class);
        Activity launcher = Robolectric.buildActivity(AndroidLogoActivity.class, launch).setup().get();
        host.idle();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_agree)));
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> next.updateAndGet(i -> i != null ? i : shadowOf(launcher).getNextStartedActivity()) != null);
        Hexin hexin = Robolectric.buildActivity(Hexin.class, next.get()).setup().get();
        host.idle();
        return hexin;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String login(String accountNo, String password) throws InterruptedException {
        // the broker list the start loads
        await(() -> !QihuoCompanyManager.getInstance().getCompanyList().isEmpty());
        WeituoAccount account = WeituoAccount.Factory.create(accountNo,
                QihuoCompanyManager.getInstance().getCompanyList().get(0));
        AtomicReference<String> outcome = new AtomicReference<>();
        LoginManager.getInstance().login(new ResultCallback() {
            @Override
            public void onResponse(ResponseData response, AccountBindingInfo params) {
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
        for (int i = 0; i < 600 && outcome.get() == null; i++) {
            host.idle();
            Thread.sleep(20);
        }
        return outcome.get();
    }

    private void clickTab(int index) {
        TabWidget tabs = main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(index).performClick());
        host.idle();
    }

    @Test
    public void tradeTabOpensTheOrderPageAfterLogin() throws Exception {
        clickTab(2);
        // what the login page does once the login went through
        MiddlewareProxy.executorAction(new StockAction(1, 12006));
        await(() -> MiddlewareProxy.getCurrentPageId() == 12006);
        Transaction page = (Transaction) MiddlewareProxy.getCurrentPage().getContainer();
        assertNotNull(page);
    }
}
