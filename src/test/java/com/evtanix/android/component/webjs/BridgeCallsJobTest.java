package com.evtanix.android.component.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AndroidHost;
import start.TradeLogin;
import start.WebEngine;
import stubserver.QuoteTradeServer;
import unnamed.ClientHtmlJump;
import unnamed.DataPacket;
import unnamed.QihuoCompanyManager;
import unnamed.SessionStorage;
import unnamed.SimulateAccountDetail;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * A page in the in-app browser (page 2804, opened from the start) calls the bridge for the user's
 * info, the session id, the trade account, a share, the client's dialogs, the date and time
 * pickers and the simulated account's detail; each handler JavaScriptInterfaceFactory names runs and answers the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.bridgecalls") // a trade login stays in static state: a sandbox of its own
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeCallsJobTest {

    private AndroidHost host;
    private QuoteTradeServer quotes;
    private Browser browser;

    @Before
    public void startAndOpenAPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        quotes = new QuoteTradeServer(0, 0);
        quotes.sessionPage = 2201; // the session accepted as a login: the start loads the broker list
        start.ProgramStart.address(quotes.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE"); // the trade login sends the device id
        host = new AndroidHost(app);
        host.startMain();
        AtomicBoolean loggedIn = new AtomicBoolean();
        MiddlewareProxy.addAuthProcessListener(success -> loggedIn.set(true));
        await(loggedIn::get, 800);
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page/Bridge", null, 2804);
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2804, 40);
        browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        WebEngine.load(browser);
        host.idle();
    }

    @After
    public void stop() throws Exception {
        SessionStorage.saveSession(null, null); // the next test's session is another
        quotes.close();
    }

    private void await(BooleanSupplier condition, int rounds) throws InterruptedException {
        boolean done = host.await(rounds, condition);
        assertTrue("timed out; the page was last sent " + (browser == null ? null : shadowOf(browser)
                .getLastEvaluatedJavascript()), done);
    }

    /** The page's call of handler; returns the page's answer's responseData once it has come. */
    private Object ask(String handler, String callbackId, String data) throws Exception {
        send(handler, callbackId, data);
        return answer(callbackId);
    }

    private void send(String handler, String callbackId, String data) throws Exception {
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"" + handler + "\",\"callbackId\":\""
                + callbackId + "\",\"data\":" + data + "}]");
        host.idle();
    }

    private Object answer(String callbackId) throws Exception {
        await(() -> String.valueOf(shadowOf(browser).getLastEvaluatedJavascript()).contains(callbackId), 200);
        String js = shadowOf(browser).getLastEvaluatedJavascript();
        String message = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")).replace("\\'", "'");
        return new JSONObject(message.replace("\\\\", "\\")).get("responseData");
    }

    /** Taps the innermost clickable view under view that shows text (a title bar button holds its label). */
    private static boolean tapOn(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapOn(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return view.isClickable() && shows(view, text) && view.performClick();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The showing dialog whose window shows text (start-up dialogs may show after it). */
    private static Dialog dialogShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void thePageGetsTheUsersInfoAndSessionId() throws Exception {
        JSONObject info = (JSONObject) ask("getUserInfo", "cb_u", "{}");
        assertEquals("1", info.getString("code"));
        // the user id the quote server's handshake gave
        assertTrue(info.getString("userid"), info.getString("userid").matches("1\\d{5}"));

        JSONObject session = (JSONObject) ask("getSessionId", "cb_s", "{}");
        assertEquals(MiddlewareProxy.getUserInfo().getSid(), session.getString("sessionid"));
        assertTrue(session.getString("sessionid").startsWith("sid"));
    }

    /** The logged-in trade account reaches the page RSA-wrapped with the client's key, as account|branch. */
    @Test
    public void thePageGetsTheLoggedInTradeAccount() throws Exception {
        send("getTradeAccountInfo", "cb_none", "{}"); // no trade login yet: no answer
        assertTrue(!String.valueOf(shadowOf(browser).getLastEvaluatedJavascript()).contains("cb_none"));
        await(() -> !QihuoCompanyManager.getInstance().getCompanyList().isEmpty(), 400);
        assertEquals("ok", TradeLogin.login(host::idle, "80001234", "123456"));

        // A key of this test's own in the files dir, where the client looks before its asset.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rsa_hotfix_public_key.pem", 0)) {
            out.write(Base64.encode(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        }
        String sent = ((JSONObject) ask("getTradeAccountInfo", "cb_a", "{}")).getString("account");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String plain = new String(rsa.doFinal(Base64.decode(URLDecoder.decode(sent, "utf-8"), Base64.DEFAULT)), "utf-8");
        WeituoAccount current = WeituoAccountManager.getInstance().getLastLoginAccount();
        assertEquals("80001234|" + current.getBranchCode(), plain);
    }

    /** The page's share opens the share sheet; copying the link puts the page's URL on the clipboard. */
    @Test
    public void thePageSharesALinkThroughTheShareSheet() throws Exception {
        String url = "http://127.0.0.1:18080/web_page/Bridge";
        send("hexinShare", "cb_sh", "{\"title\":\"Bridge\",\"content\":\"Read this\",\"url\":\"" + url + "\"}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.copy_link_rl).performClick());
        host.idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!sheet.isShowing());

        // webViewPageShare puts a share button on the title bar; a share from its sheet is told to the page.
        send("webViewPageShare", "cb_ps", "{\"isCanShare\":1,\"title\":\"Bridge\",\"url\":\"" + url + "\"}");
        assertTrue(tapOn(MiddlewareProxy.getUiManager().getTitleBar(), RuntimeEnvironment.getApplication().getString(R.string.share)));
        host.idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.weixin_friend_rl).performClick());
        host.idle();
        String told = shadowOf(browser).getLastEvaluatedJavascript();
        assertTrue(told, told.contains("shareAction") && told.contains("wechat"));
    }

    /** The client's confirm dialog answers the button tapped; hxDialog of type toast shows a toast. */
    @Test
    public void thePageAsksThroughTheClientsDialogs() throws Exception {
        send("useClientDialog", "cb_d", "{\"title\":\"Leave\",\"content\":\"Leave the page?\",\"okBtn\":\"Yes\","
                + "\"cancelBtn\":\"No\"}");
        Dialog dialog = dialogShowing("Leave the page?");
        assertNotNull(dialog);
        assertTrue(dialog.findViewById(R.id.ok_btn).performClick());
        host.idle();
        assertEquals("1", answer("cb_d"));
        assertTrue(!dialog.isShowing());

        // The same question while it shows opens no second dialog; the cancel button answers 0.
        String again = "{\"title\":\"Stay\",\"content\":\"Stay here?\",\"okBtn\":\"Yes\",\"cancelBtn\":\"No\"}";
        send("useClientDialog", "cb_e", again);
        send("useClientDialog", "cb_f", again);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> shows(d.getWindow().getDecorView(), "Stay here?")).count());
        assertTrue(dialogShowing("Stay here?").findViewById(R.id.cancel_btn).performClick());
        assertEquals("0", answer("cb_e"));

        send("hxDialog", "cb_t", "{\"type\":\"toast\",\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** A number's description with a percent sign is shown in the call dialog after the prompt. */
    @Test
    public void aCallDescriptionWithAPercentSignShowsTheCallDialog() throws Exception {
        send("webCallPhone", "cb_p", "{\"phoneNumber\":\"95555\",\"numberMessage\":\"100% toll free\"}");
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.webcallphone_add_mes);
        assertNotNull(dialogShowing(prompt + "100% toll free"));
    }

    /** Two questions under one callback id: after a button closed the first, the back key on the second answers 0. */
    @Test
    public void theBackKeyOnALaterDialogAnswersCancel() throws Exception {
        send("useClientDialog", "cb_g", "{\"title\":\"Leave\",\"content\":\"Leave the page?\",\"okBtn\":\"Yes\","
                + "\"cancelBtn\":\"No\"}");
        assertTrue(dialogShowing("Leave the page?").findViewById(R.id.ok_btn).performClick());
        assertEquals("1", answer("cb_g"));
        String first = shadowOf(browser).getLastEvaluatedJavascript();

        send("useClientDialog", "cb_g", "{\"title\":\"Stay\",\"content\":\"Stay here?\",\"okBtn\":\"Yes\","
                + "\"cancelBtn\":\"No\",\"isCancelable\":true}");
        dialogShowing("Stay here?").onBackPressed();
        await(() -> !first.equals(shadowOf(browser).getLastEvaluatedJavascript()), 200);
        assertEquals("0", answer("cb_g"));
    }

    /** The pickers open on the page's date and time and answer the one set. */
    @Test
    public void thePagePicksADateAndATime() throws Exception {
        send("showDatePicker", "cb_dp", "{\"type\":\"datePicker\",\"msg\":\"2026-03-05\"}");
        Dialog dates = ShadowDialog.getLatestDialog();
        assertTrue(dates.isShowing());
        assertTrue(dates.findViewById(R.id.wheel_view_ok).performClick());
        assertEquals("2026-3-5", answer("cb_dp"));

        send("showDatePicker", "cb_tp", "{\"type\":\"timePicker\",\"msg\":\"09:30\"}");
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("9:30", answer("cb_tp"));
    }

    /** The simulated account's detail reaches the page also from a reply without a trade date (2300). */
    @Test
    public void thePageGetsTheAccountDetailOfAReplyWithoutATradeDate() throws Exception {
        SimulateAccountDetail detail = new SimulateAccountDetail();
        detail.onEventAction(browser, "cb_d", "{}");
        Hashtable<Integer, String> fields = new Hashtable<>();
        fields.put(2295, "80001234");
        fields.put(2300, "");
        DataPacket reply = new DataPacket();
        reply.setData(fields);
        detail.new SimulateAccountDetailClient().receive(reply);
        String js = String.valueOf(shadowOf(browser).getLastEvaluatedJavascript());
        assertTrue(js, js.contains("simulateAccountDetail") && js.contains("80001234"));
    }
}
