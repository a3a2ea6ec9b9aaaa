/*
 * Checks the contract's vertical K-line page from the program's main screen. Bars arrive from the
 * test server and candles are drawn across the graph; the tool bar's period and indicator choices,
 * a long press and a horizontal drag each change what the chart shows. Each test opens frame 2352
 * for the same contract, waits for bar data through the null-guarding bars helper, and then reads
 * the chart's units directly. candlesReach and the long-press test inspect pixels of the chart
 * drawn into a bitmap, which is why native graphics mode is used. assertValuesOfBarUnderCursor
 * recomputes MACD's DIFF from the close series and compares it, together with MA5 and the head
 * values, to the text shown for the cursor's bar.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.KlineToolBarPopView;
import unnamed.CurveUnit;

import com.evtanix.android.component.curve.view.KlineVerticalPage;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AndroidHost;
import unnamed.ColorTextItem;
import unnamed.CurveData;
import unnamed.CurveGraph;
import unnamed.CurveLineCollection;
import unnamed.KlineUnit;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import stubserver.Market;

/**
 * The contract's K-line page (frame 2352) from the program's start: its chart shows the stand-in's
 * bars as candles across the chart, and a period or an indicator picked on the page's tool bar is
 * asked for and shown (the weekly bars and the indicators as the stand-in computes them); a long
 * press shows the cursor with the values of the bar under it.
 */
@RunWith(RobolectricTestRunner.class)
// a phone of 360 by 640 dp, whose K-line chart has room for its five price labels
@Config(instrumentedPackages = "sandbox.klinepage", qualifiers = "w360dp-h640dp")
public class KlinePageTest {

