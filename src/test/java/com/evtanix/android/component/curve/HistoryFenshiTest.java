/*
 * Exercises the history time-share page that opens from the K-line cursor, starting each test from
 * the program's main screen. openHistory goes to a K-line frame, waits for bars, long-presses the
 * chart to bring up the cursor and taps the cursor's label. It returns the HistoryFenshiPage that
 * opened, after checking that the page's day is the bar under the cursor. assertDayShown then
 * compares that page's minute prices with the K-line bar at the same position. Both sides are read
 * through the bars and points helpers, which return null until their data model exists.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.view.KlineVerticalPage;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiPage;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AndroidHost;
import unnamed.CurveData;
import unnamed.CurveGraph;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import stubserver.Market;

/**
 * The history time-share from the program's start: on the contract's daily K-line (2352) a long
 * press shows the cursor and its "历史分时" label; a tap on the label opens the page over the
 * chart with the minutes the stand-in gives for that bar's day; the previous-day button moves to the
 * day before; closing removes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.historyfenshi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryFenshiTest {

    /**
     * Set by each test; touch and await go through it.
     */
    private AndroidHost host;

    @Test
    public void theHistoryLabelOpensThatDaysTimeShareAndStepsBack() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        HistoryFenshiPage page = openHistory(main, 2352);
        KlineVerticalPage chart = AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class);
        // The bar index the page was opened on; stepping back is measured against it.
        int day = page.getDataPos();
        assertDayShown(page, bars(chart), day);

        View before = main.findViewById(com.evtanix.android.futures.R.id.before);
        // The button gets raw down and up events instead of a click, since its stepping reacts to
        // the touch itself, as the hold test shows.
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One press is expected to step back exactly one bar.
        await(() -> page.getDataPos() == day - 1);
        assertDayShown(page, bars(chart), day - 1);

        main.findViewById(com.evtanix.android.futures.R.id.close).performClick();
        // Runs the close's posted work so the page is already gone when it is looked up.
        host.idle();
        assertNull("closing removes the page", AndroidHost.find(main.getWindow().getDecorView(), HistoryFenshiPage.class));
    }

    /** Holding the previous-day button steps back day by day; a cancelled touch stops the stepping. */
    @Test
    public void aCancelledHoldOnThePreviousDayButtonStopsStepping() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        HistoryFenshiPage page = openHistory(main, 2352);
        int day = page.getDataPos();
        View before = main.findViewById(com.evtanix.android.futures.R.id.before);
        // Only a down is sent: while the button is held it keeps stepping. The wait lasts until it
        // has gone back more than one day.
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> page.getDataPos() < day - 1);
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        int held = page.getDataPos();
        assertTrue("the hold stepped back", held < day - 1);
        // The condition never holds, so this waits the host's full limit, giving any leftover
        // repeat a chance to fire.
        host.await(20, () -> false);
        assertEquals("no step after the cancel", held, page.getDataPos());
    }

    /** The other markets' K-line frames (here 上海金's 2361) wrap the same page; the label opens the page over it too. */
    @Test
    public void theHistoryLabelOpensOnAnotherMarketsKlineFrame() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        HistoryFenshiPage page = openHistory(main, 2361);
        assertDayShown(page, bars(AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class)), page.getDataPos());
    }

    /** Opens the contract's K-line frame, long-presses its chart and taps the cursor's 历史分时 label. */
    private HistoryFenshiPage openHistory(Hexin main, int frame) throws Exception {
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, frame, (byte) 0, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        // The chart view appears only after the frame switch has run, so it is awaited and not
        // looked up once.
        KlineVerticalPage chart = awaitView(main, KlineVerticalPage.class);
        await(() -> bars(chart) != null && bars(chart).getCount() > 0);

        CurveGraph graph = chart.getKlineUnit().getCurveGraph();
        // x at 60% of the graph's width selects a bar inside the shown range. The same x is used
        // for down and up, so the press does not move.
        float x = graph.getLeft() + graph.getWidth() * 0.6f;
        touch(chart, MotionEvent.ACTION_DOWN, x, graph.getTop2() + graph.getHeight2() / 2f);
        // Real time passes between down and up so the press counts as long, which is what shows
        // the cursor.
        Thread.sleep(600);
        await(() -> chart.isCursorVisible());
        touch(chart, MotionEvent.ACTION_UP, x, graph.getTop2() + graph.getHeight2() / 2f);
        // The chart is drawn once after the press, as the screen would, before the label's
        // position is read from the indicator view.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The bar under the cursor, against which the opened page's day is checked.
        int day = chart.getKlineUnit().maxWindowPos();
        // Four pixels inside the indicator view's left edge and below offsetY2 puts the tap just
        // inside the label.
        float labelX = graph.indicatorView.getLeft() + 4, labelY = graph.indicatorView.offsetY2 + 4;
        touch(chart, MotionEvent.ACTION_DOWN, labelX, labelY);
        touch(chart, MotionEvent.ACTION_UP, labelX, labelY);

        HistoryFenshiPage page = awaitView(main, HistoryFenshiPage.class);
        assertNotNull("the label opens the history time-share", page);
        assertEquals(day, page.getDataPos());
        return page;
    }

    /** The page shows the minutes of the K-line's bar at pos: its open to its close within its low and high. */
    private void assertDayShown(HistoryFenshiPage page, CurveData bars, int pos) throws Exception {
        // Columns 7 to 10 are read as the bar's open, high, low and close, at the same position as
        // the page's day.
        double open = bars.getColumn(7).values[pos], high = bars.getColumn(8).values[pos];
        double low = bars.getColumn(9).values[pos], close = bars.getColumn(10).values[pos];
        // Waiting for the first minute to equal the bar's open tells the new day's data apart from
        // the previous day's data, which is still shown just after a step back.
        await(() -> points(page) != null && points(page).getCount() > 0 && points(page).getColumn(10).values[0] == open);
        double[] prices = Arrays.copyOf(points(page).getColumn(10).values, points(page).getCount());
        // A full day is expected to hold 240 minute points; the copy trims the column to the point
        // count first.
        assertEquals("the day's minutes", 240, prices.length);
        assertEquals("from its open", open, prices[0], 1e-6);
        assertEquals("to its close", close, prices[prices.length - 1], 1e-6);
        // Every minute must lie within the bar's range: the largest not above its high and the
        // smallest not below its low.
        assertTrue("within its high and low", Arrays.stream(prices).max().getAsDouble() <= high
                && Arrays.stream(prices).min().getAsDouble() >= low);
    }

    /**
     * Null while the page's time-share unit or its model is not set, so the await lambdas can poll
     * without a NullPointerException.
     */
    private static CurveData points(HistoryFenshiPage page) {
        return page.getFenshiUnit() == null || page.getFenshiUnit().getDataModel() == null ? null
                : page.getFenshiUnit().getDataModel().getCurveDrawer();
    }

    /**
     * The same null guard, for the K-line chart's bar data.
     */
    private static CurveData bars(KlineVerticalPage chart) {
        return chart.getKlineUnit() == null || chart.getKlineUnit().getDataModel() == null ? null
                : chart.getKlineUnit().getDataModel().getCurveDrawer();
    }

    /**
     * Both events carry the current uptime, and posted work runs after each one.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        host.idle();
    }

    /**
     * Returns the first view of the type under the window's decor view once it appears, or null if
     * it never appears within the wait.
     */
    private <T> T awaitView(Hexin main, Class<T> type) throws InterruptedException {
        await(() -> AndroidHost.find(main.getWindow().getDecorView(), type) != null);
        return AndroidHost.find(main.getWindow().getDecorView(), type);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}
