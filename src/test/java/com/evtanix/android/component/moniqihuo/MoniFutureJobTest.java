package com.evtanix.android.component.moniqihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.login.Login;
import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.android.weituo.component.Transaction;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.MainScreen;
import android.app.Application;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import start.WebEngine;
import stubserver.Accounts;
import stubserver.HttpStandIn;
import stubserver.MoniFutures;
import stubserver.QuoteTradeServer;
import unnamed.ResourceUrlManager;
import stubserver.Passport;
import com.evtanix.android.component.moniqihuo.bill.layout.SettlementLayout;

import unnamed.ActionArgs;
import unnamed.MoniFutureAccountManager;
import unnamed.NumberUtils;
import unnamed.StockAction;
import stubserver.Market;

/**
 * Simulated trading from the program's start: the trade tab's "simulated" switch sends a visitor
 * to sign in; the signed-in user's switch opens page 12038, where the stand-in opens the user's
 * simulated account, and its login leads to the trade page on that account.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "sandbox.moni")
public class MoniFutureJobTest {

    /**
     * Created inside the test rather than in a Before method; its market and accounts are the
     * reference every later assertion compares against.
     */
    private QuoteTradeServer stand;
    private HttpStandIn http;

    @After
    public void stop() throws Exception {
        // Removes the URL overrides the test put, so a later test in the same process reads the
        // packaged strings again.
        ResourceUrlManager.getInstance().clearStringValues();
        http.close();
        stand.close();
    }

    @Test
    public void aSignedInUserOpensTheSimulatedAccountAndTrades() throws Exception {
        // the test's own stand-ins: address.xml and the URL setting point the program at them
        stand = new QuoteTradeServer(0, 0);
        http = new HttpStandIn(0);
        MoniFutures moni = MoniFutures.install(http, stand.market, stand.accounts);
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(stand.port());
        for (String name : new String[]{"moni_future_search_url", "moni_future_kaihu_url", "moni_future_game_search_url", "moni_guide_query_stock_url"}) {
            String url = app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
            ResourceUrlManager.getInstance().putStringResource(name, url.replace("127.0.0.1:18080", "127.0.0.1:" + http.port()));
        }
        MainScreen s = MainScreen.start();
        s.tab(2);
        // As a visitor the switch leads to the login activity, which s.next picks up.
        assertTrue(s.main.findViewById(R.id.moni_btn).performClick());
        LoginAndRegisterActivity login = s.next(s.main);
        s.await("the login page", () -> login.findViewById(R.id.btn_login) != null);
        Login page = MainScreen.all(login.getWindow().getDecorView(), Login.class).get(0);
        assertTrue(page.findViewById(R.id.tv_change_mode).performClick());
        ((EditText) page.findViewById(R.id.user_name_input)).setText(Passport.TEST_USER);
        ((EditText) page.findViewById(R.id.password_input)).setText(Passport.TEST_PASSWORD);
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        // The user info stops being temporary only once the sign-in reply has landed; the next
        // click depends on that.
        s.await("signed in", () -> !MiddlewareProxy.isUserInfoTemp());

        // The same switch, now signed in, leads to page 12038 instead of the login page.
        assertTrue(s.main.findViewById(R.id.moni_btn).performClick());
        s.await("page 12038", () -> s.pageId() == 12038);
        TextView account = s.main.findViewById(R.id.txt_account_value);
        // The account arrives asynchronously, so it must be awaited before getAccountNo is read.
        s.await("the simulated account", () -> MoniFutureAccountManager.getInstance().getAccount() != null);
        String no = MoniFutureAccountManager.getInstance().getAccount().getAccountNo();
        assertEquals(moni.accounts.get(MiddlewareProxy.getUserId()), no);
        // The text view is filled after the manager holds the account, so it gets its own wait.
        s.await("shown", () -> no.equals(account.getText().toString()));

        assertTrue(s.main.findViewById(R.id.moni_future_login_view).performClick());
        s.await("the trade page", () -> s.pageId() == 12006);
        // The trade login must have been made on the simulated account number, not on any other
        // account.
        assertEquals(no, MiddlewareProxy.getCommonLoginWeiTuoAccount());

        // a simulated order: buy to open 2 lots at the up limit, confirmed, fills into the positions
        StockAction action = new StockAction(1, 12006);
        ActionArgs args = new ActionArgs(1, null);
        args.setPayload(new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65"));
        action.setData(args);
        // Opens the order page on the rb contract carried in the payload; idle then runs the
        // posted work so getCurrentPage is that page.
        MiddlewareProxy.executorAction(action);
        s.host.idle();
        Transaction trade = (Transaction) MiddlewareProxy.getCurrentPage().getContainer();
        ((TextView) trade.findViewById(R.id.stockprice)).setText(
                String.valueOf((long) Math.floor(stand.market.get(Market.code("rb")).upLimit())));
        ((TextView) trade.findViewById(R.id.stock_quantity)).setText("2");
        assertTrue(trade.findViewById(R.id.rl_maiduo).performClick());
        confirm(s);
        ChiCangColumnDragableTable positions = trade.findViewById(R.id.chicang_table);
        // The list can be null before the first positions reply, so both null and empty are ruled
        // out.
        s.await("the position", () -> positions.getChiCangListModlesByMetalCode(Market.code("rb")) != null
                && !positions.getChiCangListModlesByMetalCode(Market.code("rb")).isEmpty());
        assertEquals(2, stand.accounts.get(no).position(Market.code("rb"), 1).lots);
        // one lot closed from the close button at the down limit
        ((TextView) trade.findViewById(R.id.stockprice)).setText(String.valueOf((long) Math.ceil(stand.market.get(Market.code("rb")).downLimit())));
        ((TextView) trade.findViewById(R.id.stock_quantity)).setText("1");
        assertTrue(trade.findViewById(R.id.rl_pingcang).performClick());
        confirm(s);
        // Closing one of two lots leaves a total of "1" in the first row.
        s.await("the close", () -> "1".equals(positions.getChiCangListModlesByMetalCode(Market.code("rb")).get(0).getZongCang()));
        // the order page's funds, as the stand-in computes them (its market stands still)
        Accounts.Account acc = stand.accounts.get(no);
        TextView equity = trade.findViewById(R.id.tv_quanyi), available = trade.findViewById(R.id.tv_available);
        s.await("the funds", () -> equity.getText().toString().equals(NumberUtils.formatDouble(stand.accounts.balance(acc), 2))
                && available.getText().toString().equals(NumberUtils.formatDouble(stand.accounts.available(acc), 2)));
        // the day's trades on the simulated query page (12036), as the trade settings open it
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(stand.market.now()));
        MiddlewareProxy.executorAction(new StockAction(1, 12036));
        s.await("page 12036", () -> s.pageId() == 12036);
        MoniHistoryChengJiaoPage history = MainScreen.all(MiddlewareProxy.getCurrentPage().getContentView(), MoniHistoryChengJiaoPage.class).get(0);
        ((TextView) history.findViewById(R.id.tv_queryTime_to)).setText(today);
        assertTrue(history.findViewById(R.id.queryBtn).performClick());
        MoniHistoryChengJiaoTable trades = history.findViewById(R.id.moni_history_cj_table);
        // Two rows: the opening buy and the closing sell.
        s.await("the day's trade", () -> trades.getListView().getAdapter() != null && trades.getListView().getAdapter().getCount() == 2);

        // the day's settlement on the bill page (12039)
        MiddlewareProxy.executorAction(new StockAction(1, 12039));
        s.await("page 12039", () -> s.pageId() == 12039);
        MoniFutureQueryFuturesBill bill = MainScreen.all(MiddlewareProxy.getCurrentPage().getContentView(), MoniFutureQueryFuturesBill.class).get(0);
        ((TextView) bill.findViewById(R.id.tv_queryTime_to)).setText(today);
        // its tabs show their titles at a size that can be read
        assertTrue(((TextView) bill.findViewById(R.id.mNaviBar).findViewById(R.id.channel_name)).getTextSize() > 0);
        assertTrue(bill.findViewById(R.id.queryBtn).performClick());
        // the pager adds its pages on its measure pass
        bill.findViewById(R.id.mViewPager).measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1800, android.view.View.MeasureSpec.EXACTLY));
        // get(0) would fail if the pager had not been measured first.
        SettlementLayout settlement = MainScreen.all(bill, SettlementLayout.class).get(0);
        TextView balance = settlement.findViewById(R.id.drjc);
        s.await("the day's balance", () -> balance.getText().length() > 0);
        // Commas are stripped before parsing ("1,000,000.00" gives 1000000.0); the tolerance is
        // 1e6 * 0.01 = 10000.
        assertEquals(stand.accounts.balance(stand.accounts.get(no)),
                Double.parseDouble(balance.getText().toString().replace(",", "")), 1e6 * 0.01);
        // its risk (margin in percent of the balance), transfers (none) and close profit by trade
        double close = acc.trades.stream().mapToDouble(t -> t.profit).sum();
        // A margin of 50,000 on a balance of 1,000,000 should show 5.0.
        assertEquals(stand.accounts.margin(acc) / stand.accounts.balance(acc) * 100, number(settlement, R.id.fxd), 0.01);
        assertEquals(0, number(settlement, R.id.crj), 0.001);
        assertEquals(close, number(settlement, R.id.zbpcyk), 0.01);

        // the account's funds view: the trade settings' account detail page asks the bridge for them
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
        s.await("page 10002", () -> s.pageId() == 10002);
        // The account info entry opens the web page 2998 whose browser the bridge call is sent to.
        assertTrue(s.main.findViewById(R.id.rl_moni_trade_AcountInfo).performClick());
        s.await("page 2998", () -> s.pageId() == 2998);
        android.webkit.WebView web = MiddlewareProxy.getCurrentPage().getContentView().findViewById(R.id.browser);
        WebEngine.load(web);
        // The call is a JSON array of one message naming the handler, a callback id and its data.
        WebEngine.call(web, "android", "onActionEvent", "[{\"handlerName\":\"simulateAccountDetail\",\"callbackId\":\"d\",\"data\":{}}]");
        // Waits for "2298" to appear in the last evaluated script, which only happens once the
        // detail answer carries the margin field read below.
        s.await("the detail", () -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("2298"));
        String js = org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascript();
        // The answer is the text between the first "('" and the last "')", parsed as JSON; its
        // responseData holds the fields by numeric key.
        org.json.JSONObject detail = new org.json.JSONObject(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"))).getJSONObject("responseData");
        assertEquals(no, detail.getString("2295"));
        assertEquals(stand.accounts.balance(acc), Double.parseDouble(detail.getString("2262")), 0.001);
        assertEquals(stand.accounts.available(acc), Double.parseDouble(detail.getString("2263")), 0.001);
        assertEquals(stand.accounts.margin(acc), Double.parseDouble(detail.getString("2298")), 0.001);
    }

    /**
     * Strips thousands separators before parsing; empty text throws NumberFormatException.
     */
    private static double number(android.view.View view, int id) {
        return Double.parseDouble(((TextView) view.findViewById(id)).getText().toString().replace(",", ""));
    }

    /** Confirms the order dialog the order page shows. */
    private static void confirm(MainScreen s) throws Exception {
        // Shown dialogs include ones already closed, so only a showing one with an ok button
        // counts; the same filter then picks the first such dialog to confirm.
        s.await("the confirmation", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.ok_btn) != null));
        Dialog confirm = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.ok_btn) != null).findFirst().get();
        assertTrue(confirm.findViewById(R.id.ok_btn).performClick());
    }
}