    private AndroidHost host;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKlinePageShowsBarsAndSwitchesPeriodAndIndicator() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        // The frame switch finishes only after posted work runs, so the wait checks the page id.
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2352);
        assertEquals(2352, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());

        KlineVerticalPage chart = AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class);
        assertNotNull("the page shows the K-line chart", chart);
        await(() -> bars(chart) != null && bars(chart).getCount() > 0);
        assertTrue("the chart holds the stand-in's bars", bars(chart) != null && bars(chart).getCount() > 0);
        // The number of daily bars, kept to compare with the weekly count.
        int days = bars(chart).getCount();
        // More than two thirds of the graph's width must carry candles, so a chart that draws into
        // a narrow strip fails here.
        assertTrue("the candles reach across the chart", candlesReach(chart) > 2f / 3);
        // The shared scale check from LandscapeTimeShareTest is reused on this chart's graph.
        LandscapeTimeShareTest.assertScalesDrawn(chart, chart.getKlineUnit().getCurveGraph());

        // The weekly tab is clicked by its text; period 6 on the bar data marks the reply to it.
        assertTrue(AndroidHost.click(main.getWindow().getDecorView(), "周K"));
        await(() -> bars(chart) != null && bars(chart).getPeriod() == 6);
        assertEquals("the weekly bars came back", 6, bars(chart).getPeriod());
        // Weekly bars group several days, so there are fewer of them than daily bars, but at least
        // one.
        assertTrue("a week's bar holds its days", bars(chart).getCount() > 0 && bars(chart).getCount() < days);

        // Unit 1 is the indicator window under the K-line.
        CurveUnit tech = chart.getCurveUnit(1);
        // the indicator window's own weekly answer, before another indicator is asked for
        await(() -> techId(tech) != 0 && tech.getDataModel().getCurveDrawer().getPeriod() == 6);
        assertEquals("the indicator window starts on the first shown indicator", 7102, techId(tech));
        // Picking an indicator requests new data; the wait lasts until the window's tech id turns
        // to 7103.
        pickTech(main, "MACD");
        await(() -> techId(tech) == 7103);
        assertEquals("the indicator window shows MACD", 7103, techId(tech));
        assertTrue(tech.getDataModel().getCurveDrawer().getCount() > 0);

        // the open interest (持仓量) and turnover (成交额) the bars carry
        pickTech(main, "持仓量");
        // The wait covers both the id and its series, so the value is read only once the series
        // exists. Its first value must be positive.
        await(() -> techId(tech) == 7109 && tech.getDataModel().getCurveDrawer().getSeries(71091) != null);
        assertTrue("the open interest", tech.getDataModel().getCurveDrawer().getSeries(71091).getValues()[0] > 0);
        pickTech(main, "成交额");
        // Same pattern for turnover, with id 7108 and series 71081.
        await(() -> techId(tech) == 7108 && tech.getDataModel().getCurveDrawer().getSeries(71081) != null);
        assertTrue("the turnover", tech.getDataModel().getCurveDrawer().getSeries(71081).getValues()[0] > 0);
    }

    /** The right end of the drawn candles (rise or fall colour) as a share of the K-line graph's width. */
    private static float candlesReach(KlineVerticalPage chart) {
        // Draws the chart into a bitmap of its own size, then scans it column by column from the
        // graph's left edge.
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        CurveGraph graph = chart.getKlineUnit().getCurveGraph();
        int right = -1;
        // Both loop bounds are clipped to the bitmap, so a graph larger than the drawn chart is
        // never read past its edges.
        for (int x = graph.left; x < Math.min(shot.getWidth(), graph.left + graph.getWidth()); x++) {
            for (int y = graph.top; y < Math.min(shot.getHeight(), graph.top + graph.getHeight2()); y++) {
                // Alpha is masked off on both sides, so only the RGB colour is compared.
                int pixel = shot.getPixel(x, y) & 0xFFFFFF;
                if (pixel == (ThemeManager.getCurveColor("red") & 0xFFFFFF)
                        || pixel == (ThemeManager.getCurveColor("green") & 0xFFFFFF)) {
                    // The first matching pixel marks its column and ends that column's scan, so
                    // right ends as the last column holding any candle colour.
                    right = x;
                    break;
                }
            }
        }
        // Example: left 10, width 300 and a last candle column at 250 give (250 - 10) / 300 = 0.8.
        // If no candle pixel is found, right stays -1 and the share is negative.
        return (right - graph.left) / (float) graph.getWidth();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "sandbox.klinepress")
    public void aLongPressShowsTheCursorWithTheValuesOfTheBarUnderIt() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        // A one-element array lets the lambda store the chart it finds, since a lambda can only
        // capture effectively final locals.
        KlineVerticalPage[] page = new KlineVerticalPage[1];
        await(() -> (page[0] = AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class)) != null
                && bars(page[0]) != null && bars(page[0]).getCount() > 0);
        KlineVerticalPage chart = page[0];
        // MACD is picked first so the cursor check can read DIFF from the indicator window.
        pickTech(main, "MACD");
        await(() -> techId(chart.getCurveUnit(1)) == 7103
                && chart.getCurveUnit(1).getDataModel().getCurveDrawer().getSeries(71031) != null);
        CurveGraph graph = chart.getKlineUnit().getCurveGraph();
        float x = graph.left + graph.getWidth() * 0.6f, y = graph.top + graph.getHeight2() / 2f;
        long t = SystemClock.uptimeMillis();
        // Only a down is sent; the wait idles the looper until the cursor shows, so the press
        // stays held and is never released.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        await(chart::isCursorVisible);
        assertTrue("a long press shows the cursor", chart.isCursorVisible());
        // The helper checks the shown values and returns the bar index, which is kept for the
        // floater check and the move below.
        int bar = assertValuesOfBarUnderCursor(chart);
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        // the price floater at the cursor's height on the graph's left edge shows the bar's close
        assertEquals(bars(chart).getSeries(11).getValues()[bar],
                Double.parseDouble(chart.getKlineUnit().getDataModel().getSeriesB().getItems().get(0).getValue()), 0);
        // The pixel just inside the graph's left edge at the cursor's height must have the
        // floater's background colour, showing the floater is drawn there.
        assertEquals(ThemeManager.getCurveColor("fenshi_fill_color"), shot.getPixel(graph.left + 5, (int) y));

        // This move comes 900 ms after the down in event time and 60 pixels to the left. With the
        // cursor shown it moves the cursor, which is checked against the earlier bar index.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        host.idle();
        assertTrue("the cursor moved to an earlier bar", assertValuesOfBarUnderCursor(chart) < bar);
    }

    /** A finger dragged straight to the right, without a long press, moves the chart to earlier bars. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "sandbox.klinepan")
    public void aHorizontalDragMovesTheChartToEarlierBars() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        KlineVerticalPage[] page = new KlineVerticalPage[1];
        await(() -> (page[0] = AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class)) != null
                && bars(page[0]) != null && bars(page[0]).getCount() > 0);
        KlineUnit unit = page[0].getKlineUnit();
        int start = unit.getStartIndex();
        // start is the index of the first shown bar; above zero means there are earlier bars to
        // pan to.
        assertTrue("the chart opens on the latest bars, with earlier ones to the left", start > 0);
        CurveGraph graph = unit.getCurveGraph();
        float x = graph.left + graph.getWidth() * 0.4f, y = graph.top + graph.getHeight2() / 2f;
        long t = SystemClock.uptimeMillis();
        // Every event carries the same time t, so no time passes for a long press and the gesture
        // stays a drag.
        page[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 40 pixels each end 200 pixels right of the down, where the up is sent.
        for (int i = 1; i <= 5; i++) {
            page[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 40 * i, y, 0));
        }
        page[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 200, y, 0));
        host.idle();
        // Dragging right brings earlier bars in from the left, which lowers the start index.
        assertTrue("the drag shows earlier bars", unit.getStartIndex() < start);
    }

    /** The head, the MA text and the indicator window (MACD) show the bar under the cursor; its index. */
    private static int assertValuesOfBarUnderCursor(KlineVerticalPage chart) {
        KlineUnit unit = chart.getKlineUnit();
        // The bar index under the cursor, used to read each expected value.
        int i = unit.maxWindowPos();
        CurveData data = bars(chart);
        CurveLineCollection head = unit.getHeadTextHolder().getHeadItem();
        // The shown text is parsed and compared with a delta of 0, so the head must show the
        // data's exact value.
        assertEquals("close", data.getSeries(11).getValues()[i], Double.parseDouble(head.getLine(11).getValue()), 0);
        assertEquals("high", data.getSeries(8).getValues()[i], Double.parseDouble(head.getLine(8).getValue()), 0);
        assertEquals("low", data.getSeries(9).getValues()[i], Double.parseDouble(head.getLine(9).getValue()), 0);
        ColorTextItem ma5 = unit.getKlineModel().getItems().get(0);
        assertEquals("MA5", ma5.getLabel());
        // MA5 is compared within 0.005 of the data's series value.
        assertEquals(data.getSeries(30001).getValues()[i], Double.parseDouble(ma5.getValue()), 0.005);
        // Both averages start from the first close and are updated through bar i with smoothing
        // factors 2/13 and 2/27. These are the 12-bar and 26-bar exponential averages whose
        // difference is MACD's DIFF.
        double[] c = data.getSeries(11).getValues(), ema = {c[0], c[0]};
        for (int k = 1; k <= i; k++) {
            // Example: closes 100 then 113 give ema[0] = 100 + 13 * 2 / 13 = 102 and ema[1] = 100
            // + 13 * 2 / 27 ≈ 100.963, so DIFF ≈ 1.037.
            ema[0] += (c[k] - ema[0]) * 2 / 13;
            ema[1] += (c[k] - ema[1]) * 2 / 27;
        }
        // The first item of the indicator window's info layer is expected to be DIFF.
        ColorTextItem dif = chart.getCurveUnit(1).getCurveGraph().getInfoLayer().getItems().get(0);
        assertEquals("DIFF", dif.getLabel());
        assertEquals("the indicator window's MACD", ema[0] - ema[1], Double.parseDouble(dif.getValue()), 0.005);
        return i;
    }

    /** Opens the indicator list of the page's tool bar and picks the named indicator. */
    private void pickTech(Hexin main, String name) {
        // The tool bar's indicator button opens a popup in a window of its own, which is not under
        // the activity's decor view.
        main.findViewById(com.evtanix.android.futures.R.id.techlayout).performClick();
        host.idle();
        View popup = null;
        // Every window root is searched, and the last one holding the tool bar popup view is kept;
        // if none holds it, popup stays null.
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (AndroidHost.find(WindowManagerGlobal.getInstance().getRootView(root), KlineToolBarPopView.class) != null) {
                popup = WindowManagerGlobal.getInstance().getRootView(root);
            }
        }
        // The indicator is picked by its text inside that popup window.
        assertTrue(AndroidHost.click(popup, name));
    }

    /**
     * Null until the K-line unit and its model exist, so waits can poll it before the data
     * arrives.
     */
    private static CurveData bars(KlineVerticalPage chart) {
        return chart.getKlineUnit() == null || chart.getKlineUnit().getDataModel() == null ? null
                : chart.getKlineUnit().getDataModel().getCurveDrawer();
    }

    /**
     * Returns 0 while the unit's model or drawer is missing, so waits on a specific id keep
     * polling until then.
     */
    private static int techId(CurveUnit unit) {
        return unit.getDataModel() == null || unit.getDataModel().getCurveDrawer() == null ? 0
                : unit.getDataModel().getCurveDrawer().getTechId();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}
