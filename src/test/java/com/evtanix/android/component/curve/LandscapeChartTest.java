/*
 * Opens contract rb's K-line page through the middleware, turns the main screen to landscape, and
 * builds LandscapeActivity from the intent that the turn starts. It then checks that the landscape
 * K-line chart gets bars for the same contract, and that destroying the activity changes the UI
 * manager the middleware hands out. Every wait goes through await, which polls the host and then
 * idles it, so queued page switches and data deliveries run before the next assertion.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evtanix.android.component.curve.view.KlineHorizontalPage;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import start.AndroidHost;
import unnamed.CurveData;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.UiManager;
import stubserver.Market;

/**
 * The landscape chart from the program's start: the contract's K-line page (2352) turned to
 * landscape opens LandscapeActivity on the landscape K-line page (2355), which shows the same
 * contract's bars from the stand-in; closed, it leaves its manager on the scene no longer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.landscapechart")
public class LandscapeChartTest {

    /**
     * Set at the start of the test; await reads it, so await cannot run before the host is made.
     */
    private AndroidHost host;

    @Test
    public void theKlinePageTurnedToLandscapeShowsTheContractsBars() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2352);

        // The turn does not change the page in place: it starts a new activity, which Robolectric
        // only records, so the next started intent is read from the shadow and launched by hand.
        main.onChangeToLandscape();
        Intent turn = shadowOf(main).getNextStartedActivity();
        assertNotNull("the turn starts the landscape screen", turn);
        assertEquals(LandscapeActivity.class.getName(), turn.getComponent().getClassName());
        assertEquals(2355, turn.getExtras().getInt("landscapeFrameId"));
        ActivityController<LandscapeActivity> turned = Robolectric.buildActivity(LandscapeActivity.class, turn).setup();
        LandscapeActivity land = turned.get();
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2355);
        assertEquals(2355, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());

        KlineHorizontalPage chart = AndroidHost.find(land.getWindow().getDecorView(), KlineHorizontalPage.class);
        assertNotNull("the landscape page shows the K-line chart", chart);
        await(() -> bars(chart) != null && bars(chart).getCount() > 0);
        assertTrue("the chart holds the stand-in's bars", bars(chart) != null && bars(chart).getCount() > 0);
        assertEquals(Market.code("rb"), chart.getStockInfo().getCode());

        // Taken before the teardown: while the activity lives, its manager is the one the
        // middleware returns, and after destroy the middleware must return another.
        UiManager manager = land.getUiManager();
        assertSame(manager, MiddlewareProxy.getUiManager());
        turned.pause().stop().destroy();
        assertNotSame("the closed landscape screen leaves no manager on the scene", manager, MiddlewareProxy.getUiManager());
    }

    /**
     * Returns null rather than an empty drawer when the unit or its data model is not there yet,
     * so a poll made before the data arrives answers false instead of throwing.
     */
    private static CurveData bars(KlineHorizontalPage chart) {
        return chart.getKlineUnit() == null || chart.getKlineUnit().getDataModel() == null ? null
                : chart.getKlineUnit().getDataModel().getCurveDrawer();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}
