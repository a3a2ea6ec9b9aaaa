package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.MetalFenshiHorizontalPage;
import com.evtanix.android.component.curve.view.landscape.JgsFiveDayFenshiPage;
import com.evtanix.android.component.curve.view.landscape.JgsTwoDayFenshiPage;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LandscapeActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AndroidHost;
import unnamed.CurveSettings;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import stubserver.Market;

/**
 * The landscape time-share chart from the program's start: the contract's time-share page (2351)
 * turned to landscape by its bottom bar's 横屏 opens LandscapeActivity on page 2354, whose curve page container shows the
 * contract's series from the stand-in; its bottom bar's 5日 and 2日 tabs show the five-day and
 * two-day time-share pages of the contract's market (FenshiLayoutHelper) with the series.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.landscapetimeshare")
public class LandscapeTimeShareTest {

    private AndroidHost host;

    @Test
    public void theTimeSharePageTurnedToLandscapeShowsTheContractsSeriesOnEachTimeShareTab() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2351);

        // a new user's first time-share page shows its guide over the screen, which holds the turn
        // until it is touched away; then the bottom bar's 横屏 turns the page
        await(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        PopupWindow guide = shadowOf(main.getApplication()).getLatestPopupWindow();
        long at = SystemClock.uptimeMillis();
        guide.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(guide.isShowing());
        assertTrue(MiddlewareProxy.getCurrentPage().getContentView().findViewById(R.id.landscape).performClick());
        Intent turn = shadowOf(main).getNextStartedActivity();
        assertEquals(2354, turn.getExtras().getInt("landscapeFrameId"));
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, turn).setup().get();
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2354);
        LandScapeCurvePageContainer page = AndroidHost.find(land.getWindow().getDecorView(), LandScapeCurvePageContainer.class);
        assertNotNull("the landscape time-share page is its curve page container", page);
        MetalFenshiHorizontalPage chart = AndroidHost.find(page, MetalFenshiHorizontalPage.class);
        await(() -> points(chart) > 0);
        assertTrue("the chart holds the stand-in's series", points(chart) > 0);
        assertEquals(Market.code("rb"), chart.getStockInfo().getCode());

        page.findViewById(R.id.item_5fenshi).performClick();
        JgsFiveDayFenshiPage fiveDays = AndroidHost.find(page, JgsFiveDayFenshiPage.class);
        assertNotNull("the 5日 tab shows the five-day page", fiveDays);
        await(() -> points(fiveDays) > 0);
        assertTrue("the five-day chart holds the series", points(fiveDays) > 0);

        page.findViewById(R.id.item_2fenshi).performClick();
        JgsTwoDayFenshiPage twoDays = AndroidHost.find(page, JgsTwoDayFenshiPage.class);
        assertNotNull("the 2日 tab shows the two-day page", twoDays);
        await(() -> points(twoDays) > 0);
        assertTrue("the two-day chart holds the series", points(twoDays) > 0);
    }

    private static int points(CurveSurfaceView chart) {
        CurveSettings model = chart.getFenshiUnit() == null ? null : chart.getFenshiUnit().getDataModel();
        return model == null || model.getCurveDrawer() == null ? 0 : model.getCurveDrawer().getCount();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}
