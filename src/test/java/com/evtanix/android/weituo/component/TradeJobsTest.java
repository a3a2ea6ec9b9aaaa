package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.QuoteTradeServer;
import unnamed.AccountBindingInfo;
import unnamed.ActionArgs;
import unnamed.LoginManager;
import unnamed.QihuoCompanyManager;
import unnamed.ResponseData;
import unnamed.ResultCallback;
import unnamed.StockAction;
import unnamed.UserInfoManager2;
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
        server.sessionPage = 2201; // the session accepted as a login: the start's listeners load the broker list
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
        // a user signed in on an earlier run (the record the sign-in stores): the trade pages send a visitor to 12002
        new UserInfoManager2("uname=user8&userid=10008&sid=s8", app);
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
        assertTrue(AndroidHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_agree)));
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> next.updateAndGet(i -> i != null ? i : shadowOf(launcher).getNextStartedActivity()) != null);
        Hexin hexin = Robolectric.buildActivity(Hexin.class, next.get()).setup().get();
        host.idle();
        return hexin;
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

    /** What the login page does once the login went through, with the contract the user was viewing. */
    private Transaction openOrderPage(String name, String code, String market) throws InterruptedException {
        clickTab(2);
        StockAction action = new StockAction(1, 12006);
        ActionArgs args = new ActionArgs(1, null);
        args.setPayload(new EQBasicStockInfo(name, code, market));
        action.setData(args);
        MiddlewareProxy.executorAction(action);
        await(() -> MiddlewareProxy.getCurrentPageId() == 12006);
        host.idle();
        return (Transaction) MiddlewareProxy.getCurrentPage().getContainer();
    }

    private Dialog awaitDialog(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Buy-open 2 lots at the up limit: the server's confirmation, OK, then the fill in the position list. */
    @Test
    public void buyOpenOrderIsConfirmedAndFillsIntoThePositionList() throws Exception {
        Transaction page = openOrderPage("螺纹钢2605", "rb2605", "66");
        ((TextView) page.findViewById(R.id.stockprice)).setText(
                String.valueOf((long) Math.floor(server.market.get("rb2605").upLimit())));
        ((TextView) page.findViewById(R.id.stock_quantity)).setText("2");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(page.findViewById(R.id.rl_maiduo).performClick());

        Dialog confirm = awaitDialog(before);
        assertTrue(confirm.findViewById(R.id.ok_btn).performClick());
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已成交"));
        ChiCangColumnDragableTable positions = page.findViewById(R.id.chicang_table);
        await(() -> positions.getChiCangListModlesByMetalCode("rb2605") != null);
        assertEquals(2, server.accounts.get("80001234").positions.values().iterator().next().lots);
    }

    /** The page's own checks: zero lots, and a close with no position, stop with their messages. */
    @Test
    public void zeroLotsAndCloseWithoutPositionShowTheirMessages() throws Exception {
        Transaction page = openOrderPage("沪铜2605", "cu2605", "66");
        ((TextView) page.findViewById(R.id.stockprice)).setText(
                String.valueOf((long) Math.floor(server.market.get("cu2605").upLimit())));
        ((TextView) page.findViewById(R.id.stock_quantity)).setText("0");
        Dialog before = ShadowDialog.getLatestDialog();
        int orders = server.accounts.get("80001234").orders.size();
        assertTrue(page.findViewById(R.id.rl_maiduo).performClick());
        host.idle();
        assertEquals(main.getString(R.string.trade_count_can_not_zero), ShadowToast.getTextOfLatestToast());

        ((TextView) page.findViewById(R.id.stock_quantity)).setText("1");
        assertTrue(page.findViewById(R.id.rl_pingcang).performClick());
        host.idle();
        assertEquals(main.getString(R.string.no_stock_pingcang), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(orders, server.accounts.get("80001234").orders.size());
    }
}
