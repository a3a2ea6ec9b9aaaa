package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.StockCJMX;
import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.curve.LandscapeTimeShareTest;
import com.evtanix.android.component.curve.view.MetalFenshiVerticalPage;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.QuoteTradeServer;
import unnamed.CurveData;
import unnamed.CurveSettings;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.SharedPrefs;
import unnamed.StockColumnSet;
import stubserver.Market;

/**
 * The contract page from the program's start: a contract opened as the home page's quote cell opens
 * it (frame 2351 with the contract as its pending stock) shows the stand-in's time-share series
 * and draws its price line, and its order book, which follow the prices the stand-in's market
 * pushes, and on its price panel's 明细 tab its ticks, which follow them too; its head shows the
 * contract's price, high, low, volume and open interest, its title the contract's name; the chart's
 * time scale shows the trading session.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "sandbox.contractpage") // a sandbox of its own, as a fresh process: the sessions of tests run earlier still push to their receivers' ids
public class ContractPageTest {

    private static QuoteTradeServer server;
    private AndroidHost host;

    /**
     * A ticking quote server of this test's own, so another test's start of the shared one leaves
     * it alone; it has traded five minutes, so today's time-share has a line to draw.
     */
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
    public void aContractOpensWithItsTimeShareChartAndFollowsThePrices() throws Exception {
        Hexin main = startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2351);
        assertEquals(2351, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());

        MetalFenshiVerticalPage chart = find(main.getWindow().getDecorView(), MetalFenshiVerticalPage.class);
        assertNotNull("the page shows the time-share chart", chart);
        await(() -> points(chart) > 1);
        assertTrue("the chart holds the stand-in's minutes", points(chart) > 1);
        assertTrue("the chart draws the day's price line", LandscapeTimeShareTest.lineReach(chart) >= 0);
        // its time scale shows the stand-in's trading session, whose minutes the axis holds
        assertEquals(LandscapeTimeShareTest.sessionLabels(chart), LandscapeTimeShareTest.timeLabels(chart));
        LandscapeTimeShareTest.assertScalesDrawn(chart, chart.getFenshiUnit().getCurveGraph());
        assertEquals(240, chart.getFenshiUnit().getAxisPosList().get(0).length);

        // the stand-in's market ticks each second and pushes the page's curve again
        double first = lastPrice(chart);
        await(() -> lastPrice(chart) != first);
        assertNotEquals("the chart follows the pushed prices", first, lastPrice(chart), 0);

        // the price panel's order book (its 五档 tab) shows the stand-in's quotes and follows them too
        StockWDMM book = main.findViewById(R.id.five_buy_sale_new);
        await(() -> String.valueOf(book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG)).matches("[0-9.]+"));
        String ask = book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG);
        assertTrue("the book shows the best ask: " + ask, ask.matches("[0-9.]+"));
        await(() -> !ask.equals(book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG)));
        assertNotEquals("the book follows the prices", ask, book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG));

        // its 明细 tab shows the tick list with the stand-in's trades, and adds those it pushes
        assertTrue(main.findViewById(R.id.head_mingxi).performClick());
        StockCJMX ticks = main.findViewById(R.id.cjmx_component);
        await(() -> rows(ticks) > 0);
        int shown = rows(ticks);
        assertTrue("the tick list shows the stand-in's trades", shown > 0);
        await(() -> rows(ticks) > shown);
        assertTrue("the tick list adds the pushed trades", rows(ticks) > shown);

        // the head asks for the contract's quote and shows its price; a tick row draws
        FenShiHeadLineView head = main.findViewById(R.id.fenshi_headline_view);
        await(() -> !head.getZhangDieData()[0].startsWith("--"));
        assertTrue("the head shows the price: " + head.getZhangDieData()[0], head.getZhangDieData()[0].matches("[0-9.]+ .*"));
        // and the day's high, low, volume, open interest and its change on the day before
        await(() -> headFields(head).get("持仓").matches("[0-9]+"));
        for (String field : new String[]{"高", "低", "量", "持仓", "日增"}) {
            assertTrue(field + ": " + headFields(head), headFields(head).get(field).matches("-?[0-9.]+"));
        }
        assertDrawnWhole(head, main.getWindow().getDecorView().getWidth());
        // the title shows the contract's name
        TextView title = main.findViewById(R.id.navi_title);
        await(() -> Market.name("rb").contentEquals(title.getText()));
        assertEquals(Market.name("rb"), title.getText().toString());
        assertTrue(title.isShown());
        View row = ticks.getAdapter().getView(ticks.getHeaderViewsCount(), null, ticks);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        row.draw(new Canvas(Bitmap.createBitmap(720, Math.max(1, row.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Each text the head draws lies within the screen, off its edges, and over no other text. */
    private static void assertDrawnWhole(FenShiHeadLineView head, int screenWidth) {
        java.util.Map<RectF, String> drawn = LandscapeTimeShareTest.drawnTexts(head, head.getClass());
        int[] at = new int[2];
        head.getLocationOnScreen(at);
        java.util.List<RectF> boxes = new java.util.ArrayList<>(drawn.keySet());
        assertTrue(drawn.values().toString(), drawn.containsValue("日增") && drawn.containsValue("量"));
        for (RectF box : boxes) {
            assertTrue(drawn.get(box) + " at " + box, at[0] + box.left > 0 && at[0] + box.right < screenWidth
                    && box.top >= 0 && box.bottom <= head.getHeight());
            for (RectF other : boxes.subList(boxes.indexOf(box) + 1, boxes.size())) {
                assertTrue(drawn.get(box) + " over " + drawn.get(other), !RectF.intersects(box, other));
            }
        }
    }

    /** The head's labelled values (its fields from the fourth on) by their labels. */
    private static java.util.Map<String, String> headFields(FenShiHeadLineView head) {
        StockColumnSet fields;
        try {
            java.lang.reflect.Field data = FenShiHeadLineView.class.getDeclaredField("data");
            data.setAccessible(true);
            fields = (StockColumnSet) data.get(head);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        java.util.Map<String, String> shown = new java.util.HashMap<>();
        for (int i = 3; i < fields.getColumnNames().length; i++) {
            String[] value = fields.getData()[i];
            shown.put(fields.getColumnNames()[i], value == null ? "--" : value[0]);
        }
        return shown;
    }

    private static int rows(StockCJMX ticks) {
        return ticks.getAdapter() == null ? 0 : ticks.getAdapter().getCount() - ticks.getHeaderViewsCount();
    }

    private static int points(MetalFenshiVerticalPage chart) {
        CurveSettings model = chart.getFenshiUnit() == null ? null : chart.getFenshiUnit().getDataModel();
        return model == null || model.getCurveDrawer() == null ? 0 : model.getCurveDrawer().getCount();
    }

    private static double lastPrice(MetalFenshiVerticalPage chart) {
        CurveData curve = chart.getFenshiUnit().getDataModel().getCurveDrawer();
        return curve.getColumn(10).values[curve.getCount() - 1];
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(750, done);
        host.idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The start as the program runs it: launcher, consent agreed, then the screen it opens. */
    private Hexin startToMainScreen() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        start.ProgramStart.address(server.port());
        host = new AndroidHost(app);
        return host.startToMainScreen();
    }
}
