package com.evtanix.android.component.pllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import start.WebEngine;
import unnamed.ClientHtmlJump;
import unnamed.StartActivityAction;

/**
 * The full-screen video page, opened by the action the video player sends for it: the page plays the
 * given address in its player, and the stand-in player's report that it cannot play shows the
 * page's error view. A web page's plVideoControl call plays in the player that opens over the page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullVideoJobTest {

    @Test
    public void fullScreenVideoPageShowsThePlayersReport() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();

        MiddlewareProxy.executorAction(new StartActivityAction(1, 5, false,
                "{\"url\":\"http://127.0.0.1:18080/live_video\",\"title\":\"Live\"}"));
        host.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PLFullVideoActivity.class.getName(), started.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(PLFullVideoActivity.class, started).setup().get();
        host.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pl_error_view).getVisibility());
    }

    /** A page's plVideoControl call opens the page's own player over the browser, which shows the player's report. */
    @Test
    public void pageVideoCallOpensThePlayerInThePage() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        host.startToMainScreen();
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page/Lesson", null, 2804);
        assertTrue(host.await(40, () -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2804));
        View page = MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
        WebView browser = page.findViewById(R.id.browser);
        WebEngine.load(browser);
        host.idle();

        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"plVideoControl\",\"callbackId\":\"\","
                + "\"data\":{\"action\":4,\"url\":\"http://127.0.0.1:18080/live_video\",\"title\":\"Live\"}}]");
        assertTrue(host.await(100, () -> page.findViewById(R.id.pl_error_view) != null
                && page.findViewById(R.id.pl_error_view).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_view).getVisibility());
    }
}
