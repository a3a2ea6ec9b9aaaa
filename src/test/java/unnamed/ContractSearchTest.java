/*
 * Drives contract search through a full program start in one test and queries StockDatabaseService
 * directly in the other. The first types into the search page's EditText and waits on the results
 * list, the no-match view, then page 2360's chart and order book; codes and points turn these into
 * plain values the waits can poll. The second opens hexin.db, hands it to MiddlewareProxy.init and
 * counts the rows of querySearchDb cursors with rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.curve.view.MetalFenshiVerticalPage;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import start.ProgramStart;
import stubserver.Market;

/**
 * Contract search (page 2402) from the program's start: the home page's search box opens it, a
 * typed code lists the matches StockSearchClient gets from the server (or the contract database,
 * asset hexin.gif, when the server has none), an unmatched query shows the page's own
 * "nothing found" view, and a picked match opens its time-share page (2360) with its quotes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractSearchTest {

    @Config(instrumentedPackages = "sandbox.search") // a sandbox of its own: the statics of earlier starts in this JVM are not a fresh program's
    @Test
    public void theSearchPageListsMatchesAndShowsTheEmptyState() throws Exception {
        ProgramStart app = ProgramStart.start();
        // performClick returns true only when a click listener is set, so this also asserts that
        // the search box has one.
        assertTrue(app.main.findViewById(R.id.stock_search_view).performClick());
        // The looper is paused, so queued main-thread work runs only when host.idle is called.
        app.host.idle();
        assertEquals(2402, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());

        EditText input = app.main.findViewById(R.id.stock_search_edittext);
        ListView results = app.main.findViewById(R.id.stock_search_result_listview);
        View nothingFound = app.main.findViewById(R.id.view_no_stock);
        input.setText("rb");
        app.await(() -> codes(results.getAdapter()).contains(Market.code("rb")));
        assertTrue(codes(results.getAdapter()).contains(Market.code("rb")));
        assertEquals(View.VISIBLE, results.getVisibility());

        input.setText("QQQ");
        app.await(() -> nothingFound.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nothingFound.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // a picked result opens that contract's time-share page, with the stand-in's quotes of
        // that contract of the contract database
        String code = Market.code("TA");
        input.setText("TA");
        // Child views are awaited too, since performItemClick below passes the row's child view.
        app.await(() -> codes(results.getAdapter()).contains(code) && results.getChildCount() > 0);
        int row = 0;
        // Walks to the first EQBasicStockInfo row with the code; the wait above made sure one
        // exists, so the loop ends before the adapter's end.
        while (!(results.getAdapter().getItem(row) instanceof EQBasicStockInfo)
                || !code.equals(((EQBasicStockInfo) results.getAdapter().getItem(row)).getCode())) {
            row++;
        }
        results.performItemClick(results.getChildAt(row), row, results.getItemIdAtPosition(row));
        app.await(() -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2360);
        assertEquals(2360, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        assertEquals(code, MiddlewareProxy.getUiManager().getCurrentPageController().getStockCode());
        MetalFenshiVerticalPage chart = AndroidHost.find(app.main.findViewById(R.id.page_content), MetalFenshiVerticalPage.class);
        StockWDMM book = app.main.findViewById(R.id.five_buy_sale_new);
        // The best ask must be digits and dots, so only a numeric price passes.
        app.await(() -> points(chart) > 0 && book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG).matches("[0-9.]+"));
        assertTrue("the chart holds the contract's minutes", points(chart) > 0);
        assertTrue("the book shows its best ask", book.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG).matches("[0-9.]+"));
    }

    private static int points(MetalFenshiVerticalPage chart) {
        // Gives 0 while the unit, its model or its drawer is missing, so the wait can poll before
        // the chart is built.
        CurveSettings model = chart.getFenshiUnit() == null ? null : chart.getFenshiUnit().getDataModel();
        return model == null || model.getCurveDrawer() == null ? 0 : model.getCurveDrawer().getCount();
    }

    private static List<String> codes(ListAdapter adapter) {
        List<String> codes = new ArrayList<>();
        // A null adapter gives an empty list, and rows that are not EQBasicStockInfo are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof EQBasicStockInfo) {
                codes.add(((EQBasicStockInfo) adapter.getItem(i)).getCode());
            }
        }
        return codes;
    }

    /** The contract database's own matching: pinyin initials, code digits and names. */
    @Test
    public void theDatabaseMatchesPinyinCodesAndNames() {
        Context context = RuntimeEnvironment.getApplication();
        StockDatabaseService db = new StockDatabaseService(new AndroidDatabaseAdapter(context, "hexin.db"),
                new RecordDatabase(context));
        db.open();
        // The database goes in as the eleventh argument of MiddlewareProxy.init; every other
        // argument is null.
        MiddlewareProxy.init(null, null, null, null, null, null, null, null, null, null, db, null, null, null, null);
        StockSearchClient client = new StockSearchClient(new Handler(Looper.getMainLooper()));
        // Pinyin initials LWG and the name 螺纹钢 each find 2 rows, the code without its first two
        // characters at least 2; QQQ finds none, and an empty query gives null rather than a
        // cursor.
        assertEquals(2, rows(client.querySearchDb("LWG")));
        assertTrue(rows(client.querySearchDb(Market.code("rb").substring(2))) >= 2);
        assertEquals(2, rows(client.querySearchDb("螺纹钢")));
        assertEquals(0, rows(client.querySearchDb("QQQ")));
        assertNull(client.querySearchDb(""));
    }

    private static int rows(Cursor cursor) {
        // The cursor is closed in finally so it is released even when getCount throws; a null
        // cursor counts as 0 rows.
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
