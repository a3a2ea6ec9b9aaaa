package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.AdsYunYing;
import com.evtanix.android.component.firstpage.EntryList;
import com.evtanix.android.component.firstpage.FirstPage;
import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.component.firstpage.HangQingTable;
import com.evtanix.android.component.firstpage.HotNews;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.AndroidHost;
import unnamed.TabUIManager;

/**
 * The start against the stand-in servers: the launcher shows the consent dialog on a fresh install,
 * agreeing runs the start-up and opens Hexin, whose tabs come from menu node 3998 with page 2790 on tab 0.
 * It draws as the start command does (native graphics), which also gives it a sandbox of its own: the
 * static state the agreed start leaves (the quiet logger, the connection) stays out of the other tests.
 * The back key on tabs 0, 2 and 4 goes through Hexin.onKeyDown as a press does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherConsentLeadsToTheMainScreenWithItsTabs() throws Exception {
        Hexin main = startToMainScreen();
        TabWidget tabs = main.findViewById(R.id.tab_widget);
        String[] names = {"首页", "行情", "交易", "资讯", "我的"};
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(0, tabs.getFocusIndex());
        assertEquals(2790, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
    }

    /**
     * Page 2790 draws the nodes of FirstpageNodeManager's list in position order, and the banner
     * shows once its ad images are downloaded and read back from the image cache.
     */
    @Config(instrumentedPackages = "sandbox.homepage") // a sandbox of its own: the shared thread pool and image manager of earlier starts are not a fresh program's
    @Test
    public void homePageDrawsItsNodesInPositionOrder() throws Exception {
        // A start earlier in this JVM left its banner downloads marked as done in the image
        // manager, whose image files went with that start's files dir: a fresh process has none.
        java.lang.reflect.Field instance = FirstpageBitmapManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Hexin main = startToMainScreen();
        FirstPage home = main.findViewById(R.id.first_page_content);
        ViewGroup nodes = (ViewGroup) ((ViewGroup) home.getRefreshableView()).getChildAt(0);
        for (int i = 0; i < 200 && !(nodes.getChildAt(0) instanceof AdsYunYing
                && nodes.getChildAt(0).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            host.idle();
        }
        assertTrue(nodes.getChildAt(0) instanceof AdsYunYing);
        assertEquals(View.VISIBLE, nodes.getChildAt(0).getVisibility());
        assertTrue(nodes.getChildAt(1) instanceof EntryList);
        assertTrue(nodes.getChildAt(2) instanceof HangQingTable);
        assertTrue(nodes.getChildAt(3) instanceof HotNews);
    }

    /**
     * A start without a network shows the network dialog: 退出, 清除并退出 (the middle button) and
     * 重试, whose tap once the network is back goes on to Hexin.
     */
    @Test
    public void startWithoutNetworkOffersRetry() throws Exception {
        android.net.ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(AndroidLogoActivity.class).setup().get();
        host.idle();
        assertTrue(AndroidHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                launcher.getString(R.string.str_agree)));
        host.await(750, () -> ShadowDialog.getLatestDialog().findViewById(R.id.middle_btn) != null);
        Dialog network = ShadowDialog.getLatestDialog();
        assertEquals("清除并退出", ((TextView) network.findViewById(R.id.middle_btn)).getText().toString());
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        assertTrue(AndroidHost.click(network.getWindow().getDecorView(), "重试"));
        host.await(750, () -> org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(Hexin.class.getName(),
                org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Back on the home tab's root page asks in words whether to exit, and stays on tab 0; its 确定
     * finishes the main screen, whose end (as Android then runs it) ends the process.
     */
    @Config(instrumentedPackages = "sandbox.exit") // a sandbox of its own: the ended program's state is not a fresh one's
    @Test
    public void backOnTab0AsksToExitAndItsOkEndsTheProgram() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<Hexin> screen = host.startMain();
        Hexin main = screen.get();
        Dialog before = ShadowDialog.getLatestDialog();
        pressBack(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != before && exit.isShowing());
        assertNotNull(exit.findViewById(R.id.ok_btn));
        assertEquals("确定要退出期货交易吗？", ((TextView) exit.findViewById(R.id.prompt_content)).getText().toString());
        assertEquals(0, currentTab());

        assertTrue(exit.findViewById(R.id.ok_btn).performClick());
        host.idle();
        assertTrue("确定 finishes the main screen", main.isFinishing());
        screen.pause().stop().destroy();
        assertTrue("its end ends the process", org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Back on tab 2's root page, opened from tab 0, returns to tab 0. */
    @Test
    public void backOnTab2ReturnsToTab0() throws Exception {
        Hexin main = startToMainScreen();
        clickTab(main, 2);
        assertEquals(2, currentTab());
        pressBack(main);
        assertEquals(0, currentTab());
    }

    /** Back on tab 4, opened from tab 2, returns to tab 2, the tab it was opened from. */
    @Test
    public void backOnTab4ReturnsToTheTabItWasOpenedFrom() throws Exception {
        Hexin main = startToMainScreen();
        clickTab(main, 2);
        clickTab(main, 4);
        assertEquals(4, currentTab());
        pressBack(main);
        assertEquals(2, currentTab());
    }

    private AndroidHost host;

    /** The start as the program runs it: launcher, consent agreed, then the screen it opens. */
    private Hexin startToMainScreen() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        return host.startToMainScreen();
    }

    private void clickTab(Hexin main, int index) {
        TabWidget tabs = main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(index).performClick());
        host.idle();
    }

    private void pressBack(Hexin main) {
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        host.idle();
    }

    private static int currentTab() {
        return ((TabUIManager) MiddlewareProxy.getUiManager()).getCurrentTabIndex();
    }
}
