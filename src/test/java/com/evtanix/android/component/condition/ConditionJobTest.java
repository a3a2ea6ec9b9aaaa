package com.evtanix.android.component.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.view.table.compat.ColumnDragableTable;
import stubserver.Accounts;
import stubserver.Market;
import com.evtanix.android.component.profitloss.AddPage;
import com.evtanix.android.component.profitloss.HistoryPage;
import com.evtanix.android.component.profitloss.ListPage;
import com.evtanix.android.component.profitloss.ProfitlossTriggerLayout;
import unnamed.TriggerValue;
import unnamed.ChiCangListModel;
import unnamed.PositionRequester;
import unnamed.MarketDataAction;
import unnamed.PendingAction;
import com.evtanix.android.component.CheckPreWarningListView;
import com.evtanix.android.component.PrewarningAddCondition;
import com.evtanix.android.component.PrewarningCondition;
import com.evtanix.android.component.login.Login;
import stubserver.Passport;
import unnamed.ActionArgs;
import unnamed.PreWarningModel;
import com.evtanix.android.component.login.LoginAndRegisterActivity;
import unnamed.ConditionInfo;
import unnamed.DebugOptionsDialog;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import unnamed.ConditionManager;
import org.robolectric.shadows.ShadowToast;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.AndroidHost;
import start.TradeLogin;
import stubserver.QuoteTradeServer;
import unnamed.QihuoCompanyManager;
import unnamed.StockAction;

