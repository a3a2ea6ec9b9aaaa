package com.evtanix.android.component.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.common.library.SuperTextView;
import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.personalCenter.PersonalCenterPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.MainScreen;
import start.WebEngine;
import stubserver.Passport;
import stubserver.QuoteTradeServer;

/**
 * The account jobs from the program's start: the avatar on the home page's bar opens the personal
 * centre (2793, the "Me" tab's page) on the guest's page; its web page asks for the login through the
 * page's LoginCallback (as its script bridge does), which opens the login screen on its SMS-code mode,
 * whose buttons follow the checks of the number and the code; quick login there reports that it is
 * not available, and its one-key image opens the carrier one-key page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountPartJobsTest {

    @Config(instrumentedPackages = "sandbox.account.theAvatarOpensThePersonalCentreWhichOpensTheLogin") // a sandbox of its own, as a fresh process
    @Test
    public void theAvatarOpensThePersonalCentreWhichOpensTheLogin() throws Exception {
        MainScreen s = MainScreen.start();
        Login page = openLogin(s);
        EditText mobile = page.findViewById(R.id.user_name_input);
        SuperTextView getCode = page.findViewById(R.id.tv_get_checkcode);
        SuperTextView logIn = page.findViewById(R.id.btn_login);
        assertEquals("", mobile.getText().toString());

        // The code can be asked for only for a well-formed mobile number, and the login needs the
        // number and a six-digit code.
        mobile.setText("1380013");
        assertFalse(getCode.isShapeEnabled());
        mobile.setText("13800138000");
        assertTrue(getCode.isShapeEnabled());
        assertFalse(logIn.isShapeEnabled());
        EditText code = page.findViewById(R.id.password_input);
        code.setText("12345");
        assertFalse(logIn.isShapeEnabled());
        code.setText("123456");
        assertTrue(logIn.isShapeEnabled());

        // Quick login through an authorising app on the device reports that it cannot be had.
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(page.findViewById(R.id.login_image_10jqka).performClick());
        s.host.idle();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("认证失败"));

        // The one-key image opens the carrier one-key page; with no carrier login on the device it
        // offers the quick login alone, and its back button returns to the login page.
        LoginAndRegisterActivity activity = (LoginAndRegisterActivity) page.getContext();
        assertTrue(page.findViewById(R.id.login_image_one_key).performClick());
        s.await("the one-key page", () -> !MainScreen.all(activity.getWindow().getDecorView(), ThsQuickLogin.class).isEmpty());
        ThsQuickLogin oneKey = MainScreen.all(activity.getWindow().getDecorView(), ThsQuickLogin.class).get(0);
        s.await("the quick login alone", () -> oneKey.findViewById(R.id.login_one_key).getVisibility() == android.view.View.GONE);
        // The carrier SDK reports the number fetch on a thread of its own; the page's views change on the main thread.
        Throwable[] thrown = new Throwable[1];
        Thread sdk = new Thread(() -> { try { oneKey.getNumberSuccess(); } catch (Throwable t) { thrown[0] = t; } });
        sdk.start();
        sdk.join();
        assertNull(thrown[0]);
        s.host.idle();
        assertTrue(oneKey.findViewById(R.id.back).performClick());
        s.await("the login page again", () -> !MainScreen.all(activity.getWindow().getDecorView(), Login.class).isEmpty());
    }

    /** The Me tab (4) opens the personal centre on the guest's page, as the avatar does, above the tab bar. */
    @Config(instrumentedPackages = "sandbox.account.theMeTabOpensThePersonalCentre")
    @Test
    public void theMeTabOpensThePersonalCentreAboveTheTabBar() throws Exception {
        MainScreen s = MainScreen.start();
        s.tab(4);
        assertEquals(2793, s.pageId());
        Browser browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        s.await("the guest's page", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl())
                .contains(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin)));
        assertTrue(WebEngine.load(browser).contains("<title>zone_url_index_nologin</title>"));
        assertTrue("the tab bar shows", MiddlewareProxy.getUiManager().getTabBar().getLayoutParams().height > 0);
    }

    /**
     * Register by SMS: in the login screen's SMS-code mode a new mobile number gets a code from the
     * passport stand-in; a wrong code is refused, the issued one registers the number as a user and
     * signs it in.
     */
    @Config(instrumentedPackages = "sandbox.account.aNewMobileRegistersAndSignsInWithAnSmsCode")
    @Test
    public void aNewMobileRegistersAndSignsInWithAnSmsCode() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer(0, 0); // its own, to read the codes it issues
        start.ProgramStart.address(server.port());
        Passport passport = server.passport;
        MainScreen s = MainScreen.start();
        Login page = openLogin(s);
        String mobile = "13900139000";
        assertNull(passport.user(mobile));
        ((EditText) page.findViewById(R.id.user_name_input)).setText(mobile);
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(page.findViewById(R.id.tv_get_checkcode).performClick());
        s.await("the code is sent", () -> passport.smsCode(mobile) != null);
        String code = passport.smsCode(mobile);
        EditText codeInput = page.findViewById(R.id.password_input);
        codeInput.setText(code.equals("000000") ? "000001" : "000000");
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        s.await("the wrong code's notice", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> MainScreen.texts(d.getWindow().getDecorView()).contains("验证码错误")));
        assertTrue(MiddlewareProxy.getUserInfo().isVisitor());

        codeInput.setText(code);
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        s.await("registered and signed in", () -> ("m" + mobile).equals(MiddlewareProxy.getUserInfo().getUserName()));
        assertEquals(mobile, passport.user(mobile).mobile);
        server.close();
    }

    /**
     * Binding a mobile: a user with none bound signs in; the personal centre's bind link (client.html,
     * webid 2799) opens the binding page, where the code the passport stand-in sends to the number
     * entered binds the number to the user, whose account then shows it.
     */
    @Config(instrumentedPackages = "sandbox.account.aUserWithoutAMobileBindsOneAfterSigningIn")
    @Test
    public void aUserWithoutAMobileBindsOneAfterSigningIn() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer(0, 0); // its own, to read the codes it issues
        start.ProgramStart.address(server.port());
        Passport passport = server.passport;
        MainScreen s = MainScreen.start();
        Login page = openLogin(s);
        assertTrue(page.findViewById(R.id.tv_change_mode).performClick());
        ((EditText) page.findViewById(R.id.user_name_input)).setText(Passport.TEST_USER_NO_MOBILE);
        ((EditText) page.findViewById(R.id.password_input)).setText(Passport.TEST_PASSWORD);
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        s.await("signed in", () -> Passport.TEST_USER_NO_MOBILE.equals(MiddlewareProxy.getUserInfo().getUserName()));
        s.await("the login screen closes", () -> ((android.app.Activity) page.getContext()).isFinishing());
        assertTrue(s.main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        s.host.idle();
        Browser browser = MainScreen.all(s.main.findViewById(R.id.page_content), PersonalCenterPage.class).get(0).findViewById(R.id.browser);
        s.await("the user's page", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).endsWith(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index)));
        assertTrue(WebEngine.load(browser).contains("webid=2799"));
        WebEngine.follow(browser, "http://127.0.0.1:18080/client.html?action=ymtz^webid=2799");
        s.await("the binding page", () -> s.pageId() == 2799);
        GetAndVerifyCheckCodeComponent bind = (GetAndVerifyCheckCodeComponent) MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
        String mobile = "13700137000";
        ((EditText) bind.findViewById(R.id.edt_mobile_input)).setText(mobile);
        assertTrue(bind.findViewById(R.id.tv_get_checkcode).performClick());
        s.await("the code is sent", () -> passport.smsCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.edt_checkcode_input)).setText(passport.smsCode(mobile));
        assertTrue(bind.findViewById(R.id.tv_next).performClick());
        s.await("bound", () -> mobile.equals(passport.user(Passport.TEST_USER_NO_MOBILE).mobile));
        s.await("the account's mobile", () -> mobile.equals(MiddlewareProxy.getUserInfo().getMobileNumber()));
        s.await("back from the binding page", () -> s.pageId() != 2799);
        server.close();
    }

    /** Home page avatar -> personal centre (2793) -> its login call -> the login screen's page. */
    private static Login openLogin(MainScreen s) throws Exception {
        assertTrue(s.main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        s.host.idle();
        assertEquals(2793, s.pageId());
        PersonalCenterPage centre = MainScreen.all(s.main.findViewById(R.id.page_content), PersonalCenterPage.class).get(0);
        Browser browser = centre.findViewById(R.id.browser);
        s.await("the guest's page", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl())
                .contains(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin)));

        centre.gotoLogin(s.main, null, false);
        LoginAndRegisterActivity login = s.next(s.main);
        s.await("the login page", () -> login.findViewById(R.id.btn_login) != null);
        Login page = MainScreen.all(login.getWindow().getDecorView(), Login.class).get(0);
        return page;
    }

    /**
     * Sign-in: on the login screen, the account-and-password mode with the passport stand-in's test
     * user signs the app user in (a wrong password is refused); the screen closes and the session
     * holds that user, not a visitor.
     * Log-out: the personal centre's page asks for it through the bridge; once confirmed the session
     * goes on as a visitor and the centre shows the guest's page.
     */
    @Config(instrumentedPackages = "sandbox.account.aUserSignsInWithAccountAndPasswordAndLogsOut")
    @Test
    public void aUserSignsInWithAccountAndPasswordAndLogsOut() throws Exception {
        MainScreen s = MainScreen.start();
        Login page = openLogin(s);
        assertTrue(page.findViewById(R.id.tv_change_mode).performClick());
        ((EditText) page.findViewById(R.id.user_name_input)).setText(Passport.TEST_USER);
        EditText password = page.findViewById(R.id.password_input);
        password.setText("wrong");
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        // A wrong password is refused with the service's notice, and the password is shown.
        s.await("the refusal", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> MainScreen.texts(d.getWindow().getDecorView()).contains("账号或密码错误")));
        assertTrue(password.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        password.setText(Passport.TEST_PASSWORD);
        assertTrue(page.findViewById(R.id.btn_login).performClick());
        s.await("signed in", () -> Passport.TEST_USER.equals(MiddlewareProxy.getUserInfo().getUserName()));
        assertFalse(MiddlewareProxy.getUserInfo().isVisitor());
        s.await("the account's mobile", () -> Passport.TEST_MOBILE.equals(MiddlewareProxy.getUserInfo().getMobileNumber()));
        s.await("the login screen closes", () -> ((android.app.Activity) page.getContext()).isFinishing());

        assertTrue(s.main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        s.host.idle();
        Browser browser = MainScreen.all(s.main.findViewById(R.id.page_content), PersonalCenterPage.class).get(0).findViewById(R.id.browser);
        assertTrue(shadowOf(browser).getLastLoadedUrl().endsWith(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index)));
        WebEngine.load(browser);
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"notifyQuitAccount\",\"callbackId\":\"q\","
                + "\"data\":{\"type\":\"thsAccount\",\"msg\":\"退出登录？\"}}]");
        s.await("the log-out question", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && MainScreen.texts(d.getWindow().getDecorView()).contains("退出登录？")));
        ShadowDialog.getShownDialogs().stream().filter(d -> MainScreen.texts(d.getWindow().getDecorView())
                .contains("退出登录？")).findFirst().get().findViewById(R.id.ok_btn).performClick();
        s.await("a visitor again", () -> MiddlewareProxy.getUserInfo().getUserName().startsWith("mt_"));
        s.await("the guest's page", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl())
                .contains(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin)));
    }
}
