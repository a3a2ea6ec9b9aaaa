package com.evtanix.android.modifyuserinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.personalCenter.PersonalCenterPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import start.MainScreen;
import start.WebEngine;
import stubserver.Passport;

/**
 * The personal centre's edits of part 16 from the program's start, for a signed-in user: the
 * centre's page asks for the user's info page (2794) through its bridge; there the nickname opens
 * its editor (2795), whose checks follow what is typed, and the new nickname is kept by the
 * passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "sandbox.userinfo", shadows = UserInfoJobsTest.CookieWebView.class)
public class UserInfoJobsTest {

    /** Keeps the off-screen web view that loads the login cookies, so the test can be its web engine. */
    @Implements(WebView.class)
    public static class CookieWebView extends ShadowWebView {
        static volatile WebView cookieView;
        @RealObject private WebView self;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (self instanceof com.evtanix.util.business.CookieUpdateWebView) {
                cookieView = self;
            }
        }
    }

    /** Signs the test user in; its login cookies (with the nickname) load as the web view would. */
    private static MainScreen signedIn() throws Exception {
        MainScreen s = MainScreen.start();
        s.signIn(Passport.TEST_USER, Passport.TEST_PASSWORD);
        s.await("the cookie page", () -> CookieWebView.cookieView != null);
        WebEngine.load(CookieWebView.cookieView);
        return s;
    }

    @Test
    public void aSignedInUserChangesTheNickname() throws Exception {
        MainScreen s = signedIn();
        assertTrue(s.main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        s.host.idle();
        Browser browser = MainScreen.all(s.main.findViewById(R.id.page_content), PersonalCenterPage.class).get(0)
                .findViewById(R.id.browser);
        WebEngine.load(browser);
        WebEngine.call(browser, "android", "onActionEvent",
                "[{\"handlerName\":\"avatarAction\",\"callbackId\":\"a\",\"data\":{\"webid\":\"2304\"}}]");
        s.await("the user's info page", () -> s.pageId() == 2794);
        UserInfoPage info = MainScreen.all(s.main.findViewById(R.id.page_content), UserInfoPage.class).get(0);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        s.await("the nickname", () -> Passport.TEST_USER.equals(nickname.getText().toString()));
        assertEquals(Passport.TEST_USER, ((TextView) info.findViewById(R.id.user_name)).getText().toString());

        assertTrue(info.findViewById(R.id.nickname_area).performClick());
        s.await("the nickname editor", () -> s.pageId() == 2795);
        EditNicknamePage editor = MainScreen.all(s.main.findViewById(R.id.page_content), EditNicknamePage.class).get(0);
        EditText edit = editor.findViewById(R.id.et_nickname);
        assertEquals(Passport.TEST_USER, String.valueOf(edit.getHint()));
        edit.setText("_x");
        assertFalse(editor.findViewById(R.id.finish_btn).isClickable());
        edit.setText("新昵称_1");
        assertEquals("5/10", ((TextView) editor.findViewById(R.id.num_tip)).getText().toString());
        assertTrue(editor.findViewById(R.id.finish_btn).performClick());
        s.await("the change is kept", () -> "新昵称_1".equals(MiddlewareProxy.getUserInfoManager().getCachedNickName()));
        s.await("the success notice", () -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(http("lgt_request_user_info_url?userid=200001").contains("新昵称_1")); // the service keeps it
    }

    /** The stand-in's user table is shared by the tests: the test user gets its nickname back. */
    @After
    public void restoreNickname() throws Exception {
        http("lgt_request_update_nickname_url?nickname=" + Passport.TEST_USER + "&userid=200001&key="
                + java.net.URLEncoder.encode("新昵称_1", "UTF-8"));
    }

    private static String http(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:18080/" + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