/**
 * Conditional orders from the program's start against a stand-in of the test's own: launcher,
 * consent, main screen, trade login (80001234 / 123456), then the condition list (frame 2911) as
 * the trade settings' entry opens it, and its add button.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConditionJobTest {

    private QuoteTradeServer server;
    private AndroidHost host;

    @org.junit.Before
    public void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @org.junit.After
    public void settingsBack() {
        SpUserActionPersistence.INSTANCE.setConditionConfirm(true);
        DebugOptionsDialog.setConditionTimeLimit(false);
        ConditionManager.Companion.getInstance().setStockInfo(null);
    }

    @org.junit.After
    public void stopStandIn() throws Exception {
        server.close();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(750, done); // at least 15 s
        host.idle();
    }

    private Hexin startLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        await(() -> MiddlewareProxy.getCurrentPageId() == 2790);
        await(() -> CommunicationService.getInstance() != null && CommunicationService.getInstance().isConnected());
        assertTrue("quote session", CommunicationService.getInstance().isConnected());

        QihuoCompanyManager.getInstance().doRefresh();
        TradeLogin.login(host::idle, "80001234", "123456");
        assertEquals("80001234", MiddlewareProxy.getCommonLoginWeiTuoAccount());
        // the trade settings' switch: submit without the confirmation dialog
        SpUserActionPersistence.INSTANCE.setConditionConfirm(false);
        // the debug option that lifts the 17:00-19:00 settlement notice, so the run does not hang on the hour
        DebugOptionsDialog.setConditionTimeLimit(true);
        return main;
    }

    @Test
    public void priceConditionIsAddedListedPausedEditedDeletedAndFires() throws Exception {
        Hexin main = startLoggedIn();
        // the trade page's settings button hands its contract to the condition manager
        ConditionManager.Companion.getInstance().setStockInfo(new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65"));
        MiddlewareProxy.executorAction(new StockAction(1, 2911));
        await(() -> MiddlewareProxy.getCurrentPageId() == 2911);
        assertEquals(2911, MiddlewareProxy.getCurrentPageId());
        ConditionAddPage add = openAddPage();
        // the contract is marked as its product's main contract (qihuo_main_contract), not as inactive
        assertEquals(View.VISIBLE, add.findViewById(R.id.ivStockZhuCp).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ivStockActiveCp).getVisibility());
        add.findViewById(R.id.tvPriceCp).performClick();
        host.idle();
        // an empty trigger price is refused by the page's own check
        EditText trigger = add.findViewById(R.id.etTriggerJiage);
        trigger.setText("");
        add.findViewById(R.id.ok).performClick();
        host.idle();
        assertEquals(add.getContext().getString(R.string.trade_trigger_price_error), ShadowToast.getTextOfLatestToast());
        // a trigger (last price at or above it) that the latest price already meets is refused
        TextView latest = add.findViewById(R.id.tvLatestPriceCp);
        await(() -> latest.getText().toString().matches("[0-9.]+"));
        trigger.setText(String.valueOf((long) Double.parseDouble(latest.getText().toString()) / 2));
        add.findViewById(R.id.ok).performClick();
        host.idle();
        assertEquals("最新价已在触发区间内，请重新设置触发价格", ShadowToast.getTextOfLatestToast());

        double last = server.market.get(Market.code("rb")).last;
        String price = String.valueOf((long) last + 20);
        submit(add, price);

        // the add page's "manage" opens the list again, which queries the order back
        add.findViewById(R.id.tvManagerCp).performClick();
        ListView cards = awaitCards(1);
        ConditionInfo listed = (ConditionInfo) cards.getAdapter().getItem(0);
        assertEquals(Market.code("rb"), listed.getStockCode());
        assertEquals("f108(" + price + ")", listed.getTriggerText().replace(" ", ""));

        // pause, then resume, with the card's start button
        card(cards, R.id.start).performClick();
        await(() -> ((ConditionInfo) cards.getAdapter().getItem(0)).isPaused());
        assertTrue(((ConditionInfo) cards.getAdapter().getItem(0)).isPaused());
        card(cards, R.id.start).performClick();
        await(() -> !((ConditionInfo) cards.getAdapter().getItem(0)).isPaused());
        assertTrue(!((ConditionInfo) cards.getAdapter().getItem(0)).isPaused());

        // edit: the card's edit button opens 2918 with the order, a new trigger price is saved
        card(cards, R.id.edit).performClick();
        await(() -> MiddlewareProxy.getCurrentPageId() == 2918 && find(pageView(), ConditionAddPage.class) != null);
        ConditionAddPage edit = (ConditionAddPage) find(pageView(), ConditionAddPage.class);
        String edited = String.valueOf((long) last + 30);
        ((EditText) edit.findViewById(R.id.etTriggerJiage)).setText(edited);
        ((CheckBox) edit.findViewById(R.id.check_protocol)).setChecked(true);
        // with the confirmation switch on, the dialog names the last day of the order's term
        SpUserActionPersistence.INSTANCE.setConditionConfirm(true);
        Dialog shown = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.ok).performClick();
        await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        String term = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTermCc)).getText().toString();
        assertTrue(term, term.matches("有效期至\\d{4}年\\d{2}月\\d{2}日收盘（当日有效）"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        SpUserActionPersistence.INSTANCE.setConditionConfirm(false);
        await(() -> MiddlewareProxy.getCurrentPageId() == 2911);
        ListView again = awaitCards(1);
        await(() -> ((ConditionInfo) again.getAdapter().getItem(0)).getTriggerText().contains(edited));
        assertEquals("f108(" + edited + ")", ((ConditionInfo) again.getAdapter().getItem(0)).getTriggerText().replace(" ", ""));

        // delete: the card's delete asks for a confirmation, which cancels the order
        card(again, R.id.delete).performClick();
        card(again, R.id.delete_ok).performClick();
        awaitCards(0);

        // a second order, with the confirmation switch on: the dialog shows the order, its OK submits it;
        // the price crosses its trigger: it is placed and leaves the list for the history
        ConditionAddPage second = openAddPage();
        second.findViewById(R.id.tvPriceCp).performClick();
        SpUserActionPersistence.INSTANCE.setConditionConfirm(true);
        ShadowToast.reset();
        ((EditText) second.findViewById(R.id.etTriggerJiage)).setText(price);
        ((EditText) second.findViewById(R.id.etNumber)).setText("1");
        ((CheckBox) second.findViewById(R.id.check_protocol)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.ok).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("***1234", ((TextView) confirm.findViewById(R.id.tvAccountCc)).getText().toString());
        assertTrue(((TextView) confirm.findViewById(R.id.tvConditionCc)).getText().toString().contains(price));
        // the order's direction by its name
        assertTrue(((TextView) confirm.findViewById(R.id.tvTradeOperationCc)).getText().toString().contains(", 买入开仓, "));
        confirm.findViewById(R.id.positiveButton).performClick();
        String created = second.getContext().getString(R.string.trade_create_ok);
        await(() -> created.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(created, ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.tvManagerCp).performClick();
        awaitCards(1);
        Market.Contract rb = server.market.get(Market.code("rb"));
        server.market.trade(rb, (long) last + 40, 1);
        server.market.tick();
        MiddlewareProxy.executorAction(new StockAction(1, 2911));
        awaitCards(0);
        ((ConditionListPage) find(pageView(), ConditionListPage.class)).getTitleStruct().getRightView()
                .findViewById(R.id.right_tv).performClick();
        await(() -> MiddlewareProxy.getCurrentPageId() == 2912 && historyCount() == 2);
        assertEquals(2, historyCount());
    }

    /**
     * A time conditional order on the add page's time tab: with no time chosen the page's own check
     * refuses it (the HTTP stand-in names the term's last day); a time one minute on, picked on the
     * time wheels, is created; when the stand-in's clock reaches it the order is placed and moves
     * to the history.
     */
    /**
     * The trade settings' condition entry (10002) as a user taps it: the condition service
     * (condition_getinfo) holds no signature for the account, so its agreement page (1727) opens;
     * agreeing there signs (condition_sign), the binding dialog binds the account to the user
     * (condition_agree) and the condition list (2911) opens.
     */
    @Test
    public void conditionEntryOfTradeSettingsSignsBindsAndOpensTheList() throws Exception {
        Hexin main = startLoggedIn();
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
        await(() -> MiddlewareProxy.getCurrentPageId() == 10002);
        main.findViewById(R.id.rl_condition).performClick();
        await(() -> MiddlewareProxy.getCurrentPageId() == 1727);
        com.evtanix.android.component.Browser browser = pageView().findViewById(R.id.browser);
        start.WebEngine.load(browser);
        start.WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"conditionBindThs\","
                + "\"callbackId\":\"s\",\"data\":{\"answer\":\"1\",\"intervaltime\":\"1\"}}]");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        Dialog bind = ShadowDialog.getLatestDialog();
        String user = MiddlewareProxy.getUserInfo().getUserName();
        assertEquals(main.getString(R.string.trade_condition_unbind_tip, user),
                ((TextView) bind.findViewById(R.id.content)).getText().toString());
        bind.findViewById(R.id.positiveButton).performClick();
        await(() -> MiddlewareProxy.getCurrentPageId() == 2911);
        assertEquals(2911, MiddlewareProxy.getCurrentPageId());
    }

    @Test
    public void timeConditionIsCheckedCreatedAndFiresAtItsTime() throws Exception {
        stubserver.Main.startIfAbsent();
        startLoggedIn();
        ConditionManager.Companion.getInstance().setStockInfo(new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65"));
        MiddlewareProxy.executorAction(new StockAction(1, 2911));
        await(() -> MiddlewareProxy.getCurrentPageId() == 2911);
        openAddPage().findViewById(R.id.tvTimeCp).performClick();
        BooleanSupplier timeTab = () -> find(pageView(), ConditionAddPage.class) != null
                && find(pageView(), ConditionAddPage.class).findViewById(R.id.tvTimeCp).isSelected();
        await(timeTab);
        assertTrue(timeTab.getAsBoolean());
        ConditionAddPage add = (ConditionAddPage) find(pageView(), ConditionAddPage.class);
        ConditionTimeLimitLayout term = add.findViewById(R.id.time_limit);
        await(() -> !term.getTerEndTradeTime(1).isEmpty());
        ((EditText) add.findViewById(R.id.etNumber)).setText("1");
        ((CheckBox) add.findViewById(R.id.check_protocol)).setChecked(true);
        add.findViewById(R.id.ok).performClick();
        host.idle();
        assertEquals(add.getContext().getString(R.string.trade_condition_create_msg_time), ShadowToast.getTextOfLatestToast());

        // the time row opens the wheels at the current time; the minute wheel is dragged one row on
        // (early in a minute, so that the next minute is still ahead when the order is checked, under load too)
        while (java.time.LocalTime.now().getSecond() > 20) {
            Thread.sleep(200);
        }
        add.findViewById(R.id.tvTriggerTimeCl).performClick();
        host.idle();
        Dialog wheels = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            wheels = d instanceof unnamed.ConditionTimeDialog && d.isShowing() ? d : wheels;
        }
        View minutes = wheels.findViewById(R.id.center);
        float x = minutes.getWidth() / 2f, y = minutes.getHeight() / 2f, row = minutes.getHeight() / 5f;
        minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_MOVE, x, y - row * 1.2f, 0));
        minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, x, y - row * 1.2f, 0));
        wheels.findViewById(R.id.ok).performClick();
        String time = ((TextView) add.findViewById(R.id.tvTriggerTimeCp)).getText().toString();
        ShadowToast.reset();
        add.findViewById(R.id.ok).performClick();
        String created = add.getContext().getString(R.string.trade_create_ok);
        await(() -> created.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(created, ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tvManagerCp).performClick();
        ListView cards = awaitCards(1);
        assertEquals("f181(" + time.replace(":", "") + ")", ((ConditionInfo) cards.getAdapter().getItem(0)).getTriggerText().replace(" ", ""));

        for (int i = 0; i < 600 && Accounts.time(server.market.now()).compareTo(time) < 0; i++) {
            server.market.tick();
        }
        MiddlewareProxy.executorAction(new StockAction(1, 2911));
        awaitCards(0);
        ((ConditionListPage) find(pageView(), ConditionListPage.class)).getTitleStruct().getRightView()
                .findViewById(R.id.right_tv).performClick();
        await(() -> MiddlewareProxy.getCurrentPageId() == 2912 && historyCount() == 1);
        assertEquals(1, historyCount());
    }

    /** The list page's add button opens the add page. */
    private ConditionAddPage openAddPage() throws InterruptedException {
        ConditionListPage list = (ConditionListPage) find(pageView(), ConditionListPage.class);
        assertTrue(list.findViewById(R.id.condition_add).performClick());
        await(() -> find(pageView(), ConditionAddPage.class) != null);
        return (ConditionAddPage) find(pageView(), ConditionAddPage.class);
    }

    /** Buy to open 1 lot when the last price reaches the trigger price. */
    private void submit(ConditionAddPage add, String triggerPrice) throws InterruptedException {
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.etTriggerJiage)).setText(triggerPrice);
        ((EditText) add.findViewById(R.id.etNumber)).setText("1");
        ((CheckBox) add.findViewById(R.id.check_protocol)).setChecked(true);
        add.findViewById(R.id.ok).performClick();
        String created = add.getContext().getString(R.string.trade_create_ok);
        await(() -> created.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(created, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stop-profit on a position: a long position of 2 lots (bought at the up limit, so it fills),
     * the position's stop-profit page (2915, as the sign-up check hands it on), a take-profit above
     * the last price, the profit/loss list (2916, in its container 2914); the price reaches it, the position is closed and
     * the order shows in the profit/loss history (2913).
     */
    @Test
    public void stopProfitOnAPositionIsSetListedAndFiresIntoTheHistory() throws Exception {
        startLoggedIn();
        Market.Contract rb = server.market.get(Market.code("rb"));
        server.accounts.place(server.accounts.get("80001234"), Market.code("rb"), Accounts.BUY, Accounts.OPEN, rb.upLimit(), 2);
        PositionRequester positions = new PositionRequester();
        positions.request();
        await(() -> !positions.getPositions().isEmpty());
        ChiCangListModel position = positions.getPositions().get(0);
        assertEquals(Market.code("rb"), position.getCode());

        ConditionManager.Companion.getInstance().sendProfitLossCondition(position);
        await(() -> MiddlewareProxy.getCurrentPageId() == 2915 && find(pageView(), AddPage.class) != null);
        AddPage add = (AddPage) find(pageView(), AddPage.class);
        assertNotNull(add);
        TextView latest = add.findViewById(R.id.tvLatestPricePl);
        await(() -> latest.getText().toString().matches("[0-9.]+"));
        add.findViewById(R.id.tvProfitLossP).performClick();
        // a take-profit of a long position below the last price is refused
        long last = (long) Double.parseDouble(latest.getText().toString());
        // a trigger price that is set reads back as set, not as the default
        ProfitlossTriggerLayout triggerLayout = add.findViewById(R.id.ProfitlossTriggerLayout);
        TriggerValue.ProfitLossValue set = new TriggerValue.ProfitLossValue();
        set.setText(String.valueOf(last + 20));
        triggerLayout.setTrigger(set);
        assertFalse(((TriggerValue.ProfitLossValue) triggerLayout.getTrigger(TransactionType.OffsetLong,
                IOperation.ProfitLoss.TAKE_PROFIT).toValue()).isDefault());
        ((EditText) add.findViewById(R.id.etTriggerJiage)).setText(String.valueOf(last - 20));
        add.findViewById(R.id.ok).performClick();
        host.idle();
        assertEquals(add.getContext().getString(R.string.trade_take_profit_price_big_latest_price), ShadowToast.getTextOfLatestToast());
        // and so is a stop-loss of it above the last price
        add.findViewById(R.id.tvProfitLossL).performClick();
        ((EditText) add.findViewById(R.id.etTriggerJiage)).setText(String.valueOf(last + 20));
        add.findViewById(R.id.ok).performClick();
        host.idle();
        assertEquals("止损价须低于最新价", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tvProfitLossP).performClick();

        ((EditText) add.findViewById(R.id.etTriggerJiage)).setText(String.valueOf(last + 20));
        add.findViewById(R.id.ok).performClick();
        String created = add.getContext().getString(R.string.trade_take_profit_create_ok);
        await(() -> created.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(created, ShadowToast.getTextOfLatestToast());

        // the stop-profit list as the condition service's start opens it: container 2914 on its list 2916
        ConditionManager.Companion.getInstance().sendStartCondition();
        ListView cards = awaitCards(2916, ListPage.class, 1);
        assertNotNull(find(MiddlewareProxy.getCurrentActivity().getWindow().getDecorView(),
                com.evtanix.android.component.SimplePageQueueNaviBar.class));
        assertEquals(Market.code("rb"), ((ConditionInfo) cards.getAdapter().getItem(0)).getStockCode());

        server.market.trade(rb, last + 40, 1);
        server.market.tick();
        MiddlewareProxy.executorAction(new StockAction(1, 2913));
        await(() -> MiddlewareProxy.getCurrentPageId() == 2913 && historyCount(HistoryPage.class) == 1);
        assertEquals(1, historyCount(HistoryPage.class));
        positions.request();
        await(() -> positions.getPositions().isEmpty());
        assertTrue(positions.getPositions().isEmpty());
    }

    /**
     * Price alerts: the alert page (2104) as the contract page's alert button opens it,
     * with the contract's condition rows; a visitor who finishes is sent to sign in, and once signed
     * in the alert (last price at or above a value) is added; the list (2105) shows it, marked
     * triggered with its time after the price reaches the value, and deletes it.
     */
    @Config(instrumentedPackages = "sandbox.alertpage") // a sandbox of its own: the alert page it leaves keeps taking quote replies
    @Test
    public void priceAlertIsAddedAfterSignInListedTriggeredAndDeleted() throws Exception {
        Hexin main = startLoggedIn();
        // the contract page (2351) and the alert button of its bottom bar's 更多 dialog
        unnamed.GotoUnknownFrameAction contract = new unnamed.GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        contract.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(contract);
        await(() -> MiddlewareProxy.getCurrentPageId() == 2351);
        assertTrue(pageView().findViewById(R.id.more).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ggbutton_prewarning).performClick());
        await(() -> find(pageView(), PrewarningAddCondition.class) != null);
        MarketDataAction action = new MarketDataAction(1, 2104, (byte) 1, 0);
        action.setParam(new PendingAction(21, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        PrewarningAddCondition page = (PrewarningAddCondition) find(pageView(), PrewarningAddCondition.class);
        assertNotNull(page);
        assertTrue(((ViewGroup) page.findViewById(R.id.conditions)).getChildCount() > 0);
        assertTrue(MiddlewareProxy.isUserInfoTemp());
        shadowOf(main).clearNextStartedActivities();
        page.getTitleStruct().getRightView().findViewById(R.id.titlebar_left_layout).performClick();
        host.idle();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertNotNull(signIn);
        assertEquals(LoginAndRegisterActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, signIn).setup().get();
        await(() -> find(login.getWindow().getDecorView(), Login.class) != null);
        View form = find(login.getWindow().getDecorView(), Login.class);
        form.findViewById(R.id.tv_change_mode).performClick();
        ((EditText) form.findViewById(R.id.user_name_input)).setText(Passport.TEST_USER);
        ((EditText) form.findViewById(R.id.password_input)).setText(Passport.TEST_PASSWORD);
        ((CheckBox) form.findViewById(R.id.check_protocol)).setChecked(true);
        form.findViewById(R.id.btn_login).performClick();
        await(() -> !MiddlewareProxy.isUserInfoTemp());
        assertTrue(!MiddlewareProxy.isUserInfoTemp());

        // back on the alert page (the quote page's button again), which now asks for the quote
        MiddlewareProxy.executorAction(action);
        await(() -> find(pageView(), PrewarningAddCondition.class) != null
                && find(pageView(), PrewarningCondition.class).findViewById(R.id.condition_content).isEnabled());
        page = (PrewarningAddCondition) find(pageView(), PrewarningAddCondition.class);
        long value = (long) server.market.get(Market.code("rb")).last + 30;
        View row = find(page, PrewarningCondition.class);
        assertTrue(row.findViewById(R.id.condition_content).isEnabled());
        ((EditText) row.findViewById(R.id.condition_content)).setText(String.valueOf(value));
        ((android.widget.CompoundButton) row.findViewById(R.id.condition_switch)).setChecked(true);
        ShadowToast.reset();
        page.getTitleStruct().getRightView().findViewById(R.id.titlebar_left_layout).performClick();
        String added = "预警设置成功";
        await(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(added, ShadowToast.getTextOfLatestToast());

        ListView alerts = awaitAlerts(1);
        PreWarningModel alert = (PreWarningModel) alerts.getAdapter().getItem(alerts.getHeaderViewsCount());
        assertEquals(Market.code("rb"), alert.stockCode);
        assertEquals(1, alert.state);
        server.market.trade(server.market.get(Market.code("rb")), value + 10, 1);
        server.market.tick();
        awaitAlerts(1);
        // the list's answer after the tick (the page may still show the list it had) marks it triggered
        BooleanSupplier fired = () -> {
            ListView l = (ListView) find(pageView(), ListView.class);
            return l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount()
                    && ((PreWarningModel) l.getAdapter().getItem(l.getHeaderViewsCount())).state == 0;
        };
        await(fired);
        alerts = (ListView) find(pageView(), ListView.class);
        alert = (PreWarningModel) alerts.getAdapter().getItem(alerts.getHeaderViewsCount());
        assertEquals(0, alert.state);
        assertTrue(!alert.dataTime.isEmpty());

        // the row's tap opens its edit area, whose delete removes the alert
        View item = alerts.getAdapter().getView(alerts.getHeaderViewsCount(), null, alerts);
        item.performClick();
        ShadowToast.reset();
        item.findViewById(R.id.delete_btn).performClick();
        String deleted = alerts.getContext().getString(R.string.price_warning_notice10);
        await(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        awaitAlerts(0);
    }

    /** The alert page comes to the front though no contract reached it, so it has no condition rows. */
    @Test
    public void alertPageWithoutAContractComesToTheFront() {
        PrewarningAddCondition page = (PrewarningAddCondition) android.view.LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.component_add_prewraning_condition, null);
        page.onForeground();
        page.onBackground();
    }

    /** The alert page's quote comes with a change percent without its sign, which the panel shows. */
    @Test
    public void alertPageTakesAChangePercentWithoutItsSign() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrewarningAddCondition page = (PrewarningAddCondition) android.view.LayoutInflater.from(activity)
                .inflate(R.layout.component_add_prewraning_condition, null);
        activity.setContentView(page);
        page.parseRuntimeParam(new PendingAction(21, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        com.evtanix.middleware.data.mobile.StuffTableStruct quote = new com.evtanix.middleware.data.mobile.StuffTableStruct(false);
        String[][] fields = {{"10", "3500"}, {"34318", "12"}, {"34315", "0.34"}, {"55", Market.name("rb")}};
        for (String[] field : fields) {
            quote.dataTable.put(Integer.valueOf(field[0]), new String[]{field[1]});
            quote.colorTable.put(Integer.valueOf(field[0]), new int[]{-1});
        }
        quote.extDataTable.put(4, Market.code("rb"));
        page.receive(quote);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0.34%", ((TextView) page.findViewById(R.id.stock_zdf_value)).getText().toString());
    }

    /** The alert list (2105), opened as the alert page's "my alerts" does, once it holds n alerts. */
    private ListView awaitAlerts(int n) throws InterruptedException {
        StockAction list = new StockAction(1, 2105);
        list.setParam(new ActionArgs(9, Boolean.TRUE));
        MiddlewareProxy.executorAction(list);
        BooleanSupplier shown = () -> find(pageView(), CheckPreWarningListView.class) != null
                && ((ListView) find(pageView(), ListView.class)).getAdapter().getCount()
                - ((ListView) find(pageView(), ListView.class)).getHeaderViewsCount()
                - ((ListView) find(pageView(), ListView.class)).getFooterViewsCount() == n;
        await(shown);
        assertTrue(shown.getAsBoolean());
        return (ListView) find(pageView(), ListView.class);
    }

    private int historyCount() {
        return historyCount(ConditionHistoryPage.class);
    }

    private int historyCount(Class<? extends ConditionHistoryPage> type) {
        ConditionHistoryPage history = (ConditionHistoryPage) find(pageView(), type);
        if (history == null) {
            return -1;
        }
        ColumnDragableTable table = history.findViewById(R.id.table);
        return table.getListview().getAdapter().getCount();
    }

    /** The list page's card list once it holds n orders. */
    private ListView awaitCards(int n) throws InterruptedException {
        return awaitCards(2911, ConditionListPage.class, n);
    }

    private ListView awaitCards(int frame, Class<? extends ConditionListPage> type, int n) throws InterruptedException {
        await(() -> MiddlewareProxy.getCurrentPageId() == frame && find(pageView(), type) != null
                && ((ListView) find(pageView(), type).findViewById(R.id.card_list)).getAdapter().getCount() == n);
        ListView cards = find(pageView(), type).findViewById(R.id.card_list);
        assertEquals(n, cards.getAdapter().getCount());
        return cards;
    }

    /** A button of the first card as the list shows it. */
    private static View card(ListView cards, int id) {
        return cards.getAdapter().getView(0, null, cards).findViewById(id);
    }

    /** The root view of the page the UI manager shows. */
    private static View pageView() {
        return MiddlewareProxy.getCurrentPage() == null ? null : MiddlewareProxy.getCurrentPage().getContentView();
    }

    private static View find(View view, Class<?> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
