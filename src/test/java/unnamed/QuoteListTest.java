package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.ProgramStart;

/**
 * The main contracts list from the program's start: the Quotes tab (tab 1), its "main" tab
 * (page 2203) fills the table from the stand-in quote server, a tap on the price column's header
 * asks for the list sorted by price, and a tap on a row opens that contract's curve page (2360).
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
