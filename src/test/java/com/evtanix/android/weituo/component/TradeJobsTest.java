package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import start.MainScreen;
import start.TradeLogin;
import stubserver.QuoteTradeServer;
import unnamed.ActionArgs;
import unnamed.FundsInfo;
import unnamed.QihuoCompanyManager;
import unnamed.ServerCallback;
import unnamed.TradeApi;
import unnamed.PriorityStockAction;
import unnamed.StockAction;
import unnamed.UserInfoManager2;
import unnamed.WeituoAccountManager;
import stubserver.Market;

/**
 * The trade part's jobs from the program's start: the app started as the launcher does, against
 * this test's own stand-in (address.xml in the files dir), the account logged in as the login page
 * hands it to LoginManager, then the trade tab, which opens the order page 12006.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeJobsTest {

    private static QuoteTradeServer server;
    private MainScreen screen;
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
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // a user signed in on an earlier run (the record the sign-in stores): the trade pages send a visitor to 12002
        new UserInfoManager2("uname=user8&userid=10008&sid=s8", app);
        screen = MainScreen.start();
        host = screen.host;
        main = screen.main;
        // the broker list the start loads
        await(() -> !QihuoCompanyManager.getInstance().getCompanyList().isEmpty());
        assertEquals("ok", TradeLogin.login(host::idle, "80001234", "123456"));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        screen.await(null, done);
    }

    /** What the login page does once the login went through, with the contract the user was viewing. */
    private Transaction openOrderPage(String name, String code, String market) throws InterruptedException {
        screen.tab(2);
        StockAction action = new StockAction(1, 12006);
        ActionArgs args = new ActionArgs(1, null);
        args.setPayload(new EQBasicStockInfo(name, code, market));
        action.setData(args);
        MiddlewareProxy.executorAction(action);
        await(() -> MiddlewareProxy.getCurrentPageId() == 12006);
        host.idle();
        return (Transaction) MiddlewareProxy.getCurrentPage().getContainer();
    }

    /**
     * The newest dialog shown since {@code before} that has an OK button, so that a dialog without
     * one that the order page opens by itself meanwhile is not taken for the one the tap opened.
     */
    private Dialog awaitDialog(Dialog before) throws InterruptedException {
        await(() -> shownSince(before) != null);
        return shownSince(before);
    }

    private static Dialog shownSince(Dialog before) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && shown.get(i) != before; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.ok_btn) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Buy-open 2 lots at the up limit: the server's confirmation, OK, then the fill in the position list. */
    @Test
    public void buyOpenOrderIsConfirmedAndFillsIntoThePositionList() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        ((TextView) page.findViewById(R.id.stockprice)).setText(
                String.valueOf((long) Math.floor(server.market.get(Market.code("rb")).upLimit())));
        ((TextView) page.findViewById(R.id.stock_quantity)).setText("2");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(page.findViewById(R.id.rl_maiduo).performClick());

        Dialog confirm = awaitDialog(before);
        assertTrue(confirm.findViewById(R.id.ok_btn).performClick());
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已成交"));
        ChiCangColumnDragableTable positions = page.findViewById(R.id.chicang_table);
        await(() -> positions.getChiCangListModlesByMetalCode(Market.code("rb")) != null
                && !positions.getChiCangListModlesByMetalCode(Market.code("rb")).isEmpty());
        assertEquals(2, server.accounts.get("80001234").positions.values().iterator().next().lots);
    }

    /**
     * The order page's tabs after a fill (for a signed-in app user, the lists' own gate): today's
     * orders and trades list it, and the funds page (2279) shows the account's available money.
     */
    @Config(instrumentedPackages = "sandbox.trade.lists")
    @Test
    public void filledOrderShowsInTodaysOrdersTradesAndFunds() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        placeOrder(page, R.id.rl_maiduo, server.market.get(Market.code("rb")).upLimit(), "1");
        await(() -> !server.accounts.get("80001234").trades.isEmpty());

        assertTrue(page.findViewById(R.id.weituo_tab).performClick());
        WeiTuoColumnDragableTable orders = page.findViewById(R.id.weituo_table);
        await(() -> rows(orders) == 1);
        // name, status, direction, price, lots, filled, cancelled, time
        String[] order = orders.getModel().getCells()[0];
        assertEquals("全部成交", order[1]);
        assertEquals("1", order[4]);
        assertEquals("1", order[5]);
        assertEquals("0", order[6]);
        assertTrue(order[7].matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(page.findViewById(R.id.chengjiao_tab).performClick());
        ChengJiaoColumnDragableTable trades = page.findViewById(R.id.chengjiao_table);
        await(() -> rows(trades) == 1);

        MiddlewareProxy.executorAction(new StockAction(1, 2279));
        await(() -> MiddlewareProxy.getCurrentPageId() == 2279);
        TextView available = main.findViewById(R.id.keYongTextView);
        String expected = String.format(java.util.Locale.ROOT, "%.2f",
                server.accounts.available(server.accounts.get("80001234")));
        await(() -> available.getText().toString().replace(",", "").contains(expected));
        // the today's-profit row explains itself in a dialog, which its button closes
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(main.findViewById(R.id.jinriyingkuiDescLayout).performClick());
        Dialog explained = awaitDialog(before);
        assertEquals(main.getString(R.string.mycapital_jinriyingkui),
                ((TextView) explained.findViewById(R.id.tv_kaicangjunjia)).getText().toString());
        assertTrue(explained.findViewById(R.id.ok_btn).performClick());
        assertTrue(!explained.isShowing());
    }

    /**
     * A buy far below the market waits in the pending list; the selected row's price change
     * replaces it at the new price, and its cancel takes it out.
     */
    @Config(instrumentedPackages = "sandbox.trade.pending")
    @Test
    public void pendingOrderPriceIsChangedThenCancelledFromThePendingList() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        double low = Math.ceil(server.market.get(Market.code("rb")).downLimit());
        View popup = openPriceChange(page, low);
        java.util.List<stubserver.Accounts.Order> orders = server.accounts.get("80001234").orders;
        GuadanColumnDragableTable pending = page.findViewById(R.id.guadan_table);
        android.widget.ListView list = pending.getListView();
        String changed = String.valueOf((long) low + 1);
        ((TextView) popup.findViewById(R.id.gaijia_input_view)).setText(changed);
        assertTrue(popup.findViewById(R.id.ok_btn).performClick());
        // the list shows the new order, at its new price, before the cancel tap
        await(() -> orders.size() == 2 && rows(pending) == 1
                && java.util.Arrays.asList(pending.getModel().getCells()[0]).contains(changed));
        assertEquals(stubserver.Accounts.ST_CANCELLED, orders.get(0).status);
        assertEquals(low + 1, orders.get(1).price, 1e-9);

        assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        host.idle();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.chedanTextView).performClick());
        await(() -> orders.get(1).status == stubserver.Accounts.ST_CANCELLED && rows(pending) == 0);
    }

    /**
     * A buy at {@code low} waits in the pending list; its row selected, the row's price change
     * opens its popup, which is returned.
     */
    private View openPriceChange(Transaction page, double low) throws InterruptedException {
        placeOrder(page, R.id.rl_maiduo, low, "1");
        java.util.List<stubserver.Accounts.Order> orders = server.accounts.get("80001234").orders;
        await(() -> orders.size() == 1 && orders.get(0).status == stubserver.Accounts.ST_WAITING);

        assertTrue(page.findViewById(R.id.guadan_tab).performClick());
        GuadanColumnDragableTable pending = page.findViewById(R.id.guadan_table);
        await(() -> rows(pending) == 1);
        android.widget.ListView list = pending.getListView();
        assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        host.idle();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.gaijiaView).performClick());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return popup;
    }

    /** A price change below the day's down limit is refused with the server's reason; the order stays pending. */
    @Config(instrumentedPackages = "sandbox.trade.pendingrefused")
    @Test
    public void pendingOrderPriceChangeOutsideTheLimitsIsRefusedAndTheOrderKept() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        double low = Math.ceil(server.market.get(Market.code("rb")).downLimit());
        View popup = openPriceChange(page, low);
        java.util.List<stubserver.Accounts.Order> orders = server.accounts.get("80001234").orders;
        ((TextView) popup.findViewById(R.id.gaijia_input_view)).setText(String.valueOf((long) low - 10));
        assertTrue(popup.findViewById(R.id.ok_btn).performClick());
        await(() -> "委托价格超出涨跌停板".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, orders.size());
        assertEquals(stubserver.Accounts.ST_WAITING, orders.get(0).status);
    }

    /**
     * Today's fill in the history trades of page 12010 (the day the range ends on) and in the
     * settlement bills of page 12027 (a day) and 12029 (a month).
     */
    @Config(instrumentedPackages = "sandbox.trade.history")
    @Test
    public void historyTradesAndBillsShowTodaysFill() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        placeOrder(page, R.id.rl_maiduo, server.market.get(Market.code("rb")).upLimit(), "1");
        await(() -> !server.accounts.get("80001234").trades.isEmpty());
        java.util.Date today = new java.util.Date(unnamed.ServerTimeManager.INSTANCE.getServerTimeMillis());

        MiddlewareProxy.executorAction(new StockAction(1, 12010));
        await(() -> MiddlewareProxy.getCurrentPageId() == 12010);
        assertTrue(main.findViewById(R.id.queryBtn).performClick());
        HistoryChengJiaoColumnDragableTable history = main.findViewById(R.id.columnDragableTable);
        await(() -> rows(history) == 1);
        assertEquals(Market.code("rb"), history.getModel().getCells()[0][0]);

        // the history orders of page 12011 (the page's dates, today)
        MiddlewareProxy.executorAction(new StockAction(1, 12011));
        await(() -> MiddlewareProxy.getCurrentPageId() == 12011);
        assertTrue(main.findViewById(R.id.queryBtn).performClick());
        HistoryWeituoColumnDragableTable historyOrders = main.findViewById(R.id.columnDragableTable);
        await(() -> rows(historyOrders) == 1);
        assertEquals(Market.code("rb"), historyOrders.getModel().getCells()[0][0]);
        assertEquals("全部成交", historyOrders.getModel().getCells()[0][3]);

        for (int frame : new int[]{12027, 12029}) {
            MiddlewareProxy.executorAction(new StockAction(1, frame));
            await(() -> MiddlewareProxy.getCurrentPageId() == frame);
            ((TextView) main.findViewById(R.id.tv_queryTime_to)).setText(new java.text.SimpleDateFormat(
                    frame == 12027 ? "yyyy-MM-dd" : "yyyy-MM").format(today));
            assertTrue(main.findViewById(R.id.queryBtn).performClick());
            TextView bill = main.findViewById(R.id.bill_content);
            await(() -> bill.getText().toString().contains(Market.code("rb")));
        }
    }

    /**
     * Bank to futures (12021) with the page's checks (amount, fund password) and the bank's refusal
     * of a wrong bank password, futures to bank (12022), and both in the transfer history (12023).
     */
    @Config(instrumentedPackages = "sandbox.trade.transfer")
    @Test
    public void bankTransfersBothWaysShowInTheTransferHistory() throws Exception {
        stubserver.Accounts.Account account = server.accounts.get("80001234");
        double bank = account.bank;
        screen.tab(2);
        View page = openTransferPage(12021);
        assertTrue(page.findViewById(R.id.button_transfer).performClick());
        assertEquals(main.getString(R.string.wt_transfer_money), ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.bankto_zhuanzhang_et)).setText("1000");
        assertTrue(page.findViewById(R.id.button_transfer).performClick());
        assertEquals(main.getString(R.string.wt_zijin_password), ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.bankto_zijin_pwd_et)).setText("123456");
        ((TextView) page.findViewById(R.id.bankto_bank_pwd_et)).setText("999999");
        assertTrue(page.findViewById(R.id.button_transfer).performClick());
        await(() -> "银行密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) page.findViewById(R.id.bankto_bank_pwd_et)).setText("123456");
        assertTrue(page.findViewById(R.id.button_transfer).performClick());
        await(() -> account.bank == bank - 1000);
        // the page's bank balance query
        ((TextView) page.findViewById(R.id.bankto_zijin_pwd_et)).setText("123456");
        ((TextView) page.findViewById(R.id.bankto_bank_pwd_et)).setText("123456");
        assertTrue(page.findViewById(R.id.bankto_chaxun).performClick());
        TextView balance = page.findViewById(R.id.bankto_kezhuan_tv);
        String expected = String.format(java.util.Locale.ROOT, "%.2f元", bank - 1000);
        await(() -> expected.equals(balance.getText().toString()));

        page = openTransferPage(12022);
        // what can be taken out (22812): the account's available funds, again after the transfer
        TextView quota = page.findViewById(R.id.bankto_kezhuan_tv);
        BooleanSupplier quotaShown = () -> main.getString(R.string.bank2stock_jine_num, String.format(java.util.Locale.ROOT,
                "%.2f", Math.max(0, server.accounts.available(account)))).equals(quota.getText().toString());
        await(quotaShown);
        ((TextView) page.findViewById(R.id.bankto_zhuanzhang_et)).setText("400");
        ((TextView) page.findViewById(R.id.bankto_zijin_pwd_et)).setText("123456");
        ((TextView) page.findViewById(R.id.bankto_bank_pwd_et)).setText("123456");
        assertTrue(page.findViewById(R.id.button_transfer).performClick());
        await(() -> account.bank == bank - 600);
        await(quotaShown);

        MiddlewareProxy.executorAction(new StockAction(1, 12023));
        await(() -> MiddlewareProxy.getCurrentPageId() == 12023);
        WeiTuoTransferResult history = MainScreen.all(main.findViewById(R.id.page_content),
                WeiTuoTransferResult.class).get(0);
        await(() -> rows(history) == 2);
    }

    /** A transfer query that fails before any answer (the trade account is gone) is told to its callback. */
    @Config(instrumentedPackages = "sandbox.trade.noaccount")
    @Test
    public void transferQueryWithoutATradeAccountIsToldItFailed() throws Exception {
        WeituoAccountManager.getInstance().clearAll();
        String[] told = new String[1];
        TradeApi.queryAsset().subscribeWith(new ServerCallback<FundsInfo>() {
            @Override
            public void onSuccess(FundsInfo funds) {
                told[0] = "success";
            }

            @Override
            public void onServerError(int errorId, String errorMessage) {
                told[0] = errorId + " " + errorMessage;
            }
        });
        await(() -> told[0] != null);
        assertEquals("-1 No logged in account", told[0]);
    }

    /** A transfer page as the trade settings and funds pages open it (container 12020 on that page), its signed bank account picked. */
    private View openTransferPage(int frame) throws InterruptedException {
        MiddlewareProxy.executorAction(new PriorityStockAction(1, 12020, frame));
        await(() -> MiddlewareProxy.getCurrentPageId() == frame);
        View page = (View) MiddlewareProxy.getCurrentPage().getContainer();
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> page.findViewById(R.id.bankto_zhanghu_tv).performClick() && ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_ok).performClick());
        return page;
    }

    /** A long position's reverse from its row in the position list: confirmed, it closes and opens a short. */
    @Config(instrumentedPackages = "sandbox.trade.fanshou")
    @Test
    public void positionIsReversedFromThePositionList() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        placeOrder(page, R.id.rl_maiduo, server.market.get(Market.code("rb")).upLimit(), "2");
        ChiCangColumnDragableTable positions = page.findViewById(R.id.chicang_table);
        await(() -> positions.getChiCangListModlesByMetalCode(Market.code("rb")) != null && rows(positions) == 1);
        android.widget.ListView list = positions.getListView();
        assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        host.idle();
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.fanshouTextView).performClick());
        assertTrue(awaitDialog(before).findViewById(R.id.ok_btn).performClick());
        stubserver.Accounts.Account account = server.accounts.get("80001234");
        await(() -> account.position(Market.code("rb"), stubserver.Accounts.SELL) != null
                && account.position(Market.code("rb"), stubserver.Accounts.SELL).lots == 2);
        assertEquals(null, account.position(Market.code("rb"), stubserver.Accounts.BUY));
    }

    /** Long and short both held: 平仓 asks which side to close, and the side picked is closed. */
    @Config(instrumentedPackages = "sandbox.trade.bothsides")
    @Test
    public void closeWithBothSidesHeldAsksWhichSideToClose() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        Market.Contract rb = server.market.get(Market.code("rb"));
        stubserver.Accounts.Account account = server.accounts.get("80001234");
        placeOrder(page, R.id.rl_maiduo, rb.upLimit(), "1");
        await(() -> account.position(Market.code("rb"), stubserver.Accounts.BUY) != null);
        placeOrder(page, R.id.rl_maikong, Math.ceil(rb.downLimit()), "1");
        ChiCangColumnDragableTable positions = page.findViewById(R.id.chicang_table);
        await(() -> positions.getChiCangListModlesByMetalCode(Market.code("rb")) != null
                && positions.getChiCangListModlesByMetalCode(Market.code("rb")).size() == 2);
        ((TextView) page.findViewById(R.id.stockprice)).setText(String.valueOf((long) Math.ceil(rb.downLimit())));
        ((TextView) page.findViewById(R.id.stock_quantity)).setText("1");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(page.findViewById(R.id.rl_pingcang).performClick());
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog selector = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, selector.findViewById(R.id.dialog_btn_layout).getVisibility());
        assertTrue(selector.findViewById(R.id.pingcang_duo).performClick());
        // the close's confirmation (a late reply to the earlier orders may show a dialog too)
        await(() -> shownSince(selector) != null && shownSince(selector).findViewById(R.id.transation_type_value) != null);
        assertTrue(shownSince(selector).findViewById(R.id.ok_btn).performClick());
        await(() -> account.position(Market.code("rb"), stubserver.Accounts.BUY) == null);
        assertEquals(1, account.position(Market.code("rb"), stubserver.Accounts.SELL).lots);
    }

    /**
     * The condition entries: a position row's 止盈止损 button and the trade settings' 条件单 entry each
     * ask the condition service for the account's state under the waiting dialog.
     */
    @Config(instrumentedPackages = "sandbox.trade.conditionentries")
    @Test
    public void conditionEntriesAskForTheServiceStateUnderTheWaitingDialog() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        placeOrder(page, R.id.rl_maiduo, server.market.get(Market.code("rb")).upLimit(), "1");
        ChiCangColumnDragableTable positions = page.findViewById(R.id.chicang_table);
        await(() -> positions.getChiCangListModlesByMetalCode(Market.code("rb")) != null && rows(positions) == 1);
        android.widget.ListView list = positions.getListView();
        assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        host.idle();
        unnamed.DebugOptionsDialog.setConditionTimeLimit(true); // no settlement-hour notice before the entry
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.profitLossTextView).performClick());
            Dialog waiting = assertWaiting(before);
            await(() -> !waiting.isShowing());

            MiddlewareProxy.executorAction(new StockAction(1, 10002));
            await(() -> screen.pageId() == 10002);
            Dialog beforeSettings = ShadowDialog.getLatestDialog();
            View settings = (View) MiddlewareProxy.getCurrentPage().getContainer();
            assertTrue(settings.findViewById(R.id.rl_condition).performClick());
            assertWaiting(beforeSettings);
        } finally {
            unnamed.DebugOptionsDialog.setConditionTimeLimit(false);
        }
    }

    private Dialog assertWaiting(Dialog before) {
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting != before && waiting instanceof unnamed.ProgressDialog2);
        assertEquals(main.getString(R.string.please_wait),
                ((TextView) waiting.findViewById(R.id.message)).getText().toString());
        return waiting;
    }

    /**
     * Account analysis after the trade tab's own login: the order page takes the trade date
     * (22838); the trade settings' entry asks the analysis service (011), whose guide page's
     * agreement (012, a bridge call of the page) opens page 12040, which fetches the day's
     * settlement, stores and reports it, and moves the analysis start past the day.
     */
    @Config(instrumentedPackages = "sandbox.trade.analysis")
    @Test
    public void accountAnalysisFromTheTradeSettingsAfterTheTradeTabLogin() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        placeOrder(page, R.id.rl_maiduo, server.market.get(Market.code("rb")).upLimit(), "1");
        await(() -> !server.accounts.get("80001234").trades.isEmpty());
        String today = stubserver.Accounts.date(server.market.now());
        await(() -> today.equals(unnamed.TradeDayManager.getInstance().getLatestDate()));
        // the bill script unpacked as AccountAnalysisJobTest has it
        unnamed.ParseDataUpdater.getInstance().checkUpdateAsync();
        await(() -> !unnamed.AppConfigStore.INSTANCE.getCtpParseLua().isEmpty());

        MiddlewareProxy.executorAction(new StockAction(1, 10002));
        await(() -> screen.pageId() == 10002);
        View entry = ((View) MiddlewareProxy.getCurrentPage().getContainer()).findViewById(R.id.rl_account_analysis);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertTrue(entry.performClick());
        await(() -> screen.pageId() == 12033);
        android.webkit.WebView web = MiddlewareProxy.getCurrentPage().getContentView().findViewById(R.id.browser);
        start.WebEngine.load(web);
        start.WebEngine.call(web, "android", "onActionEvent",
                "[{\"handlerName\":\"QHTxcsHandleEvent\",\"callbackId\":\"s\",\"data\":{\"method\":\"sign\"}}]");
        await(() -> screen.pageId() == 12040);
        String key = unnamed.UserSession.getInstance().getAccountKey();
        await(() -> unnamed.UserSession.getInstance().getValue(key).compareTo(today) > 0);
        // the day's bill (22824) holds the trade: the report lists it
        org.json.JSONArray trades = new org.json.JSONObject(unnamed.AccountReportExporter.buildAccountReport(
                unnamed.WeituoAccountManager.getInstance().getLastLoginAccount(), today, today)).getJSONArray("cjjl");
        assertTrue(trades.toString(), trades.toString().contains("\"1102\":\"" + Market.code("rb") + "\""));

        // the analysis page's link to a chart enlarged (webid 2818) opens it in the landscape activity
        com.evtanix.android.component.Browser analysis = MainScreen.all(MiddlewareProxy.getCurrentPage().getContentView(),
                com.evtanix.android.component.Browser.class).get(0);
        shadowOf(main).clearNextStartedActivities();
        String chart = "http://127.0.0.1:18080/web_page/Chart";
        start.WebEngine.follow(analysis, "http://127.0.0.1:18080/client.html?action=ymtz^webid=2818^url=" + chart);
        host.idle();
        com.evtanix.android.component.LandscapeEnlargeActivity enlarged = screen.next(main);
        android.webkit.WebView shown = enlarged.findViewById(R.id.show_web);
        await(() -> chart.equals(shadowOf(shown).getLastLoadedUrl()));
        assertTrue(enlarged.findViewById(R.id.landscape_enlarge_ll).performClick());
        assertTrue(enlarged.isFinishing());
    }

    /** A tap on a level of the contract page's order book (2351) opens the flash order panel. */
    private void openFlashOrder() throws InterruptedException {
        unnamed.GotoUnknownFrameAction open = new unnamed.GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        open.setParam(new unnamed.PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getCurrentPageId() == 2351);
        com.evtanix.android.component.StockWDMM book = MainScreen.all(main.getWindow().getDecorView(),
                com.evtanix.android.component.StockWDMM.class).get(0);
        await(() -> {
            long at = android.os.SystemClock.uptimeMillis();
            book.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 5, 0, 0));
            book.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_UP, 5, 0, 0));
            return unnamed.FlashOrderManager.getInstance().isShowing();
        });
    }

    /**
     * The flash order's bill check: the panel asks the latest settled day (22838), and the trade
     * day before it, not yet confirmed by this account, opens the settlement confirmation (2501)
     * with that day's bill; the user's refusal logs the account out to the account list (12030).
     */
    @Config(instrumentedPackages = "sandbox.trade.billcheck")
    @Test
    public void flashOrderBillCheckShowsThePreviousTradeDaysBill() throws Exception {
        View page = openBillCheck();
        assertTrue(page.findViewById(R.id.check_bill_cancel).performClick());
        await(() -> screen.pageId() == 12030);
        assertEquals(null, unnamed.WeituoAccountManager.getInstance().getLastLoginAccount());
    }

    /** The flash order's bill check up to the settlement confirmation (2501) showing the day's bill. */
    private View openBillCheck() throws InterruptedException {
        openFlashOrder();
        await(() -> screen.pageId() == 2501);
        String day = unnamed.TradeDayManager.getInstance().getNextTradeDay(stubserver.Accounts.date(server.market.now()));
        View page = (View) MiddlewareProxy.getCurrentPage().getContainer();
        TextView bill = page.findViewById(R.id.date_bill_content);
        await(() -> bill.getText().toString().contains("日期 " + day));
        assertTrue(bill.getText().toString().startsWith("结算单 80001234"));
        return page;
    }

    /**
     * The user confirms the bill: the confirmation goes to the trade server (22837), which
     * records it, and the page closes with the day stored as this account's checked bill.
     */
    @Config(instrumentedPackages = "sandbox.trade.billconfirm")
    @Test
    public void flashOrderBillCheckConfirmsThePreviousTradeDaysBill() throws Exception {
        View page = openBillCheck();
        String day = unnamed.TradeDayManager.getInstance().getNextTradeDay(stubserver.Accounts.date(server.market.now()));
        assertTrue(page.findViewById(R.id.check_bill_ok).performClick());
        await(() -> screen.pageId() != 2501);
        assertTrue(server.accounts.get("80001234").settlementConfirmed);
        unnamed.WeituoAccount account = unnamed.WeituoAccountManager.getInstance().getLastLoginAccount();
        assertEquals(day, com.evtanix.android.futures.sp.SpFunctionConfig.INSTANCE.getDateBillChecked().getValueByKey(
                "billChecked_" + account.getClientId() + "_" + account.getAccountNo()));
    }

    /**
     * The trade day before a mid-month day, asked on the month's last day (after its last trade
     * day, the weekdays of the stand-in): the weekday before it, not the month's last trade day.
     */
    @Config(instrumentedPackages = "sandbox.trade.billday")
    @Test
    public void previousTradeDayAskedAfterTheMonthsLastTradeDayIsTheDayBeforeTheInput() throws Exception {
        String today = stubserver.Accounts.date(server.market.now());
        await(() -> unnamed.TradeDayManager.getInstance().getNextTradeDay(today) != null);
        java.time.YearMonth month = java.time.YearMonth.parse(today.substring(0, 6), java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
        java.time.LocalDate input = month.atDay(10).with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.WEDNESDAY));
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd");
        com.evtanix.android.futures.sp.SpHideFunction.INSTANCE.setBillCheckServerDate(month.atEndOfMonth().format(day));
        com.evtanix.android.futures.sp.SpHideFunction.INSTANCE.setRunBillDateTest(true);
        try {
            assertEquals(input.minusDays(1).format(day), unnamed.TradeDayManager.getInstance().getNextTradeDay(input.format(day)));
        } finally {
            com.evtanix.android.futures.sp.SpHideFunction.INSTANCE.setRunBillDateTest(false);
        }
    }

    /**
     * The flash order: a tap on a level of the contract page's order book (2351) opens the panel;
     * a buy at the up limit, confirmed, fills into the account's position.
     */
    @Config(instrumentedPackages = "sandbox.trade.flash")
    @Test
    public void flashOrderFromTheOrderBookBuysIntoAPosition() throws Exception {
        billConfirmedEarlier();
        openFlashOrder();
        assertTrue(main.findViewById(R.id.buyTextView).performClick());
        host.idle();
        assertTrue(main.findViewById(R.id.zhangting_layout).performClick());
        ((TextView) main.findViewById(R.id.order_number_text)).setText("1");
        host.idle();
        assertTrue(main.findViewById(R.id.bottom_order_layout).performClick());
        host.idle();
        assertTrue(main.findViewById(R.id.confirm_btn_layout).performClick());
        stubserver.Accounts.Account held = server.accounts.get("80001234");
        await(() -> held.position(Market.code("rb"), stubserver.Accounts.BUY) != null);
        assertEquals(1, held.position(Market.code("rb"), stubserver.Accounts.BUY).lots);
    }

    /** Lots typed as "00" in the flash order are zero lots: the panel says so and sends no order. */
    @Config(instrumentedPackages = "sandbox.trade.flashzero")
    @Test
    public void flashOrderOfLotsTypedAs00IsRefusedAsZero() throws Exception {
        billConfirmedEarlier();
        openFlashOrder();
        assertTrue(main.findViewById(R.id.buyTextView).performClick());
        host.idle();
        assertTrue(main.findViewById(R.id.zhangting_layout).performClick());
        ((TextView) main.findViewById(R.id.order_number_text)).setText("00");
        host.idle();
        ShadowToast.reset();
        assertTrue(main.findViewById(R.id.bottom_order_layout).performClick());
        host.idle();
        assertEquals(main.getString(R.string.trade_count_can_not_zero), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The previous trade day's bill confirmed on an earlier run (the record the confirmation
     * stores), so the flash order's bill check opens no page over the panel.
     */
    private void billConfirmedEarlier() throws InterruptedException {
        String today = stubserver.Accounts.date(server.market.now());
        await(() -> unnamed.TradeDayManager.getInstance().getNextTradeDay(today) != null);
        unnamed.WeituoAccount account = unnamed.WeituoAccountManager.getInstance().getLastLoginAccount();
        com.evtanix.android.futures.sp.SpFunctionConfig.INSTANCE.getDateBillChecked().putValueByKey("billChecked_"
                + account.getClientId() + "_" + account.getAccountNo(), unnamed.TradeDayManager.getInstance().getNextTradeDay(today));
    }

    /**
     * The contract page's bottom bar: 下单 opens the flash order panel for the contract, joined to
     * the page's order book through the page (GGBasePage): in its buy view, a tap on a level of
     * the book puts that level's price in the order.
     */
    @Config(instrumentedPackages = "sandbox.trade.xiadan")
    @Test
    public void orderButtonOfTheContractPageOpensTheFlashOrderJoinedToTheBook() throws Exception {
        billConfirmedEarlier();
        unnamed.GotoUnknownFrameAction open = new unnamed.GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        open.setParam(new unnamed.PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getCurrentPageId() == 2351);
        View page = MiddlewareProxy.getCurrentPage().getContentView();
        View order = page.findViewById(R.id.bottom_bar).findViewById(R.id.xiadan);
        await(() -> order.getVisibility() == View.VISIBLE);
        assertTrue(order.performClick());
        await(() -> unnamed.FlashOrderManager.getInstance().isShowing());
        assertEquals(Market.code("rb"), MainScreen.all(main.getWindow().getDecorView(),
                com.evtanix.android.weituo.flashorder.FlashOrderBaseContainer.class).get(0).getStockInfo().getCode());
        assertTrue(main.findViewById(R.id.buyTextView).performClick());
        host.idle();

        com.evtanix.android.component.StockWDMM book = page.findViewById(R.id.five_buy_sale_new);
        await(() -> unnamed.NumberUtils.isDecimal(book.getPrice(0)));
        String level = book.getPrice(0);
        long at = android.os.SystemClock.uptimeMillis();
        book.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 5, 0, 0));
        book.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_UP, 5, 0, 0));
        assertEquals(level, ((TextView) main.findViewById(R.id.stockprice)).getText().toString());
    }

    private static int rows(com.evtanix.android.view.table.ColumnDragableTable table) {
        return table.getModel() == null ? -1 : table.getModel().getRowCount();
    }

    private void placeOrder(Transaction page, int button, double price, String lots) throws InterruptedException {
        ((TextView) page.findViewById(R.id.stockprice)).setText(String.valueOf((long) price));
        ((TextView) page.findViewById(R.id.stock_quantity)).setText(lots);
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(page.findViewById(button).performClick());
        assertTrue(awaitDialog(before).findViewById(R.id.ok_btn).performClick());
    }

    /** A price on the contract's tick (au at 599.96 on its 0.02 tick) passes the page's check and is sent. */
    @Config(instrumentedPackages = "sandbox.trade.tick")
    @Test
    public void priceOnTheTickIsSent() throws Exception {
        Transaction page = openOrderPage(Market.name("au"), Market.code("au"), "65");
        java.lang.reflect.Field params = Transaction.class.getDeclaredField("mStockParams");
        params.setAccessible(true);
        // the contract's tick, from the page's quote request
        await(() -> {
            try {
                return ((unnamed.TransactionModel) params.get(page)).minPriceChange == 0.02;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((TextView) page.findViewById(R.id.stockprice)).setText("599.96");
        ((TextView) page.findViewById(R.id.stock_quantity)).setText("1");
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        assertTrue(page.findViewById(R.id.rl_maiduo).performClick());
        await(() -> shownSince(before) != null || ShadowToast.getTextOfLatestToast() != null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), shownSince(before) != null);
        assertTrue(shownSince(before).findViewById(R.id.ok_btn).performClick());
        java.util.List<stubserver.Accounts.Order> orders = server.accounts.get("80001234").orders;
        await(() -> !orders.isEmpty());
        assertEquals(599.96, orders.get(orders.size() - 1).price, 1e-9);
    }

    /**
     * A tap on the sell row of the order page's quote selects its price, and the row's highlight lies under its texts;
     * clear wipes the prices it shows, back to the placeholders.
     */
    @Test
    public void theQuotesSelectedRowIsHighlightedUnderItsTextsAndClearWipesIt() throws Exception {
        Transaction page = openOrderPage(Market.name("rb"), Market.code("rb"), "65");
        com.evtanix.android.component.StockTradeYDMM quote = page.findViewById(R.id.five_buy_sale);
        await(() -> unnamed.NumberUtils.isDecimal(quote.getCurrenrPrice(2)));
        // the size the page gives it on a phone: the test's page is not laid out
        quote.layout(0, 0, 480, 150);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(quote.getWidth(), quote.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        quote.draw(new android.graphics.Canvas(shot));
        long at = android.os.SystemClock.uptimeMillis();
        quote.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 5, quote.getHeight() / 2f, 0));
        quote.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_UP, 5, quote.getHeight() / 2f, 0));
        assertEquals(quote.getCurrenrPrice(2), quote.getSelectPrice());
        java.util.List<String> drawn = new java.util.ArrayList<>();
        quote.draw(new android.graphics.Canvas(shot) {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                drawn.add("highlight");
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("highlight") && drawn.lastIndexOf("highlight") < drawn.indexOf("卖"));

        quote.clear();
        assertEquals(null, quote.getCurrenrPrice(0));
    }

    /** The page's own checks: zero lots, and a close with no position, stop with their messages. */
    @Test
    public void zeroLotsAndCloseWithoutPositionShowTheirMessages() throws Exception {
        Transaction page = openOrderPage(Market.name("cu"), Market.code("cu"), "65");
        ((TextView) page.findViewById(R.id.stockprice)).setText(
                String.valueOf((long) Math.floor(server.market.get(Market.code("cu")).upLimit())));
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
