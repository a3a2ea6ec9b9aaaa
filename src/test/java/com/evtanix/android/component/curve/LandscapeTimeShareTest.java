package com.evtanix.android.component.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.MetalFenshiHorizontalPage;
import com.evtanix.android.component.curve.view.landscape.JgsFiveDayFenshiPage;
import com.evtanix.android.component.curve.view.landscape.JgsTwoDayFenshiPage;
import com.evtanix.android.component.curve.view.landscape.LandCurvePageBottomBar;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LandscapeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AndroidHost;
import unnamed.CurveGraph;
import unnamed.CurveSettings;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import stubserver.Market;
import stubserver.QuoteTradeServer;

/**
 * The landscape time-share chart from the program's start: the contract's time-share page (2351)
 * turned to landscape by its bottom bar's 横屏 opens LandscapeActivity on page 2354, whose curve page
 * container shows the contract's series from the stand-in and draws its price line; its bottom
 * bar's 5日 and 2日 tabs show the five-day and two-day time-share pages of the contract's market
 * (FenshiLayoutHelper), which draw the days before today with today's points; each chart's time
 * scale shows the stand-in's trading session and leaves its slots for the rest of the session; a
 * long press shows the cursor's price floater with the minute's price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.landscapetimeshare")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeTimeShareTest {

    private static QuoteTradeServer server;
    private AndroidHost host;

    /** A quote server of this test's own that has traded five minutes, so today's time-share has a line to draw. */
    @BeforeClass
    public static void standIn() throws Exception {
        server = new QuoteTradeServer(0, 1000);
        for (int i = 0; i < 300; i++) {
            server.market.tick();
        }
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.close();
    }

    @Test
    public void theTimeSharePageTurnedToLandscapeShowsTheContractsSeriesOnEachTimeShareTab() throws Exception {
        stubserver.Main.startIfAbsent();
        start.ProgramStart.address(server.port());
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        LandScapeCurvePageContainer page = turnToLandscape(host, main, R.id.landscape);
        assertNotNull("the landscape time-share page is its curve page container", page);
        MetalFenshiHorizontalPage chart = AndroidHost.find(page, MetalFenshiHorizontalPage.class);
        await(() -> points(chart) > 1);
        assertTrue("the chart holds the stand-in's series", points(chart) > 1);
        assertEquals(Market.code("rb"), chart.getStockInfo().getCode());
        assertTrue("the chart draws the day's price line", lineReach(chart) >= 0);
        assertEquals("the axis holds the session's minutes", 240, chart.getFenshiUnit().getAxisPosList().get(0).length);
        assertEquals(sessionLabels(chart), timeLabels(chart));
        assertScalesDrawn(chart, chart.getFenshiUnit().getCurveGraph());
        // a long press shows the price floater at the cursor with the price of the minute under it
        CurveGraph graph = chart.getFenshiUnit().getCurveGraph();
        float y = graph.top + graph.getCurveHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, graph.left + graph.getWidth() * 0.3f,
                y, 0));
        await(chart::isCursorVisible);
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        assertEquals(chart.getFenshiUnit().getCurveData().getSeries(10).getValues()[chart.getFenshiUnit().maxWindowPos()],
                Double.parseDouble(chart.getFenshiUnit().getDataModel().getSeriesB().getItems().get(0).getValue()), 0);
        assertEquals(ThemeManager.getCurveColor("fenshi_fill_color"), shot.getPixel(graph.left + 5, (int) y));

        page.findViewById(R.id.item_5fenshi).performClick();
        JgsFiveDayFenshiPage fiveDays = AndroidHost.find(page, JgsFiveDayFenshiPage.class);
        assertNotNull("the 5日 tab shows the five-day page", fiveDays);
        // the stand-in's days are 240 minutes, a point each 5 minutes on the five-day chart
        // the points may arrive before the chart draws them across its days
        await(() -> points(fiveDays) > 4 * 48 && lineReach(fiveDays) > 2f / 3);
        assertTrue("the five-day chart holds the four days before today", points(fiveDays) > 4 * 48);
        assertTrue("its line reaches across the chart", lineReach(fiveDays) > 2f / 3);
        // the chart splits its times (HHmm) into days where they begin again: the four days
        // before today, then today's slots for the session's 240 minutes, which today's points begin
        assertArrayEquals(new int[]{48, 48, 48, 48, 49}, fiveDays.getFenshiUnit().getEveryDayPointsCount());
        assertEquals(sessionLabels(fiveDays), timeLabels(fiveDays));
        assertScalesDrawn(fiveDays, fiveDays.getFenshiUnit().getCurveGraph());

        page.findViewById(R.id.item_2fenshi).performClick();
        JgsTwoDayFenshiPage twoDays = AndroidHost.find(page, JgsTwoDayFenshiPage.class);
        assertNotNull("the 2日 tab shows the two-day page", twoDays);
        await(() -> points(twoDays) > 120 && lineReach(twoDays) > 0.45f);
        assertTrue("the two-day chart holds the day before today", points(twoDays) > 120);
        // today's half holds the slots of the session, which today's few points begin
        assertTrue("its line reaches across the day before today", lineReach(twoDays) > 0.45f);
        // the day before today, today's slots for the session's 240 minutes
        assertArrayEquals(new int[]{120, 121}, twoDays.getFenshiUnit().getEveryDayPointsCount());
        assertEquals(sessionLabels(twoDays), timeLabels(twoDays));
        assertScalesDrawn(twoDays, twoDays.getFenshiUnit().getCurveGraph());
    }

    @Test
    public void aTapOnTheJetonImageLeavesTheTimeShareTabSelected() throws Exception {
        stubserver.Main.startIfAbsent();
        start.ProgramStart.address(server.port());
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        LandScapeCurvePageContainer page = turnToLandscape(host, host.startToMainScreen(), R.id.landscape);
        LandCurvePageBottomBar bar = AndroidHost.find(page, LandCurvePageBottomBar.class);
        assertTrue(page.findViewById(R.id.item_jeton_access).performClick());
        host.idle();
        assertEquals(0, bar.getCurSelectTabIndexWithSub());
        assertTrue("the time-share tab stays highlighted",
                page.findViewById(R.id.item_fenshi).findViewById(R.id.item).isSelected());
    }

    /**
     * Opens rb's time-share page (2351) from the main screen; a new user's first time-share page
     * shows its guide over the screen, which holds the turn until it is touched away; then the
     * bottom bar's button of that id turns the page to LandscapeActivity on page 2354, whose curve
     * page container this returns.
     */
    public static LandScapeCurvePageContainer turnToLandscape(AndroidHost host, Hexin main, int button) throws InterruptedException {
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        host.await(400, () -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2351);
        host.idle();
        host.await(400, () -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        host.idle();
        PopupWindow guide = shadowOf(main.getApplication()).getLatestPopupWindow();
        long at = SystemClock.uptimeMillis();
        guide.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(guide.isShowing());
        assertTrue(MiddlewareProxy.getCurrentPage().getContentView().findViewById(button).performClick());
        Intent turn = shadowOf(main).getNextStartedActivity();
        assertEquals(2354, turn.getExtras().getInt("landscapeFrameId"));
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, turn).setup().get();
        host.await(400, () -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2354);
        host.idle();
        return AndroidHost.find(land.getWindow().getDecorView(), LandScapeCurvePageContainer.class);
    }

    /**
     * The right end of the time-share's price line (its colour, "white" in curveconfig.json) drawn
     * in the chart's graph, as a share of the graph's width; -1 when no pixel of it is drawn.
     */
    public static float lineReach(CurveSurfaceView chart) {
        if (chart.getWidth() == 0 || chart.getHeight() == 0) {
            return -1;
        }
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        CurveGraph graph = chart.getFenshiUnit().getCurveGraph();
        int line = ThemeManager.getCurveColor("white");
        for (int x = Math.min(shot.getWidth(), graph.left + graph.getWidth()) - 1; x >= graph.left; x--) {
            for (int y = graph.top; y < Math.min(shot.getHeight(), graph.top + graph.getCurveHeight()); y++) {
                int pixel = shot.getPixel(x, y);
                // the line is drawn smoothed: its edge pixels keep its colour at a lower alpha
                if ((pixel >>> 24) > 0 && Math.abs((pixel & 0xFF) - (line & 0xFF)) <= 4
                        && Math.abs((pixel >> 8 & 0xFF) - (line >> 8 & 0xFF)) <= 4
                        && Math.abs((pixel >> 16 & 0xFF) - (line >> 16 & 0xFF)) <= 4) {
                    return (x - graph.left) / (float) graph.getWidth();
                }
            }
        }
        return -1;
    }

    /** Draws the view and returns each text drawn from within the drawer's class, by its glyphs' box in the view. */
    public static Map<RectF, String> drawnTexts(View view, Class<?> drawer) {
        Map<RectF, String> drawn = new LinkedHashMap<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getClassName().equals(drawer.getName()))) {
                    Rect glyphs = new Rect();
                    paint.getTextBounds(text, 0, text.length(), glyphs);
                    float left = x - paint.measureText(text) * (paint.getTextAlign() == Paint.Align.RIGHT ? 1
                            : paint.getTextAlign() == Paint.Align.CENTER ? 0.5f : 0);
                    RectF box = new RectF(left + glyphs.left, y + glyphs.top, left + glyphs.right, y + glyphs.bottom);
                    getMatrix().mapRect(box);
                    drawn.put(box, text);
                }
            }
        });
        return drawn;
    }

    /**
     * Draws the chart and checks the labels its graph's scales draw: at least the top and bottom
     * of each vertical scale beside the grid and its time scale's entries beneath it, each whole
     * within the chart, as large as the first, and over no other.
     */
    public static void assertScalesDrawn(View chart, CurveGraph graph) {
        Map<RectF, String> drawn = drawnTexts(chart, CurveScale.class);
        int prices = 0, scales = 0;
        List<String> times = new ArrayList<>(), beneath = new ArrayList<>();
        for (CurveScale scale : graph.getScales()) {
            scales += scale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL ? 1 : 0;
            for (int i = 0; i < scale.getModel().getEntryCount(); i++) {
                if (scale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL) {
                    prices++;
                } else {
                    times.add(scale.getModel().getEntryText(i));
                }
            }
        }
        List<RectF> boxes = new ArrayList<>(drawn.keySet());
        // the graph's own, not those of another graph of the chart
        boxes.removeIf(box -> box.top < graph.top || box.top > graph.getBottom2() + 2 * box.height());
        for (RectF box : boxes) {
            assertTrue(drawn.get(box) + " at " + box, box.left >= 0 && box.right <= chart.getWidth()
                    && box.bottom <= chart.getHeight() && box.height() >= boxes.get(0).height() * 0.8f);
            if (box.top >= graph.top + graph.getCurveHeight()) {
                beneath.add(drawn.get(box));
            }
            for (RectF other : boxes.subList(boxes.indexOf(box) + 1, boxes.size())) {
                assertFalse(drawn.get(box) + " over " + drawn.get(other), RectF.intersects(box, other));
            }
        }
        String shown = drawn.values().toString();
        assertTrue("the prices beside the grid: " + shown, boxes.size() - beneath.size() >= 2 * scales
                && boxes.size() - beneath.size() <= prices);
        assertEquals(new HashSet<>(times), new HashSet<>(beneath));
    }

    /** The texts of the chart's time scale, from the left. */
    public static List<String> timeLabels(CurveSurfaceView chart) {
        List<String> labels = new ArrayList<>();
        for (CurveScale scale : chart.getFenshiUnit().getCurveGraph().getScales()) {
            for (int i = scale.getModel().getEntryCount() - 1;
                    scale.getOrientation() == CurveScale.ScaleOrientation.HORIZONTAL && i >= 0; i--) {
                labels.add(scale.getModel().getEntryText(i));
            }
        }
        return labels;
    }

    /** The stand-in's session of 240 minutes, from the time of day of the chart's first point (HHmm). */
    public static List<String> sessionLabels(CurveSurfaceView chart) {
        int first = (int) chart.getFenshiUnit().getDataModel().getCurveDrawer().getColumn(1).values[0];
        int start = first / 100 * 60 + first % 100;
        return Arrays.asList(String.format("%02d:%02d", start / 60 % 24, start % 60),
                String.format("%02d:%02d", (start + 240) / 60 % 24, start % 60));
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
