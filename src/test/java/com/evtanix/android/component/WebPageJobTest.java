package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import start.AndroidHost;
import start.WebEngine;
import stubserver.QuoteTradeServer;
import unnamed.ClientHtmlJump;
import stubserver.Market;

/**
 * Web pages from the program's start, served by the HTTP stand-in: the in-app browser (page 2804)
 * opens a page with its title, follows a link, goes back and closes; a page whose server does not
 * answer gives way to the error page; a page's call through the bridge runs its Java side and
 * answers the page; client.html links and the app's scheme open the native pages they name.
 * Like StartTest it runs in the native-graphics sandbox, so the static state the agreed start leaves
 * (the quiet logger, the connection) stays out of the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageJobTest {

    private static final String PAGES = "http://127.0.0.1:18080/web_page/";

    private AndroidHost host;
    private ActivityController<Hexin> main;
    private Browser shown;

    private QuoteTradeServer quotes;

    /** The program starts against a quote server of this test's own, which address.xml in the files dir names. */
    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        quotes = new QuoteTradeServer(0, 0);
        start.ProgramStart.address(quotes.port());
        host = new AndroidHost(app);
        main = host.startMain();
    }

    @After
    public void stop() throws Exception {
        quotes.close();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 200);
    }

    private void await(BooleanSupplier condition, int rounds) throws InterruptedException {
        boolean done = host.await(rounds, condition);
        assertTrue("timed out; the page was last sent " + (shown == null ? null : shadowOf(shown).getLastEvaluatedJavascript()), done);
    }

    private static int currentPage() {
        return MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
    }

    /** Opens url in the browser page as the program's links do, and returns the page's browser. */
    private Browser open(String url) {
        ClientHtmlJump.openUrl(url, null, 2804);
        for (int i = 0; i < 20; i++) {
            host.idle();
        }
        assertEquals(2804, currentPage());
        shown = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        return shown;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean titleBarShows(String text) {
        return shows(MiddlewareProxy.getUiManager().getTitleBar(), text);
    }

    private void pressBack() {
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.idle();
    }

    @Test
    public void aPageOpensWithItsTitleFollowsALinkGoesBackAndCloses() throws Exception {
        Browser browser = open(PAGES + "Notice");
        assertEquals(PAGES + "Notice", shadowOf(browser).getLastLoadedUrl());
        WebEngine.load(browser);
        host.idle();
        assertTrue(titleBarShows("Notice"));
        // Past 10 percent the bridge's script is injected into the page.
        assertTrue(shadowOf(browser).getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));

        // The reader stays on the page a while; a page that follows sooner counts as a redirect.
        Thread.sleep(1600);
        WebEngine.follow(browser, PAGES + "Notice_next");
        await(() -> titleBarShows("Notice_next"));

        pressBack();
        assertEquals(2804, currentPage());
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        pressBack();
        assertEquals(2790, currentPage());
    }

    @Test
    public void aPageWhoseServerDoesNotAnswerGivesWayToTheErrorPage() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Browser browser = open("http://127.0.0.1:" + closed + "/gone");
        assertNull(WebEngine.load(browser));
        host.idle();
        assertEquals("http://127.0.0.1:18080/webview_requesterror_url", shadowOf(browser).getLastLoadedUrl());
        WebEngine.load(browser);
        host.idle();
        assertTrue(titleBarShows("Network error"));
    }

    @Test
    public void aPageCallThroughTheBridgeIsAnsweredByItsHandler() throws Exception {
        Browser browser = open(PAGES + "Quotes");
        WebEngine.load(browser);
        host.idle();
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"httpGetFunc\",\"callbackId\":\"cb_1\","
                + "\"data\":{\"host\":\"" + PAGES + "Data\"}}]");
        await(() -> String.valueOf(shadowOf(browser).getLastEvaluatedJavascript()).contains("cb_1"));
        String answer = shadowOf(browser).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC("));
        assertTrue(answer, answer.contains("\"code\":\"200\""));
        // The page's text comes URL-encoded, as the handler sends it.
        assertTrue(answer, URLDecoder.decode(answer, "UTF-8").contains("<title>Data</title>"));

        String posted = ask(browser, "httpPostFunc", "cb_p", "{\"host\":\"" + PAGES + "Posted\",\"params\":{\"a\":\"1\"}}");
        assertTrue(posted, posted.contains("\"code\":\"200\"")
                && URLDecoder.decode(posted, "UTF-8").contains("<title>Posted</title>"));

        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"changeWebViewTitle\",\"callbackId\":\"cb_2\","
                + "\"data\":{\"title\":\"Renamed\"}}]");
        host.idle();
        assertTrue(titleBarShows("Renamed"));

        // A task of TaskFactory, through notifyWebHandleEvent: the page closes itself.
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"notifyWebHandleEvent\","
                + "\"callbackId\":\"cb_3\",\"data\":{\"method\":\"closeWebView\"}}]");
        host.idle();
        assertEquals(2790, currentPage());
    }

    /** A font call whose data is a bare size, not a JSON object, is ignored and the page stays. */
    @Test
    public void aFontCallWhoseDataIsNotAnObjectIsIgnored() throws Exception {
        Browser browser = open(PAGES + "Notice");
        WebEngine.load(browser);
        host.idle();
        WebEngine.call(browser, "android", "onActionEvent",
                "[{\"handlerName\":\"webViewFontController\",\"callbackId\":\"cb_f\",\"data\":18}]");
        host.idle();
        assertEquals(2804, currentPage());
    }

    private String ask(Browser browser, String handler, String callbackId, String data) throws Exception {
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"" + handler + "\",\"callbackId\":\""
                + callbackId + "\",\"data\":" + data + "}]");
        String waitFor = callbackId.isEmpty() ? handler : callbackId;
        await(() -> String.valueOf(shadowOf(browser).getLastEvaluatedJavascript()).contains(waitFor));
        return shadowOf(browser).getLastEvaluatedJavascript();
    }

    /** A page saves a file and reads it back; a save without content is refused with code -1. */
    @Test
    public void aPageSavesAFileReadsItBackAndAnEmptySaveIsRefused() throws Exception {
        Browser browser = open(PAGES + "Files");
        WebEngine.load(browser);
        host.idle();
        assertTrue(ask(browser, "saveFile", "cb_s", "{\"filename\":\"note.txt\",\"content\":\"kept\"}")
                .contains("\"code\":\"1\""));
        String read = ask(browser, "readFile", "cb_r", "{\"filename\":\"note.txt\"}");
        assertTrue(read, read.contains("\"code\":\"1\"") && read.contains("kept"));
        assertTrue(ask(browser, "saveFile", "cb_e", "{\"filename\":\"note.txt\",\"content\":\"\"}")
                .contains("\"code\":\"-1\""));
    }

    /**
     * A page asks quote data through the quote server (host=xcs of the gateway page), shows a toast
     * and switches to night and back to day.
     */
    @Test
    public void aPageGetsQuoteDataShowsAToastAndSwitchesDayAndNight() throws Exception {
        // The page asks once the quote session has logged in (which may take a reconnect).
        AtomicBoolean loggedIn = new AtomicBoolean();
        await(() -> CommunicationService.getInstance() != null, 500);
        MiddlewareProxy.addAuthProcessListener(success -> loggedIn.set(true));
        await(loggedIn::get, 800);
        Browser browser = open(PAGES + "Market");
        WebEngine.load(browser);
        host.idle();
        String quote = ask(browser, "socketCCDataDownload", "", "{\"requestText\":\"quote?stockcode=" + Market.code("cu") + "\"}");
        quote = URLDecoder.decode(quote, "UTF-8");
        assertTrue(quote, quote.contains("\"code\":\"1\"") && quote.contains("\"stockcode\":\"" + Market.code("cu") + "\""));

        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"webviewShowToast\",\"callbackId\":\"cb_t\","
                + "\"data\":{\"toastmessage\":\"Saved\"}}]");
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        ask(browser, "switchDayNight", "cb_n", "{\"type\":\"1\"}");
        assertEquals(1, ThemeManager.getCurrentTheme());
        assertEquals(1, unnamed.SharedPrefs.getInt("_sp_system_theme", "system_theme", 0));
        ask(browser, "switchDayNight", "cb_d", "{\"type\":\"0\"}");
        assertEquals(0, ThemeManager.getCurrentTheme());
    }

    /** Night chosen on a page is kept: the next start of the main screen comes up in the night theme. */
    @org.robolectric.annotation.Config(instrumentedPackages = "sandbox.web.theNightThemeIsKept") // a sandbox of its own, as a fresh process
    @Test
    public void theNightThemeChosenOnAPageIsKeptAndTheNextStartRunsInIt() throws Exception {
        Browser browser = open(PAGES + "Theme");
        WebEngine.load(browser);
        host.idle();
        ask(browser, "switchDayNight", "cb_n", "{\"type\":\"1\"}");
        main.pause().stop().destroy();
        host.idle();
        ActivityController<Hexin> next = org.robolectric.Robolectric.buildActivity(Hexin.class, main.getIntent()).setup();
        host.idle();
        assertEquals(1, ThemeManager.getCurrentTheme());
        assertTrue(!next.get().isFinishing() && next.get().findViewById(R.id.first_page_content) != null);
    }

    @Test
    public void aClientHtmlLinkOnAPageOpensTheNativePageItNames() throws Exception {
        Browser browser = open(PAGES + "Links");
        WebEngine.load(browser);
        host.idle();
        WebEngine.follow(browser, "http://127.0.0.1:18080/client.html?action=ymtz^webid=2793");
        await(() -> currentPage() == 2793);
    }

    @Test
    public void theAppSchemeOpensThePageItNames() throws Exception {
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gjqhthsfutures://?webid=2793")));
        await(() -> currentPage() == 2793);
    }
}
