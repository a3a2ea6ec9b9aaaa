package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AndroidHost;
import start.MainScreen;
import stubserver.QuoteTradeServer;
import unnamed.StockAction;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * The trade part's jobs from the program's start, against this test's own stand-in (its address in
 * the files dir's address.xml): the launcher, its consent agreed to, the main screen, then the trade
 * tab and the pages it leads to, driven through their own views. The user is one who signed in to
 * the passport before (its sign-in is the user part's job): the session's user name and bound mobile
 * are those the passport's replies give.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeAccountJobsTest {

    private static QuoteTradeServer server;
    private MainScreen screen;
    private AndroidHost host;
    private Hexin main;

    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(server.port());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // the device's id, which a phone has and the token login sends
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        screen = MainScreen.start();
        host = screen.host;
        main = screen.main;
        await(() -> MiddlewareProxy.getUserInfo() != null && !MiddlewareProxy.getUserInfo().getTradeAccount().isEmpty());
        MiddlewareProxy.getUserInfo().loadContent("uname=trader");
        MiddlewareProxy.getUserInfo().setMobileOverride("13800000000");
    }

    /**
     * Switching: a second account added through the login page (the add-account entry's
     * frame 12001) makes the order page's account header open the account switcher; picking the
     * first account logs it in again, on the order page.
     */
    @Test
    public void switchAccountFromTheOrderPageHeader() throws Exception {
        logIn("80001234", "123456");
        MiddlewareProxy.executorAction(new StockAction(0, 12001));
        await(() -> screen.pageId() == 12001);
        ((EditText) main.findViewById(R.id.weituo_edit_account)).setText("80005678");
        ((EditText) main.findViewById(R.id.weituo_edit_trade_password)).setText("654321");
        ((CheckBox) main.findViewById(R.id.check_protocol)).setChecked(true);
        main.findViewById(R.id.weituo_btn_login).performClick();
        await(() -> screen.pageId() == 12006 && WeituoAccountManager.getInstance().getAccounts().size() == 2);
        assertEquals("80005678", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());

        Dialog before = ShadowDialog.getLatestDialog();
        View header = main.findViewById(R.id.page_title_bar).findViewById(R.id.account_info_layout);
        assertTrue(header.performClick());
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        int first = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (WeituoAccount.maskAccountNo("80001234").contentEquals(((TextView) row.findViewById(R.id.txt_account_value)).getText())) {
                first = i;
            }
        }
        assertTrue(first >= 0);
        list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
        await(() -> "80001234".equals(WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo()));
        assertEquals(12006, screen.pageId());
    }

    /**
     * The settings job's stores are singletons and the stand-in's accounts are shared by the tests
     * of this class: both back to how they were for the next test.
     */
    @After
    public void resetSettings() throws Exception {
        try {
            server.accounts.changePassword(server.accounts.get("80005678"), "abc123", "654321", false);
        } catch (stubserver.Accounts.Rejected unchanged) {
            // the password test did not run or did not change it
        }
        unnamed.SharedPrefs.putBoolean("sp_name_trade_setting", "sp_key_chicang_line_state", true);
        com.evtanix.android.futures.sp.SpInactiveContract.INSTANCE.setNonWarning(false);
        com.evtanix.android.futures.sp.SpUserActionPersistence.INSTANCE.setSyncToSelf(false);
        com.evtanix.android.futures.sp.SpUserActionPersistence.INSTANCE.setHasSyncToSelf(false);
        unnamed.FingerprintBindingManager.getInstance().removeAllBindings(MiddlewareProxy.getUserId());
    }

    /**
     * The trade tab shows the no-account page; its login button opens the login page with the
     * broker preselected; an empty password is stopped by the page, a wrong one shows the server's
     * refusal, the right one opens the order page, whose title shows the logged-in account.
     */
    @Test
    public void tradeLoginFromTheTradeTab() throws Exception {
        screen.tab(2);
        assertEquals(12002, screen.pageId());
        main.findViewById(R.id.gotologin).performClick();
        await(() -> screen.pageId() == 12001);
        assertEquals("演示期货", ((TextView) main.findViewById(R.id.qs_name)).getText().toString());

        EditText account = main.findViewById(R.id.weituo_edit_account);
        EditText password = main.findViewById(R.id.weituo_edit_trade_password);
        account.setText("80005678");
        main.findViewById(R.id.weituo_btn_login).performClick();
        host.idle();
        // the page's notice, whichever dialog the start's own work showed after it
        Dialog notice = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.prompt_content) != null) {
                notice = shown;
            }
        }
        assertEquals(main.getString(R.string.wt_notice_password_empty),
                ((TextView) notice.findViewById(R.id.prompt_content)).getText().toString());
        notice.findViewById(R.id.ok_btn).performClick();

        ((CheckBox) main.findViewById(R.id.check_protocol)).setChecked(true);
        password.setText("000000");
        main.findViewById(R.id.weituo_btn_login).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(12001, screen.pageId());

        account.setText("80001234");
        password.setText("123456");
        main.findViewById(R.id.weituo_btn_login).performClick();
        await(() -> screen.pageId() == 12006);
        WeituoAccount current = WeituoAccountManager.getInstance().getLastLoginAccount();
        assertEquals("80001234", current.getAccountNo());
        assertTrue(WeituoAccountManager.getInstance().getAccounts().contains(current));
        assertEquals(WeituoAccount.maskAccountNo("80001234"),
                ((TextView) main.findViewById(R.id.page_title_bar).findViewById(R.id.account_info_text)).getText().toString());
    }

    /**
     * The login page's risk link (the protocol text's link) opens the trade risk page 2010 with its
     * tip; back returns to the login page.
     */
    @Test
    public void riskLinkOfTheLoginPageOpensTheRiskPage() throws Exception {
        screen.tab(2);
        main.findViewById(R.id.gotologin).performClick();
        await(() -> screen.pageId() == 12001);
        TextView protocol = main.findViewById(R.id.check_protocol_tv);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) protocol.getText())
                .getSpans(0, protocol.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(protocol);
        await(() -> screen.pageId() == 2010);
        String app = main.getString(R.string.APP_NAME);
        TextView tip = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.text);
        assertEquals(main.getString(R.string.jiaoyifengxian_tip, app, app, app, app), tip.getText().toString());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> screen.pageId() == 12001);
        assertEquals("back returns to the login page", 12001, screen.pageId());
    }

    /**
     * On the trade password page (the settings page's entry, in container 12028) a wrong old
     * password is refused by the server, the right one changes it, and the account is logged out to
     * the account list to log in again.
     */
    @Test
    public void changeTradePassword() throws Exception {
        logIn("80005678", "654321");
        // the settings page's entry opens the password pages' container 12028 on the trade password
        MiddlewareProxy.executorAction(new StockAction(1, 10003));
        await(() -> screen.pageId() == 10003);
        main.findViewById(R.id.rl_changePwd).performClick();
        await(() -> screen.pageId() == 12025);

        Dialog before = ShadowDialog.getLatestDialog();
        changePassword("999999", "abc123");
        await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(hasText(refusal.getWindow().getDecorView(), "原密码错误"));
        refusal.dismiss();
        assertEquals("80005678", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());

        changePassword("654321", "abc123");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        await(() -> screen.pageId() == 12030);
        assertEquals(null, WeituoAccountManager.getInstance().getLastLoginAccount());
        assertNotNull(server.accounts.login("80005678", "abc123"));

        // logged in again from the account list: the row's password dialog, its login button enabled once filled
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(clickAccount("80005678"));
        await(() -> ShadowDialog.getLatestDialog() != list && ShadowDialog.getLatestDialog().isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.weituo_edit_trade_password)).setText("abc123");
        CheckBox protocol = login.findViewById(R.id.check_protocol);
        if (protocol.isShown()) {
            protocol.setChecked(true);
        }
        com.common.library.SuperTextView loginButton = login.findViewById(R.id.weituo_btn_login);
        assertTrue(loginButton.isShapeEnabled());
        loginButton.performClick();
        await(() -> screen.pageId() == 12006 && WeituoAccountManager.getInstance().getLastLoginAccount() != null);
        assertEquals("80005678", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());
    }

    /**
     * With a fingerprint enrolled on a locked device, the trade settings page's fingerprint
     * switch opens the binding page; agreeing and binding checks the finger (Robolectric's
     * fingerprint service reports a match), the account is bound with the server's token, and the
     * settings page, opened again, shows the switch on.
     */
    @Test
    public void bindFingerprintFromTradeSettings() throws Exception {
        logIn("80001234", "123456");
        checkFingerToBind();
        await(() -> main.getString(R.string.finger_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unnamed.FingerprintBindingManager.getInstance().isCurrentAccountBound());
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
        await(() -> screen.pageId() == 10002);
        assertTrue(((androidx.appcompat.widget.SwitchCompat) main.findViewById(R.id.finger_login_checkout_btn)).isChecked());

        // logged out from the settings page; the account list's row logs in again with the finger
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(main.findViewById(R.id.exitTextView).performClick());
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick());
        await(() -> screen.pageId() == 12030 && WeituoAccountManager.getInstance().getLastLoginAccount() == null);
        Dialog loggedOut = ShadowDialog.getLatestDialog();
        assertTrue(clickAccount("80001234"));
        await(() -> ShadowDialog.getLatestDialog() != loggedOut && ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(
                main.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        finger.authenticationSucceeds();
        await(() -> screen.pageId() == 12006 && WeituoAccountManager.getInstance().getLastLoginAccount() != null);
        assertEquals("80001234", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());
    }

    /** A tap on the account list's row of that account (page 12030). */
    private boolean clickAccount(String accountNo) {
        android.widget.ListView accounts = main.findViewById(R.id.accountlist);
        int row = -1;
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (hasText(accounts.getAdapter().getView(i, null, accounts), WeituoAccount.maskAccountNo(accountNo))) {
                row = i;
            }
        }
        return accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
    }

    /**
     * Fingerprint binding with a password changed since the login: the server refuses the binding (2009), the
     * password page 12035 asks for it, and the account is bound with the password given there.
     */
    @Test
    public void fingerprintBindingAsksForAChangedPassword() throws Exception {
        logIn("80005678", "654321");
        server.accounts.changePassword(server.accounts.get("80005678"), "654321", "abc123", false);
        checkFingerToBind();
        await(() -> screen.pageId() == 12035);
        ((EditText) main.findViewById(R.id.pwd_input_editview)).setText("abc123");
        main.findViewById(R.id.btn_bind).performClick();
        await(() -> screen.pageId() == 10002 && unnamed.FingerprintBindingManager.getInstance().isCurrentAccountBound());
    }

    /**
     * Enrolls a finger on a locked device, turns on the trade settings page's fingerprint switch,
     * agrees on the binding page and binds; the finger matches.
     */
    private void checkFingerToBind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
        await(() -> screen.pageId() == 10002);
        androidx.appcompat.widget.SwitchCompat fingerSwitch = main.findViewById(R.id.finger_login_checkout_btn);
        assertTrue(!fingerSwitch.isChecked());
        fingerSwitch.performClick();
        await(() -> screen.pageId() == 12034);
        ((CheckBox) main.findViewById(R.id.check_finger_bind_protocol_box)).setChecked(true);
        main.findViewById(R.id.finger_bind_btn).performClick();
        host.idle();
        finger.authenticationSucceeds();
    }

    /**
     * The trade settings page's switches (the position line on the charts, the warning on
     * inactive contracts, holdings added to the self-selected list) are stored where the chart,
     * the contract warning and the position sync read them. The settings this page holds are these;
     * the page has no order-confirmation, default-lots or auto-logout settings.
     */
    @Test
    public void tradeSettingsPersistWhereTheirReadersLook() throws Exception {
        logIn("80001234", "123456");
        MiddlewareProxy.executorAction(new StockAction(1, 10003));
        await(() -> screen.pageId() == 10003);
        androidx.appcompat.widget.SwitchCompat line = main.findViewById(R.id.condition_switch);
        androidx.appcompat.widget.SwitchCompat warn = main.findViewById(R.id.heyue_warn_switch);
        androidx.appcompat.widget.SwitchCompat sync = main.findViewById(R.id.scSyncHoldSharesToSelf);
        assertTrue(line.isChecked());
        assertTrue(warn.isChecked());

        line.performClick();
        warn.performClick();
        sync.setChecked(!sync.isChecked());
        host.idle();

        assertEquals(false, unnamed.SharedPrefs.getBoolean("sp_name_trade_setting", "sp_key_chicang_line_state", true));
        assertEquals(false, unnamed.FenshiLayoutHelper.isChicangLineOn(null));
        assertTrue(com.evtanix.android.futures.sp.SpInactiveContract.INSTANCE.getNonWarning());
        assertEquals(sync.isChecked(), com.evtanix.android.futures.sp.SpUserActionPersistence.INSTANCE.getSyncToSelf());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void changePassword(String oldPassword, String newPassword) {
        ((EditText) main.findViewById(R.id.et_oldPwd)).setText(oldPassword);
        ((EditText) main.findViewById(R.id.et_newPwd)).setText(newPassword);
        ((EditText) main.findViewById(R.id.et_newPwdConfirm)).setText(newPassword);
        main.findViewById(R.id.submitBtn).performClick();
    }

    /** Logs in through the trade tab's login page, as tradeLoginFromTheTradeTab does. */
    private void logIn(String accountNo, String password) throws InterruptedException {
        screen.tab(2);
        main.findViewById(R.id.gotologin).performClick();
        await(() -> screen.pageId() == 12001);
        ((EditText) main.findViewById(R.id.weituo_edit_account)).setText(accountNo);
        ((EditText) main.findViewById(R.id.weituo_edit_trade_password)).setText(password);
        ((CheckBox) main.findViewById(R.id.check_protocol)).setChecked(true);
        main.findViewById(R.id.weituo_btn_login).performClick();
        await(() -> screen.pageId() == 12006);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        screen.await(null, done);
    }
}
