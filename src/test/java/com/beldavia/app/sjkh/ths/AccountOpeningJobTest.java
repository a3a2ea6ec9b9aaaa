package com.beldavia.app.sjkh.ths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import com.evtanix.android.view.TabWidget;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.belnerix.app.kaihu.LZQHKHActivity;
import com.beldavia.app.cfmmckh.common.HttpCallback;
import com.beldavia.app.cfmmckh.common.ManagerUtil;

import start.AndroidHost;
import unnamed.AppConfigStore;
import start.WebEngine;
import stubserver.HttpStandIn;

/**
 * Account opening from the start: the trade tab's no-account page opens the opening page (the
 * in-app browser on open_account_url), whose link (client.html, webid 2700) starts the opening
 * flow of the broker: its address query cannot be answered here, so the fifth flow opens with
 * its default address; without the camera, storage and microphone permissions it explains them
 * first and asks the system for them. Another app's opening link reaches the opening page through the scheme entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.accountopening")
public class AccountOpeningJobTest {

    @Test
    public void openAccountLinkStartsTheOpeningFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allowed camera, storage and microphone, which the flow asks first
        shadowOf(app).grantPermissions(OPENING_PERMISSIONS);
        AndroidHost host = new AndroidHost(app);
        followTheOpeningLink(host);
        assertOpeningFlowStarted(host, app);
    }

    /** Without camera, storage and microphone the flow first explains them; allowed, the system asks, then it starts. */
    @Test
    public void openAccountLinkAsksForThePermissionsFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        Hexin main = followTheOpeningLink(host);
        View allow = null;
        for (int i = 0; i < 100 && allow == null; i++) {
            host.idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            allow = shown == null ? null : shown.findViewById(R.id.allow);
        }
        assertNotNull("no permission notice", allow);
        assertTrue(allow.performClick());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(OPENING_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(OPENING_PERMISSIONS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[OPENING_PERMISSIONS.length]);
        assertOpeningFlowStarted(host, app);
    }

    /** A broker-config answer that is no JSON (a server's HTML page) fails, so the opening falls back to its default flow. */
    @Test
    public void brokerConfigAnswerThatIsNoJsonFails() throws Exception {
        try (HttpStandIn http = new HttpStandIn(0)) {
            http.route("brokerConfig", r -> "<html><body>maintenance</body></html>");
            BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
            ManagerUtil.getBeldaviaUrl("http://127.0.0.1:" + http.port(), "1", new HttpCallback() {
                @Override
                public void success(Map<String, Object> data) {
                    outcome.add("success");
                }

                @Override
                public void fail(String msg) {
                    outcome.add("fail");
                }
            });
            assertEquals("fail", outcome.poll(10, TimeUnit.SECONDS));
        }
    }

    private static final String[] OPENING_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /** From the start: the trade tab's no-account page, its opening page, and the page's client.html link. */
    private static Hexin followTheOpeningLink(AndroidHost host) throws Exception {
        Hexin main = host.startToMainScreen();
        assertTrue(((TabWidget) main.findViewById(R.id.tab_widget)).getChildAt(2).performClick());
        host.idle();
        assertTrue(main.findViewById(R.id.gotokh).performClick());
        for (int i = 0; i < 20; i++) {
            host.idle();
        }
        assertEquals(2804, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        WebView browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        assertTrue(WebEngine.load(browser).contains("webid=2700"));

        WebEngine.follow(browser, "http://127.0.0.1:18080/client.html?action=ymtz^webid=2700");
        return main;
    }

    private static void assertOpeningFlowStarted(AndroidHost host, Application app) throws Exception {
        Intent opened = null;
        for (int i = 0; i < 200 && opened == null; i++) {
            host.idle();
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && FiveKaHuMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        assertNotNull("the opening flow did not start", opened);
        assertEquals("https://app5.example", opened.getStringExtra("beldaviaUrl"));
    }

    /**
     * Another app's opening link (scheme crhsjkh) hands its mobile number and channel to the opening page, whose web
     * view runs the hook script (asset kh/hook.js) that reports the flow's pages and the numbers entered. The user
     * never opened the login screen: the numbers are recorded encrypted with the servers' keys the start fetched (the
     * quote server's once its time answer names the key's version, and the key service's).
     */
    @Test
    public void openingLinkFromAnotherAppReachesTheOpeningPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        host.startToMainScreen();
        assertTrue("the servers' keys", host.await(250, () -> !com.evtanix.util.HexinUtils.getRSAPublicKey().isEmpty()
                && !unnamed.RsaKeyManager2.getInstance().getPublicKey().isEmpty()));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("crhsjkh://open?mobileNo=13800000000&channel=web"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SchemeActivity.class.getName(), target.activityInfo.name);
        SchemeActivity entry = Robolectric.buildActivity(SchemeActivity.class,
                link.setClassName(app, target.activityInfo.name)).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(KhMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", next.getStringExtra("mobileNo"));
        assertEquals("web", next.getStringExtra("channel"));
        assertTrue(entry.isFinishing());

        // the opening page's web view runs the hook script, whose reports reach the opening record
        KhMainActivity opening = Robolectric.buildActivity(KhMainActivity.class, next).setup().get();
        WebView page = opening.getWebView();
        assertTrue(page instanceof KhWebView);
        String hook = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(hook, hook.startsWith("javascript:") && hook.contains("hXKhInterface")
                && hook.contains("addNewRecord") && hook.contains("addMobile") && hook.contains("addIdCard"));
        Object reports = shadowOf(page).getJavascriptInterface("hXKhInterface");
        reports.getClass().getMethod("addNewRecord", String.class, String.class)
                .invoke(reports, String.valueOf(System.currentTimeMillis()), "上传身份证照片");
        reports.getClass().getMethod("addMobile", String.class).invoke(reports, "13900000000");
        reports.getClass().getMethod("addIdCard", String.class).invoke(reports, "11010119900307123X");
        JSONObject record = new JSONObject(AppConfigStore.INSTANCE.getOpenAccountFile());
        assertEquals(record.toString(), "上传身份证照片", record.getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals("1", record.getString("rsaVersion"));
        assertEquals("stub-rsa-1", record.getString("idCardRsaVersion"));
        // cipher texts of the stand-ins' 1024-bit keys, Base64
        assertEquals(record.toString(), 128, android.util.Base64.decode(record.getString("mobile"), 0).length);
        assertEquals(record.toString(), 128, android.util.Base64.decode(record.getString("idCard"), 0).length);
    }

    /**
     * The LZQH opening flow: its link (scheme LZQHsjkh) hands the mobile number and channel to its opening page,
     * which loads the flow from its configured server and shows it over its logo once loaded.
     */
    @Test
    public void lzqhOpeningLinkLoadsItsOpeningPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        host.startToMainScreen();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LZQHsjkh://open?mobileNo=13800000000&channel=web"))
                .setClass(app, com.belnerix.app.kaihu.SchemeActivity.class);
        com.belnerix.app.kaihu.SchemeActivity entry = Robolectric.buildActivity(com.belnerix.app.kaihu.SchemeActivity.class, link)
                .create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(LZQHKHActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        LZQHKHActivity opening = Robolectric.buildActivity(LZQHKHActivity.class, next).setup().get();
        java.lang.reflect.Field field = LZQHKHActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(opening);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/indexnew?mobileno=13800000000&_chnl_=web"));
        assertTrue(shadowOf(page).getJavascriptInterface("jtoJHandle") != null);
        WebEngine.load(page);
        assertTrue("the loaded page is not shown", host.await(100,
                () -> AndroidHost.find(opening.getWindow().getDecorView(), WebView.class) == page));
    }
}
