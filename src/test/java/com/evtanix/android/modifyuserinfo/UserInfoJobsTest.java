/*
 * Drives the personal centre from a signed-in main screen with Robolectric. The looper is paused,
 * so each step waits on a condition through MainScreen.await. Sign-in captures the web view that
 * loads the login cookies, through the shadow below, and loads it so the nickname is known. The
 * first test edits the nickname, then uploads an avatar clipped from an album photo, then edits
 * the nickname again. The second test writes a post and a comment in the forum of two contracts.
 * Results are read back from the local HTTP server on port 18080. After each test the nickname is
 * set back to the test user's name.
 */
package com.evtanix.android.modifyuserinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.android.lgt.LgtRelativeLayout;
import com.evtanix.android.lgt.PostView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.personalCenter.PersonalCenterPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import start.MainScreen;
import start.WebEngine;
import stubserver.Passport;
import unnamed.CommentEditPopup;
import unnamed.PendingAction;
import unnamed.StockAction;

/**
 * The personal centre's edits from the program's start, for a signed-in user: the
 * centre's page asks for the user's info page (2794) through its bridge; there a photo picked from
 * the album is clipped (2796) and uploaded, the nickname opens its editor (2795), whose checks
 * follow what is typed, and the passport stand-in keeps the new avatar and nickname.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "sandbox.userinfo", shadows = UserInfoJobsTest.CookieWebView.class)
public class UserInfoJobsTest {

    /** Keeps the off-screen web view that loads the login cookies, so the test can be its web engine. */
    @Implements(WebView.class)
    public static class CookieWebView extends ShadowWebView {
        /**
         * This field is static so that signedIn can reach the view after sign-in. It is volatile
         * because the await loop reads it while another thread may be the one writing it.
         */
        static volatile WebView cookieView;
        @RealObject private WebView self;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The super call keeps the shadow's own URL bookkeeping before the view is recorded.
            super.loadUrl(url);
            // Only the cookie-updating web view is recorded. Other web views, such as the personal
            // centre's browser, also load URLs through this method and are ignored here.
            if (self instanceof com.evtanix.util.business.CookieUpdateWebView) {
                cookieView = self;
            }
        }
    }

    /** Signs the test user in; its login cookies (with the nickname) load as the web view would. */
    private static MainScreen signedIn() throws Exception {
        MainScreen s = MainScreen.start();
        s.signIn(Passport.TEST_USER, Passport.TEST_PASSWORD);
        // Blocks until sign-in has made a CookieUpdateWebView load a URL.
        s.await("the cookie page", () -> CookieWebView.cookieView != null);
        WebEngine.load(CookieWebView.cookieView);
        return s;
    }

    @Test
    public void aSignedInUserChangesTheAvatarAndNickname() throws Exception {
        MainScreen s = signedIn();
        // The avatar in the title bar opens the personal centre page.
        assertTrue(s.main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        s.host.idle();
        // The first PersonalCenterPage under the page content is taken, and its browser is the
        // bridge the next call goes through.
        Browser browser = MainScreen.all(s.main.findViewById(R.id.page_content), PersonalCenterPage.class).get(0)
                .findViewById(R.id.browser);
        WebEngine.load(browser);
        // Sends one bridge message to onActionEvent of the "android" interface: the avatarAction
        // handler with callback id "a" and webid 2304. The await below expects it to open page
        // 2794.
        WebEngine.call(browser, "android", "onActionEvent",
                "[{\"handlerName\":\"avatarAction\",\"callbackId\":\"a\",\"data\":{\"webid\":\"2304\"}}]");
        s.await("the user's info page", () -> s.pageId() == 2794);
        UserInfoPage info = MainScreen.all(s.main.findViewById(R.id.page_content), UserInfoPage.class).get(0);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        // The nickname is filled in asynchronously, so the test waits for it rather than asserting
        // at once.
        s.await("the nickname", () -> Passport.TEST_USER.equals(nickname.getText().toString()));
        assertEquals(Passport.TEST_USER, ((TextView) info.findViewById(R.id.user_name)).getText().toString());

        assertTrue(info.findViewById(R.id.nickname_area).performClick());
        s.await("the nickname editor", () -> s.pageId() == 2795);
        EditNicknamePage editor = MainScreen.all(s.main.findViewById(R.id.page_content), EditNicknamePage.class).get(0);
        EditText edit = editor.findViewById(R.id.et_nickname);
        // The editor's hint shows the current nickname, here still the test user's name.
        assertEquals(Passport.TEST_USER, String.valueOf(edit.getHint()));
        edit.setText("_x");
        // For the input "_x" the finish button is not clickable, so no request can be sent.
        assertFalse(editor.findViewById(R.id.finish_btn).isClickable());
        edit.setText("新昵称_1");
        // "新昵称_1" has five characters, so the counter reads 5 out of the limit of 10.
        assertEquals("5/10", ((TextView) editor.findViewById(R.id.num_tip)).getText().toString());
        assertTrue(editor.findViewById(R.id.finish_btn).performClick());
        // The cached nickname changes only after the edit is accepted, so this wait covers the
        // round trip.
        s.await("the change is kept", () -> "新昵称_1".equals(MiddlewareProxy.getUserInfoManager().getCachedNickName()));
        s.await("the success notice", () -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success notice the editor has closed back to the info page.
        assertEquals(2794, s.pageId());
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        // Reading the user's info from the server confirms that the new nickname was stored for
        // user 200001, not just cached.
        assertTrue(http("lgt_request_user_info_url?userid=200001").contains("新昵称_1")); // the service keeps it

        // the avatar after the nickname's change: a photo picked from the album, clipped on page 2796 and uploaded
        File photo = new File(s.app.getCacheDir(), "photo.jpg");
        // A 600 by 400 solid red JPEG is written to the cache dir, so the album pick can return a
        // real file to decode.
        Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both storage permissions are granted before the album is opened.
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(info.findViewById(R.id.head_area).performClick());
        // The head area opens a dialog, and its album entry starts an activity for result.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick());
        Intent pick = shadowOf(s.main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's URI is returned as a successful result, which leads to the clip page
        // 2796.
        shadowOf(s.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        s.await("the clip page", () -> s.pageId() == 2796);
        ClipHeaderPage clip = MainScreen.all(s.main.findViewById(R.id.page_content), ClipHeaderPage.class).get(0);
        ImageView src = clip.findViewById(R.id.src_pic);
        // The photo is decoded asynchronously, so the test waits for the drawable before
        // confirming the clip.
        s.await("the photo under the clip window", () -> src.getDrawable() != null);
        assertTrue(clip.findViewById(R.id.bt_ok).performClick());
        s.await("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2794, s.pageId());
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.im_head)).getDrawable()).getBitmap();
        // The 600 by 400 photo comes back as a 200-pixel-wide image on the info page.
        assertEquals(200, shown.getWidth());
        // The server stores the avatar at this path for user 200001, and the decoded image is the
        // same 200 pixels wide.
        byte[] kept = bytes("down_avatar_url/0001/200001.gif"); // the service keeps the clipped image
        assertEquals(200, BitmapFactory.decodeByteArray(kept, 0, kept.length).getWidth());

        // a second change in the session, keyed on the same login cookie
        assertTrue(info.findViewById(R.id.nickname_area).performClick());
        // The second edit goes through the same flow and the same login cookie as the first.
        s.await("the nickname editor", () -> s.pageId() == 2795);
        EditNicknamePage again = MainScreen.all(s.main.findViewById(R.id.page_content), EditNicknamePage.class).get(0);
        ((EditText) again.findViewById(R.id.et_nickname)).setText("新昵称_2");
        assertTrue(again.findViewById(R.id.finish_btn).performClick());
        s.await("the second change is kept", () -> "新昵称_2".equals(MiddlewareProxy.getUserInfoManager().getCachedNickName()));
        assertTrue(http("lgt_request_user_info_url?userid=200001").contains("新昵称_2"));
    }

    /**
     * The forum of frame 2993 on a contract's topic: a post and a comment written on the page are
     * sent to the forum stand-in, shown in the list and listed again when the page reopens; another
     * contract's topic lists its own posts, not these.
     */
    @Test
    public void aSignedInUserPostsAndCommentsInTheForum() throws Exception {
        // Each test signs in on its own.
        MainScreen s = signedIn();
        LgtRelativeLayout forum = openForum(s, "螺纹钢", "rb");
        assertTrue(forum.findViewById(R.id.addpost).performClick());
        s.host.idle();
        // The latest popup is the post editor that the add button opened.
        PopupWindow post = shadowOf(s.app).getLatestPopupWindow();
        ((EditText) post.getContentView().findViewById(R.id.post_content_send)).setText("螺纹今天放量上涨");
        assertTrue(post.getContentView().findViewById(R.id.post_header_send).performClick());
        ListView list = forum.findViewById(R.id.lunjin_listview);
        // MainScreen.texts collects the list's texts, and the wait lasts until the sent post
        // appears among them.
        s.await("the post in the list", () -> MainScreen.texts(list).contains("螺纹今天放量上涨"));
        // The author's name shown on the post is the test user's.
        assertTrue(MainScreen.texts(list).contains(Passport.TEST_USER));

        // The first PostView in the list is used as the new post's row.
        PostView row = MainScreen.all(list, PostView.class).get(0);
        assertTrue(row.findViewById(R.id.commentbtn).performClick());
        // The comment box is waited for by its type, since the last popup before it was the post
        // editor.
        s.await("the comment box", () -> shadowOf(s.app).getLatestPopupWindow() instanceof CommentEditPopup);
        PopupWindow comment = shadowOf(s.app).getLatestPopupWindow();
        ((EditText) comment.getContentView().findViewById(R.id.comment_edit)).setText("同看多");
        assertTrue(comment.getContentView().findViewById(R.id.comment_sendmsg).performClick());
        // A comment is listed as "name: text".
        s.await("the comment under the post", () -> MainScreen.texts(list).contains(Passport.TEST_USER + ": 同看多"));

        // Reopening the forum lists them again, which shows they were stored and not only added to
        // the old list.
        LgtRelativeLayout again = openForum(s, "螺纹钢", "rb"); // the forum lists them
        ListView listed = again.findViewById(R.id.lunjin_listview);
        s.await("the post and its comment listed", () -> MainScreen.texts(listed).contains("螺纹今天放量上涨")
                && MainScreen.texts(listed).contains(Passport.TEST_USER + ": 同看多"));

        LgtRelativeLayout goldForum = openForum(s, "黄金", "au");
        ListView gold = goldForum.findViewById(R.id.lunjin_listview);
        // The gold topic's list must not hold the rebar post.
        s.await("the gold topic without the rebar post", () -> !MainScreen.texts(gold).contains("螺纹今天放量上涨"));
        assertTrue(goldForum.findViewById(R.id.addpost).performClick());
        s.host.idle();
        PopupWindow goldPost = shadowOf(s.app).getLatestPopupWindow();
        ((EditText) goldPost.getContentView().findViewById(R.id.post_content_send)).setText("黄金避险买盘增加");
        assertTrue(goldPost.getContentView().findViewById(R.id.post_header_send).performClick());
        s.await("the gold post in the list", () -> MainScreen.texts(gold).contains("黄金避险买盘增加"));
        // Reopening the rebar topic must list its own post and not the gold one.
        ListView rebar = openForum(s, "螺纹钢", "rb").findViewById(R.id.lunjin_listview);
        s.await("the rebar topic listed again", () -> MainScreen.texts(rebar).contains("螺纹今天放量上涨"));
        assertFalse(MainScreen.texts(rebar).contains("黄金避险买盘增加"));
    }

    /** The program's goto of frame 2993 with a contract as the forum's topic. */
    private static LgtRelativeLayout openForum(MainScreen s, String name, String code) throws Exception {
        // The program's goto action for frame 2993 carries the contract as its pending data, and
        // the contract becomes the forum's topic.
        StockAction open = new StockAction(1, 2993);
        open.setData(new PendingAction(1, new EQBasicStockInfo(name, code)));
        MiddlewareProxy.executorAction(open);
        s.await("the forum page", () -> s.pageId() == 2993);
        // The first LgtRelativeLayout under the page content is the forum that has just opened.
        return MainScreen.all(s.main.findViewById(R.id.page_content), LgtRelativeLayout.class).get(0);
    }

    /** The stand-in's user table is shared by the tests: the test user gets its nickname back. */
    @After
    public void restoreNickname() throws Exception {
        // The key parameter carries the test user's name too, and the response is not checked.
        http("lgt_request_update_nickname_url?nickname=" + Passport.TEST_USER + "&userid=200001&key=" + Passport.TEST_USER);
    }

    /**
     * The response is decoded as UTF-8, so the Chinese nicknames compare as text.
     */
    private static String http(String path) throws Exception {
        return new String(bytes(path), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:18080/" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
