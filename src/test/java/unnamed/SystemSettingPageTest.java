/*
 * Starts the app in a Robolectric sandbox of its own for each test, then opens pages by frame id
 * through MiddlewareProxy.executorAction, as openSettings does for 2282. Every action is followed
 * by host.idle, which runs the paused main looper, or by await, which polls until a condition
 * holds. The checks read the current page's content view, the dialogs Robolectric has recorded,
 * toasts, started intents and WebViews. The helpers find the font dialog, the server chooser and
 * the settings switches, so each test runs open, act, idle, assert. The theme test keeps its
 * ActivityController so it can destroy the main activity and build a new one in the same process.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.theme.ThemeManager;
import com.common.library.view.HXSwitchCompat;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AndroidHost;
import start.MainScreen;
import start.WebEngine;

/**
 * The settings page (frame 2282) opened from the started app by its frame id, as the personal
 * centre's links open it: the keep-screen-on switch shows the stored setting, turning it off stores
 * it, and the page opened again after leaving it shows it off.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemSettingPageTest {

    @Config(instrumentedPackages = "sandbox.settings.keepScreenOnSwitchPersistsAcrossOpeningsOfTheSettingsPage") // a sandbox of its own, as a fresh process
    @Test
    public void keepScreenOnSwitchPersistsAcrossOpeningsOfTheSettingsPage() throws Exception {
        MainScreen s = MainScreen.start();
        SwitchCompat keep = openSettings(s);
        // In a fresh sandbox nothing is stored yet, so a checked switch means the setting starts
        // on.
        assertTrue(keep.isChecked());
        keep.performClick();
        // The click alone stores the new value: it is read back from SpSystemSeting while the page
        // is still open.
        assertFalse(SpSystemSeting.INSTANCE.isScreenKeepOn());

        // onKeyDown returns true when the back key is handled, and the page shown afterwards is
        // 2790, the first tab's page (see tabPages).
        assertTrue(s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        s.host.idle();
        assertEquals(2790, s.pageId());
        SwitchCompat again = openSettings(s);
        // A different switch instance shows the page was built again, so its unchecked state comes
        // from what was stored and not from the old view.
        assertNotSame(keep, again);
        assertFalse(again.isChecked());
    }

    @Config(instrumentedPackages = "sandbox.settings.runtimeInfoRowUploadsTheReport")
    @Test
    public void runtimeInfoRowUploadsTheReportToTheBackEnd() throws Exception {
        MainScreen s = MainScreen.start();
        try (stubserver.HttpStandIn http = new stubserver.HttpStandIn(0)) { // the shared one may be another sandbox's
            stubserver.RuntimeReports reports = stubserver.RuntimeReports.install(http);
            ResourceUrlManager.getInstance().putStringResource("send_runtime_info_url",
                    "http://127.0.0.1:" + http.port() + "/send_runtime_info_url");
            openSettings(s);
            assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView()
                    .findViewById(R.id.system_config_runtime_info).performClick());
            // The upload runs off the main thread, so the test waits for the first recorded report
            // before checking its fields, and then waits again for the success toast.
            s.await("the report", () -> !reports.received.isEmpty());
            assertEquals("Android", reports.received.get(0).get("ostype"));
            assertTrue(reports.received.get(0).get("runtimeenv").contains("AppletVersion="));
            s.await("the toast", () -> s.app.getString(R.string.feedback_toast_info_submit_success)
                    .equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Config(instrumentedPackages = "sandbox.settings.aChosenServerIsConnectedAndKept")
    @Test
    public void aChosenServerIsConnectedAndCheckedWhenTheDialogOpensAgain() throws Exception {
        MainScreen s = MainScreen.start();
        openSettings(s);
        View chooser = serverDialog(s);
        assertTrue(chooser.findViewById(R.id.ydserver).performClick());
        // Clicking the option only marks it. The dialog's confirm button applies the choice, after
        // which the selected server type is 1.
        assertTrue(MainScreen.click(chooser.getRootView(), "确定"));
        s.host.idle();
        assertEquals(1, MiddlewareProxy.getUserSelectedServerType());
        // Changing the server brings the connection back up again, so the test waits until the
        // communication service reports it is connected.
        s.await("the session again", () -> CommunicationService.getInstance().isConnected());

        ImageView mobile = serverDialog(s).findViewById(R.id.ydserver_iv);
        // Reopening the chooser builds its icons from the stored choice, and the chosen server's
        // icon is the checked drawable.
        assertEquals(R.drawable.self_delete_checked, shadowOf(mobile.getDrawable()).getCreatedFromResId());
    }

    @Config(instrumentedPackages = "sandbox.settings.checkForUpdatesSaysItIsUpToDate")
    @Test
    public void checkForUpdatesWithNothingNewerSaysSo() throws Exception {
        MainScreen s = MainScreen.start();
        openSettings(s);
        assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView()
                .findViewById(R.id.system_config_check_new_version).performClick());
        // AppUpdateCheckTest.shown returns null until a dialog with that message and that button
        // is showing.
        s.await("the up-to-date message", () -> AppUpdateCheckTest.shown("当前已是最新版本", s.app.getString(R.string.label_ok_key)) != null);
    }

    /** The consent dialog's privacy policy link opens the policy page on its address. */
    @Config(instrumentedPackages = "sandbox.settings.theConsentsPrivacyLinkOpensThePolicyPage")
    @Test
    public void theConsentsPrivacyLinkOpensThePolicyPage() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // This test does not use MainScreen: the stub server is started only if it is not already
        // running, and the logo activity is launched directly so that its consent dialog appears
        // once the looper idles.
        stubserver.Main.startIfAbsent();
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(com.evtanix.plat.android.AndroidLogoActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup().get();
        new start.AndroidHost(app).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        String privacy = app.getString(R.string.privacy_policy_spacial);
        // The test clicks the ClickableSpan that covers the first character of the privacy label.
        // If no TextView holds that label, nothing is clicked, no intent is recorded, and building
        // the page fails.
        for (android.widget.TextView t : MainScreen.all(consent.getWindow().getDecorView(), android.widget.TextView.class)) {
            if (t.getText() instanceof android.text.Spanned && t.getText().toString().contains(privacy)) {
                android.text.Spanned text = (android.text.Spanned) t.getText();
                int at = text.toString().indexOf(privacy);
                text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(t);
            }
        }
        // Robolectric records the intent the span starts but does not launch it, so the test
        // builds the privacy activity from that intent itself.
        android.content.Intent open = shadowOf(launcher).getNextStartedActivity();
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(
                com.evtanix.plat.android.privacy.CheckPrivacyActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.privacy_policy),
                ((android.widget.TextView) page.findViewById(R.id.top_textview_title)).getText().toString());
        // String.valueOf turns a missing URL into "null", so the check fails as an assertion
        // instead of with a NullPointerException.
        assertTrue(String.valueOf(shadowOf((WebView) page.findViewById(R.id.browserPrivacy)).getLastLoadedUrl()).startsWith("http"));
    }

    @Config(instrumentedPackages = "sandbox.settings.aboutUsOpensTheCustomerServicePage")
    @Test
    public void aboutUsOpensTheCustomerServiceAndAgreementPages() throws Exception {
        MainScreen s = MainScreen.start();
        // Opens About (2806) by frame id in the same way openSettings opens the settings page.
        MiddlewareProxy.executorAction(new StockAction(1, 2806));
        s.host.idle();
        assertEquals(2806, s.pageId());
        assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView()
                .findViewById(R.id.layout_custom_service).performClick());
        s.host.idle();
        // The customer service row leads to page 2807, whose content view is a CustomservicePage.
        assertEquals(2807, s.pageId());
        assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView()
                instanceof com.evtanix.android.component.CustomservicePage);
        assertTrue(s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        s.host.idle();
        assertEquals("back returns to About", 2806, s.pageId());

        // Each agreement entry opens its page in the browser (2804), served by the HTTP stand-in;
        // back returns to About.
        int[] entries = {R.id.rlPrivacyPolicy, R.id.rlUserPolicy, R.id.direct_promotion, R.id.layout_clause};
        String[] pages = {"revoke_privacy_protocol_url", "user_protocol_url", "user_direct_promotion_url", "about_statement_url"};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(entries[i]).performClick());
            s.await("the browser", () -> s.pageId() == 2804);
            WebView browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
            // WebEngine.load returns the HTML loaded into the browser view, which the assertion
            // below searches.
            String page = WebEngine.load(browser);
            assertTrue(page, page.contains("<title>" + pages[i] + "</title>") && !page.contains("no route"));
            assertTrue(s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            s.await("back from the browser returns to About", () -> s.pageId() == 2806);
        }
    }

    @Config(instrumentedPackages = "sandbox.settings.aPageOffersTheFontSizeWhichIsKept")
    @Test
    public void aPageOffersTheFontSizeWhichIsKept() throws Exception {
        MainScreen s = MainScreen.start();
        // Opens an article in the browser page (2804) from a local address, not from the settings
        // page.
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page/Article", null, 2804);
        s.await("the browser", () -> s.pageId() == 2804);
        WebView browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        WebEngine.load(browser);
        // Sends the page's bridge message switching the font control on (switch "1"), after which
        // the title bar's right container gains one child, the font button.
        WebEngine.call(browser, "android", "onActionEvent",
                "[{\"handlerName\":\"webViewFontController\",\"callbackId\":\"f1\",\"data\":{\"switch\":\"1\"}}]");
        ViewGroup right = s.main.findViewById(R.id.title_bar_right_container);
        s.await("the font button", () -> right.getChildCount() == 1);

        assertTrue(right.getChildAt(0).performClick());
        Dialog font = fontDialog();
        assertTrue(font.findViewById(R.id.font_setting_layout_big).performClick());
        assertTrue(font.findViewById(R.id.ok_btn).performClick());
        // OK applies the choice and closes the dialog. Reopening it from the same button shows the
        // big size as the selected one.
        assertFalse(font.isShowing());
        assertTrue(right.getChildAt(0).performClick());
        ImageView big = fontDialog().findViewById(R.id.font_big_imgview);
        assertEquals(R.drawable.font_setting_select, shadowOf(big.getDrawable()).getCreatedFromResId());
    }

    /**
     * Night chosen in the hidden menu the settings page's title opens (黑白版切换): the settings page
     * shows in night with its switch's night track, so do the five tabs' pages and the pages the
     * settings open, and the settings page of the main screen started again in night.
     */
    @Config(instrumentedPackages = "sandbox.settings.thePagesShowInTheNightTheme") // the theme is kept for the process
    @Test
    public void thePagesShowInTheNightThemeChosenInTheHiddenMenuAndAfterANewStart() throws Exception {
        MainScreen s = new MainScreen();
        // The test starts the main activity through the host rather than MainScreen.start and
        // keeps the controller, so the activity can be destroyed and built again later in the same
        // process.
        ActivityController<Hexin> main = s.host.startMain();
        s.main = main.get();
        openSettings(s);
        // A long click on the title opens the hidden function input. The list dialog appears only
        // after the text is entered, so the test waits for it.
        assertTrue(AndroidHost.longClickable(s.main.getWindow().getDecorView(), R.id.title_bar_middle).performLongClick());
        s.host.idle();
        ((EditText) s.main.findViewById(R.id.function_editview)).setText("HEXIN");
        s.await("the function items", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every item whose label matches. If none matches, the theme stays as it was and
        // the next assertion fails.
        for (int i = 0; i < items.getCount(); i++) {
            if ("黑白版切换".equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        s.host.idle();
        assertEquals(ThemeManager.NIGHT, ThemeManager.getCurrentTheme());

        assertNightSettings(s);
        assertTrue(s.main.findViewById(R.id.system_config_kline).performClick());
        s.host.idle();
        // The settings page's K-line entry opens page 1724 and its dingpan entry opens page 2285.
        // openSettings is called in between to return to the settings page.
        assertEquals(1724, s.pageId());
        openSettings(s);
        assertTrue(s.main.findViewById(R.id.system_config_dingpan).performClick());
        s.host.idle();
        assertEquals(2285, s.pageId());
        // The page ids of the five tabs in tab order. Each page must also be visible, not only
        // current.
        int[] tabPages = {2790, 2204, 12002, 1571, 2793};
        for (int tab = 0; tab < tabPages.length; tab++) {
            s.tab(tab);
            assertEquals(tabPages[tab], s.pageId());
            assertTrue(MiddlewareProxy.getUiManager().getCurrentPage().getContentView().isShown());
        }

        main.pause().stop().destroy();
        // A new Hexin activity is built with the old intent after the first one is destroyed, so
        // the night settings below come from the theme kept in the process.
        s.main = Robolectric.buildActivity(Hexin.class, s.main.getIntent()).setup().get();
        s.host.idle();
        assertNightSettings(s);
    }

    /**
     * Opens the settings page and checks that the screenshot switch is visible and built from the
     * night track drawable.
     */
    private static void assertNightSettings(MainScreen s) {
        openSettings(s);
        HXSwitchCompat shot = s.main.findViewById(R.id.screen_shot_btn);
        assertTrue(shot.isShown());
        assertEquals(R.drawable.theme_selector_switch_track_night, shadowOf(shot.getTrackDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the first recorded dialog that is still showing and holds the font options, so a
     * dialog closed with OK is skipped and the reopened one is found.
     */
    private static Dialog fontDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.font_setting_layout_big) != null) {
                return d;
            }
        }
        throw new AssertionError("no font dialog");
    }

    /**
     * Clicks the server row on the current page and returns the parent of the ydserver option, so
     * callers can reach both that option and its icon.
     */
    private static View serverDialog(MainScreen s) {
        View settings = MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
        assertTrue(settings.findViewById(R.id.system_config_server).performClick());
        s.host.idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.ydserver) != null) {
                return (View) d.findViewById(R.id.ydserver).getParent();
            }
        }
        throw new AssertionError("no server dialog");
    }

    /**
     * Navigates to page 2282, runs the looper and checks the page id, then returns the
     * keep-screen-on switch from the current page's content view.
     */
    private static SwitchCompat openSettings(MainScreen s) {
        MiddlewareProxy.executorAction(new StockAction(1, 2282));
        s.host.idle();
        assertEquals(2282, s.pageId());
        return MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.screen_keep_checkout_btn);
    }
}
