package com.evtanix.community.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.futures.R;
import com.evtanix.community.search.CommunityFlagDialogFragment;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AndroidHost;
import start.WebEngine;
import unnamed.ClientHtmlJump;
import unnamed.CommunityIssueEditFragment;
import unnamed.UserInfoManager2;

/**
 * Community posts from the start: a forum page in the in-app browser asks for the post editor
 * (bridge call initEditor); the editor's send stays off while the text is empty, and a written post
 * goes back to the page (editorPublishAction) with the user's nickname and the page's topic as its tag; without a
 * topic the editor's tag button opens the tag dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.community")
public class CommunityEditorJobTest {

    @Test
    public void editorOpenedByTheForumPageSendsThePostBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user signed in on an earlier run, whose forum nickname the app stored then
        new UserInfoManager2("uname=user7&userid=10007&sid=s7", app);
        AndroidHost host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        MiddlewareProxy.getUserInfoManager().saveNickName("老王");

        BridgeWebView browser = openForumPage(host);
        Fragment editor = openEditor(host, browser, main, "{\"topicCode\":\"rb\",\"topicName\":\"%E8%9E%BA%E7%BA%B9%E9%92%A2\"}");
        // the page's topic is the post's tag
        assertEquals("#螺纹钢#", ((TextView) editor.getView().findViewById(R.id.addFlagBtn)).getText().toString());
        TextView send = editor.getView().findViewById(R.id.ivCommunitySend);
        EditText text = editor.getView().findViewById(R.id.etIssueContent);

        // blank text: the send button has no listener, a tap does nothing
        text.setText("   ");
        assertFalse(send.performClick());
        text.setText("螺纹钢今天放量");
        assertTrue(send.performClick());
        host.idle();

        String js = String.valueOf(shadowOf(browser).getLastEvaluatedJavascript());
        assertTrue(js, js.contains("editorPublishAction") && js.contains("螺纹钢今天放量") && js.contains("老王"));
        assertTrue(js, js.replace("\\", "").contains("\"type\":3,\"tag\":\"螺纹钢\""));
        assertFalse(editor.isAdded());
    }

    /** Without a topic the editor offers a tag: its button opens the tag dialog with the search box and the lists. */
    @Test
    public void editorWithoutTopicOpensTheTagDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        Fragment editor = openEditor(host, openForumPage(host), main, "{}");
        assertTrue(editor.getView().findViewById(R.id.addFlagBtn).performClick());
        for (int i = 0; i < 10; i++) {
            host.idle();
        }
        Fragment tags = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFlagDialogFragment) {
                tags = f;
            }
        }
        assertTrue("no tag dialog", tags != null && tags.isAdded());
        assertTrue(tags.getView().findViewById(R.id.stock_search_editview).isShown());
        // no self-selected variety of the kind it lists: the variety list shows its placeholder
        assertEquals(1, ((RecyclerView) tags.getView().findViewById(R.id.flagCode)).getAdapter().getItemCount());
    }

    private static BridgeWebView openForumPage(AndroidHost host) throws Exception {
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page/Forum", null, 2804);
        for (int i = 0; i < 20; i++) {
            host.idle();
        }
        BridgeWebView browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        WebEngine.load(browser);
        return browser;
    }

    /** The page's initEditor call with its data; returns the editor it opens. */
    private static Fragment openEditor(AndroidHost host, BridgeWebView browser, Hexin main, String data) throws Exception {
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"initEditor\",\"callbackId\":\"cb_e\","
                + "\"data\":" + data + "}]");
        for (int i = 0; i < 10; i++) {
            host.idle();
        }
        Fragment editor = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityIssueEditFragment) {
                editor = f;
            }
        }
        return editor;
    }
}
