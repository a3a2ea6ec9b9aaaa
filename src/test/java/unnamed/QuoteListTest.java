package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.MetalFenshiVerticalPage;
import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.component.hangqing.qihuo.waipan.HQOuterFuturePage;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import start.MainScreen;
import start.ProgramStart;
import stubserver.Market;

/**
 * The main contracts list from the program's start: the Quotes tab (tab 1), its "main" tab
 * (page 2203) fills the table from the stand-in quote server and follows its pushed ticks, a tap on
 * the price column's header
 * asks for the list sorted by price, and a tap on a row opens that contract's time-share page (2360)
 * with its chart.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteListTest {

    @Test
    public void theMainContractsListSortsOnAHeaderTapAndARowOpensTheContract() throws Exception {
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.zhuli_btn);
        assertEquals(2203, currentPageId());

        AboveBottomBarDragableTable table = app.main.findViewById(R.id.gwqh_drag_table);
        ColumnDragableTable.TableAdapter adapter = table.getSimpleListAdapter();
        app.await(() -> adapter.getCount() > 2);
        assertTrue(adapter.getCount() > 2);
        // the stand-in's ticks are pushed to the list
        java.util.Map<String, String> prices = prices(adapter.getModel2());
        app.await(() -> !prices.equals(prices(adapter.getModel2())));
        assertNotEquals("the prices follow the ticks", prices, prices(adapter.getModel2()));

        // the header's content cells carry their content column index as id: 0 is the price (id 10)
        View price = table.findViewById(R.id.dragable_listview_header).findViewById(0);
        assertTrue(price.performClick());
        app.await(() -> descending(adapter.getModel2(), 10));
        assertTrue(descending(adapter.getModel2(), 10));

        ListView list = table.findViewById(R.id.dragable_listview);
        app.await(() -> list.getChildCount() > 0);
        String code = adapter.getModel2().getCell(0, 4);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.await(() -> currentPageId() == 2360);
        assertEquals(2360, currentPageId());
        assertEquals(code, MiddlewareProxy.getUiManager().getCurrentPageController().getStockCode());
        assertChartFills(app);
    }

    /**
     * The outer futures list: tab 1's outer tab (page 2222) lists the contracts of the abroad list
     * (custom_futures_list) with the stand-in's prices, and a row opens that contract (2351).
     */
    @Test
    public void theOuterFuturesListShowsTheAbroadContractsAndARowOpensOne() throws Exception {
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.btn_waipan);
        assertEquals(2222, currentPageId());

        HQOuterFuturePage table = findTable(app.main.findViewById(R.id.page_content), HQOuterFuturePage.class);
        ColumnDragableTable.TableAdapter adapter = table.getSimpleListAdapter();
        app.await(() -> adapter.getCount() == 3);
        assertEquals(3, adapter.getCount());
        String code = adapter.getModel2().getCell(0, 4);
        assertEquals(Market.code("CL"), code);

        ListView list = table.findViewById(R.id.dragable_listview);
        app.await(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.await(() -> currentPageId() == 2351);
        assertEquals(2351, currentPageId());
        assertEquals(code, MiddlewareProxy.getUiManager().getCurrentPageController().getStockCode());
    }

    /**
     * The foreign futures config the start asks (page 4022): the abroad list page 2368, opened on an
     * exchange as gotoQHList opens a list (action 73), shows the exchange's markets as its tabs and
     * its name as a delayed title, lists its contracts, and a contract opened from it is marked 延时.
     */
    @Test
    public void theAbroadListShowsAnExchangesTabsAndItsContractsAreMarkedDelayed() throws Exception {
        ProgramStart app = ProgramStart.start();
        app.await(() -> QihuoConfigManager.getInstance().getWaipanGroup("nymex") != null);
        StockAction open = new StockAction(1, 2368);
        open.setPendingAction(new PendingAction(73, "nymex"));
        MiddlewareProxy.executorAction(open);
        app.host.idle();
        assertEquals(2368, currentPageId());
        assertEquals("[全部][美原油]", MainScreen.texts(app.main.findViewById(R.id.bottombar)));
        assertTrue(MainScreen.texts(app.main.getWindow().getDecorView()).contains("[纽约商业交易所]"));

        AboveBottomBarDragableTable table = app.main.findViewById(R.id.gwqh_drag_table);
        ColumnDragableTable.TableAdapter adapter = table.getSimpleListAdapter();
        app.await(() -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        assertEquals(Market.code("CL"), adapter.getModel2().getCell(0, 4));
        ListView list = table.findViewById(R.id.dragable_listview);
        app.await(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.await(() -> currentPageId() == 2360);
        assertEquals(2360, currentPageId());
        TextView flag = app.main.findViewById(R.id.page_content).findViewById(R.id.tvFenshiStockFlag);
        app.await(() -> flag.isShown());
        assertEquals("延时", flag.getText().toString());
    }

    /**
     * The exchanges page: the quote tabs' market button opens page 2403 with the exchanges of the
     * market config (qihuo_market_url); an exchange opens its list page (2374) with its contracts, and a
 * row opens that contract's time-share page (2360), from which back returns to the list, and from
 * there to the exchanges.
     */
    @Test
    public void theMarketButtonOpensTheExchangesAndAnExchangeItsContracts() throws Exception {
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.hq_title_market);
        assertEquals(2403, currentPageId());

        View page = app.main.findViewById(R.id.page_content);
        assertTrue(AndroidHost.click(page, "大商所"));
        app.await(() -> currentPageId() == 2374);
        assertEquals(2374, currentPageId());
        AboveBottomBarDragableTable table = app.main.findViewById(R.id.gwqh_drag_table);
        ColumnDragableTable.TableAdapter adapter = table.getSimpleListAdapter();
        app.await(() -> adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("a contract of the exchange (Dalian, 66)", "66", adapter.getModel2().getCell(i, 34338));
        }
        assertEquals(Market.code("m"), adapter.getModel2().getCell(0, 4));

        ListView list = table.findViewById(R.id.dragable_listview);
        app.await(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.await(() -> currentPageId() == 2360);
        assertEquals(2360, currentPageId());
        assertEquals(Market.code("m"), MiddlewareProxy.getUiManager().getCurrentPageController().getStockCode());
        assertChartFills(app);

        // back returns to the exchange's list the contract was opened from, and then to the exchanges
        assertTrue(app.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        app.await(() -> currentPageId() == 2374);
        assertEquals(2374, currentPageId());
        assertTrue(app.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        app.await(() -> currentPageId() == 2403);
        assertEquals(2403, currentPageId());
    }

    /** The contract page (2360) shows its time-share chart with the stand-in's minutes. */
    private static void assertChartFills(ProgramStart app) throws InterruptedException {
        MetalFenshiVerticalPage chart = AndroidHost.find(app.main.findViewById(R.id.page_content), MetalFenshiVerticalPage.class);
        assertNotNull("the page shows the time-share chart", chart);
        app.await(() -> points(chart) > 0);
        assertTrue("the chart holds the stand-in's minutes", points(chart) > 0);
    }

    private static int points(MetalFenshiVerticalPage chart) {
        CurveSettings model = chart.getFenshiUnit() == null ? null : chart.getFenshiUnit().getDataModel();
        return model == null || model.getCurveDrawer() == null ? 0 : model.getCurveDrawer().getCount();
    }

    private static <T extends View> T findTable(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findTable(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Each row's contract code and price. */
    private static java.util.Map<String, String> prices(TableData rows) {
        java.util.Map<String, String> prices = new java.util.HashMap<>();
        for (int i = 0; rows != null && i < rows.getRowCount(); i++) {
            prices.put(rows.getCell(i, 4), rows.getCell(i, 10));
        }
        return prices;
    }

    private static int currentPageId() {
        return MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
    }

    private static boolean descending(TableData rows, int column) {
        if (rows == null || rows.getRowCount() < 2) {
            return false;
        }
        for (int i = 1; i < rows.getRowCount(); i++) {
            if (Double.parseDouble(rows.getCell(i - 1, column)) < Double.parseDouble(rows.getCell(i, column))) {
                return false;
            }
        }
        return true;
    }
}
