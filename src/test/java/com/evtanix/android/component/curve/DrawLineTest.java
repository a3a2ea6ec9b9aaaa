/*
 * Runs the drawing-line feature from the program's real startup under Robolectric, in a landscape
 * screen configuration. The tests open the K-line frame for a contract, turn to LandscapeActivity,
 * and drive the chart with synthetic touch events on the KlineHorizontalPage held in the chart
 * field. touch, draw and await all rely on the chart and host fields, so the first test sets both
 * before using any of them. Robolectric does not draw, so every touch is followed by an explicit
 * draw of the chart into a bitmap, running its drawing code as a device would. Line state is read
 * back from the LineDataManager and DrawLineCache singletons, keyed by the contract code.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.patternline.line.RectLine;
import com.evtanix.android.component.curve.patternline.line.StraightLine;
import com.evtanix.android.component.curve.view.KlineHorizontalPage;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LandscapeActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AndroidHost;
import unnamed.CurveGraph;
import unnamed.DrawLineCache;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import stubserver.Market;

/**
 * Drawing lines from the program's start: on the landscape K-line page (2355) the drawing
 * entrance opens the drawing menu; a line type picked there and a touch on the chart make that
 * line for the contract, a drag moves it, the single-line menu deletes it, and the lines kept
 * when drawing is closed with saving are in the contract's line cache, and a line drawn then and
 * closed without saving is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.drawline", qualifiers = "w640dp-h360dp-land")
public class DrawLineTest {

    /**
     * Set by each test before the helpers run; touch and draw act on chart.
     */
    private AndroidHost host;
    private KlineHorizontalPage chart;

    @Test
    public void aLineIsDrawnMovedDeletedAndKeptForTheContract() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        // The action switches frames through the UI manager, and the switch completes only after
        // posted work runs, so the current page id is awaited.
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2352);
        // Turning to landscape starts LandscapeActivity. Its intent is taken from the main
        // activity's record of started activities, and the activity is built and brought up with
        // it.
        main.onChangeToLandscape();
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LandScapeCurvePageContainer page = AndroidHost.find(land.getWindow().getDecorView(), LandScapeCurvePageContainer.class);
        assertNotNull("the landscape K-line page is its curve page container", page);
        chart = AndroidHost.find(page, KlineHorizontalPage.class);
        CurveGraph graph = chart.getTopCurveGraph();
        // Touches only make sense once the graph holds bars, so the wait covers both the model and
        // a non-zero count.
        await(() -> graph.getGraphModel() != null && graph.getCurveObj().getCount() > 0);
        // One draw after loading, so the chart has painted the loaded bars before the first touch.
        draw();
        LineDataManager lines = LineDataManager.getInstance();

        page.findViewById(R.id.huaxian_entrance_btn).performClick();
        assertTrue(lines.isDrawLineMode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_huaxian_menu_container).getVisibility());
        page.findViewById(R.id.huaxian_straight_line).performClick();
        // Middle of the graph area: half its width from the left, and half the curve height below
        // its top.
        float x = graph.left + graph.width / 2f;
        float y = graph.top + graph.getCurveHeight() / 2f;
        // A tap, down then up at the same point, with the straight-line type selected, creates the
        // line.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        List<BaseLine> drawn = lines.getLines(Market.code("rb"));
        assertEquals("the touch made one straight line", 1, drawn.size());
        StraightLine line = (StraightLine) drawn.get(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.huaxian_single_menu).getVisibility());

        // The price at the first key point is kept so it can be compared after the drag.
        double before = line.getFirstKeyPoint().getYData();
        // Pressing at the midpoint between the two key points lands on the line itself, between
        // its ends.
        float mx = (line.getFirstKeyPoint().getXCoordinate() + line.getSecondKeyPoint().getXCoordinate()) / 2;
        float my = (line.getFirstKeyPoint().getYCoordinate() + line.getSecondKeyPoint().getYCoordinate()) / 2;
        touch(MotionEvent.ACTION_DOWN, mx, my);
        // Screen y grows downward, so moving 30 pixels down should lower the line's price values.
        touch(MotionEvent.ACTION_MOVE, mx, my + 30);
        touch(MotionEvent.ACTION_UP, mx, my + 30);
        assertTrue("the drag moved the line down", line.getFirstKeyPoint().getYData() < before);
        // Still one line: the drag moved the existing line and did not draw a new one.
        assertEquals(1, lines.getLines(Market.code("rb")).size());

        page.findViewById(R.id.line_delete_btn).performClick();
        assertTrue("the single-line menu deleted it", lines.getLines(Market.code("rb")).isEmpty());
        assertNull(graph.getSelectedLine());

        // The rect type is picked, and a tap at a fifth of the graph's width places it.
        page.findViewById(R.id.huaxian_rect_line).performClick();
        touch(MotionEvent.ACTION_DOWN, graph.left + graph.width / 5f, y);
        touch(MotionEvent.ACTION_UP, graph.left + graph.width / 5f, y);
        assertTrue(lines.getLines(Market.code("rb")).get(0) instanceof RectLine);
        // The back container asks about saving through a dialog; ok keeps the lines in
        // DrawLineCache and leaves drawing mode.
        page.findViewById(R.id.ll_backbtn_container).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.ok_btn).performClick();
        assertFalse("closing ends drawing", lines.isDrawLineMode());
        List<BaseLine> kept = DrawLineCache.getInstance().loadLines(Market.code("rb"));
        assertEquals("the kept line is in the contract's cache", 1, kept.size());
        assertTrue(kept.get(0) instanceof RectLine);

        // Drawing is reopened on the same page; the new straight line joins the kept rect, making
        // two.
        page.findViewById(R.id.huaxian_entrance_btn).performClick();
        page.findViewById(R.id.huaxian_straight_line).performClick();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(2, lines.getLines(Market.code("rb")).size());
        page.findViewById(R.id.ll_backbtn_container).performClick();
        // Cancel in the save dialog drops the unsaved line, leaving only the rect in both the
        // manager and the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals("closing without saving drops the new line", 1, lines.getLines(Market.code("rb")).size());
        assertTrue(lines.getLines(Market.code("rb")).get(0) instanceof RectLine);
        assertEquals(1, DrawLineCache.getInstance().loadLines(Market.code("rb")).size());
    }

    /**
     * The contract page's bottom bar 划线 turns its time-share page (2351) to the landscape chart
     * (2354) with the drawing menu open.
     */
    @Config(instrumentedPackages = "sandbox.drawline.entry")
    @Test
    public void theContractPagesDrawEntryOpensTheLandscapeChartInDrawingMode() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        // The helper from LandscapeTimeShareTest starts from the contract's page and turns to
        // landscape through the given button, returning the landscape page container.
        LandScapeCurvePageContainer page = LandscapeTimeShareTest.turnToLandscape(host, main, R.id.huaxian_rukou);
        assertTrue(LineDataManager.getInstance().isDrawLineMode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_huaxian_menu_container).getVisibility());
    }

    /**
     * Sends one event stamped with the current uptime to the chart and returns the event to the
     * pool. It then runs posted work and draws, so the touch's changes are painted before the next
     * step reads line state.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        chart.dispatchTouchEvent(event);
        event.recycle();
        host.idle();
        draw();
    }

    /** What the screen does after the chart's invalidate: draws it (Robolectric draws nothing itself). */
    private void draw() {
        // The bitmap has the chart's laid-out size; an unlaid, zero-sized chart would make
        // createBitmap throw here.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Waits through host.await, then idles once so work posted after the condition held also runs.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}
