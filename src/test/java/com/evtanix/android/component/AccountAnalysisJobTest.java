package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.AndroidHost;
import stubserver.HttpStandIn;
import stubserver.MoniFutures;
import stubserver.QuoteTradeServer;
import unnamed.ResourceUrlManager;
import com.evtanix.accountanalysis.dbbean.BillOriginalData;
import com.evtanix.accountanalysis.dbbean.ctp.CTPMatchRecord;

import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

import unnamed.AccountBindingInfo;
import unnamed.AccountReportExporter;
import unnamed.BillLogicManager;
import unnamed.TradeDayManager;
import unnamed.TradeOrderUtils;
import unnamed.TradeServiceFacade;
import unnamed.UserSession;
import unnamed.AppConfigStore;
import unnamed.DebugOptionsDialog;
import unnamed.LoginManager;
import unnamed.ParseDataUpdater;
import unnamed.QihuoCompanyManager;
import unnamed.ResponseData;
import unnamed.ResultCallback;
import unnamed.ServerConfigManager;
import unnamed.StockAction;
import unnamed.WeituoAccount;
import unnamed.YybPropertyStore;
import stubserver.Market;

/**
 * Account analysis (page 12040) from the program's start: the launcher, consent, the main screen,
 * a trade login on the trade SDK path to the test's own stand-in (address.xml in the files dir
 * names it), then the page opened by its frame id as the trade settings open it. The import runs
 * first: the state a started program leaves stays in the sandbox. The trade logins (and their 25 s
 * login timeouts) stay in static state too: a sandbox of its own, so the job tests that share the
 * native graphics sandbox do not find the program switching to the trade page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.accountanalysis")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAnalysisJobTest {

    private QuoteTradeServer server;
    private HttpStandIn http;
    private MoniFutures moni;
    private AndroidHost host;

    @After
    public void stop() throws Exception {
        BillLogicManager.stop();
        UserSession.getInstance().reset();
        DebugOptionsDialog.setLoginRpc(false);
        AppConfigStore.INSTANCE.setQhDebugYybDataConfig("");
        ServerConfigManager.getInstance().loadServerConfigs();
        ResourceUrlManager.getInstance().clearStringValues();
        if (http != null) {
            http.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * After a filled order, page 12040 fetches the settlement of each trade day from the analysis
     * start, parses it with the bill script and stores the bill through LitePal, uploads the
     * account report built from the stored bills and, once the stand-in reports the calculation
     * done, moves the analysis start past the last day.
     */
    @Test
    public void billsOfTheTradeDaysAreImportedStoredAndReported() throws Exception {
        startToMainScreen();
        WeituoAccount account = tradeLogin("80001234", "123456");
        String price = String.valueOf((long) Math.floor(server.market.get(Market.code("rb")).upLimit()));
        AtomicReference<ResponseData> sent = new AtomicReference<>();
        TradeServiceFacade.INSTANCE.insertCommonOrder(TradeOrderUtils.buildOrder(Market.code("rb"), 4041, price, 2, 0, "65"), sent::set);
        await(() -> sent.get() != null);
        String today = TradeDayManager.getInstance().getLatestDate();
        // the trade days the login fetched; the analysis start the trade settings' protocol step
        // stores (TradeSetting is not in the build)
        await(() -> !UserSession.getInstance().getToken().isEmpty());
        String key = UserSession.getInstance().getAccountKey();
        UserSession.getInstance().putValue(key, today);
        // the bill script unpacked as AppNetOperationManager.onAuthSuccess does (no start step
        // registers that listener yet)
        ParseDataUpdater.getInstance().checkUpdateAsync();
        await(() -> !AppConfigStore.INSTANCE.getCtpParseLua().isEmpty());

        MiddlewareProxy.executorAction(new StockAction(1, 12040));
        for (int i = 0; i < 1200 && today.equals(UserSession.getInstance().getValue(key)); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertEquals(12040, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        assertTrue("analysis start moved past " + today, UserSession.getInstance().getValue(key).compareTo(today) > 0);
        assertTrue("the report reached the stand-in", moni.reports.containsKey("80001234"));

        List<BillOriginalData> bills = LitePal.where("account = ? and date = ?", "80001234", today)
                .find(BillOriginalData.class);
        assertEquals(1, bills.size());
        List<CTPMatchRecord> matches = bills.get(0).getMatchRecordList();
        assertEquals(1, matches.size());
        assertEquals(Market.code("rb"), matches.get(0).getContractNo());
        JSONObject report = new JSONObject(AccountReportExporter.buildAccountReport(account, today, today));
        assertEquals(Market.code("rb"), report.getJSONArray("cjjl").getJSONObject(0).optString("1102"));
        assertEquals("2", report.getJSONArray("cjjl").getJSONObject(0).optString("1108"));
    }

    /** An account whose analysis has no start day shows the page's notice that it has no bills to analyse. */
    @Test
    public void noAnalysisStartShowsTheEmptyState() throws Exception {
        startToMainScreen();
        tradeLogin("80005678", "654321");
        MiddlewareProxy.executorAction(new StockAction(1, 12040));
        for (int i = 0; i < 40; i++) {
            host.idle();
        }
        assertEquals(12040, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(has(notice.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.account_analysis_on_data)));
    }

    private Hexin startToMainScreen() throws Exception {
        // the shared stand-ins the start's other back ends (home page, ads) answer from, as StartTest has them
        stubserver.Main.startIfAbsent();
        server = new QuoteTradeServer(0, 1000);
        http = new HttpStandIn(0);
        moni = MoniFutures.install(http, server.market);
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        host = new AndroidHost(app);
        // the program's URL setting points the account-analysis back ends at the test's own stand-in
        for (String name : new String[]{"query_recent_trade_day", "account_analysis_xcs_upload", "account_analysis_url"}) {
            String url = app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
            ResourceUrlManager.getInstance().putStringResource(name,
                    url.replace("127.0.0.1:18080", "127.0.0.1:" + http.port()));
        }
        return host.startToMainScreen();
    }

    /** Trade login on the trade SDK path to the stand-in, as the login page hands it to LoginManager. */
    private WeituoAccount tradeLogin(String accountNo, String password) throws Exception {
        QihuoCompanyManager.getInstance().doRefresh();
        WeituoYYBInfo broker = QihuoCompanyManager.getInstance().getCompanyList().get(0);
        DebugOptionsDialog.setLoginRpc(true);
        AppConfigStore.INSTANCE.setQhDebugYybDataConfig("[{\"wtqsid\":\""
                + YybPropertyStore.buildCacheKey(broker.getCompanyId(), broker.getBrokerId())
                + "\",\"rpcIp\":\"127.0.0.1:" + server.port() + "\",\"isCheck\":true}]");
        ServerConfigManager.getInstance().loadServerConfigs();
        WeituoAccount account = WeituoAccount.Factory.create(accountNo, broker);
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
        await(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        return account;
    }

    /** Runs what is due on the main looper (the clock held) until done, at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
