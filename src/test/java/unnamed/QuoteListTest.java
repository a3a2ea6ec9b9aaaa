package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The domestic futures list (page 2374): a table reply fills its rows in the reply's order, and a
 * tap on a column header stores the sort the next request sends. Staged until the table classes
 * are in the build.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuoteListTest {

    private static StuffTableStruct reply() {
        StuffTableStruct t = new StuffTableStruct(false);
        t.row = 2;
        t.tableId = new int[]{55, 4, 10, 34818};
        t.tableHead = new String[]{"名称", "代码", "最新", "涨幅"};
        t.col = t.tableId.length;
        t.dataTable.put(55, new String[]{"螺纹钢2605", "沪铜2605"});
        t.dataTable.put(4, new String[]{"rb2605", "cu2605"});
        t.dataTable.put(10, new String[]{"3512", "74990"});
        t.dataTable.put(34818, new String[]{"0.34%", "-0.01%"});
        for (int id : t.tableId) {
            t.colorTable.put(id, new int[]{0xFFFF0000, 0xFF00AA00});
        }
        return t;
    }

    @Test
    public void aTableReplyFillsTheListAndAHeaderTapSortsIt() {
        ViewGroup page = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.page_hangqing_gnqh_bottom_index_list, null);
        AboveBottomBarDragableTable table = page.findViewById(R.id.gwqh_drag_table);
        // the page framework brings the page to the foreground (Page.onStateChanged(2)) before any reply
        ((ComponentContainer) page).onComponentContainerForeground();
        table.onForeground();
        table.receive(reply());
        shadowOf(Looper.getMainLooper()).idle();

        ColumnDragableTable.TableAdapter adapter = table.getSimpleListAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("rb2605", adapter.getModel2().getCell(0, 4));

        // the header's content cells carry their content column index as id: 0 is "最新" (id 10)
        View header = page.findViewById(R.id.dragable_listview_header);
        View price = header.findViewById(0);
        assertNotNull(price);
        price.performClick();
        SortStateData sort = ColumnDragableTable.getSortStateData(table.getBaseDataCollect().getCtrlId());
        assertNotNull(sort);
        assertEquals(10, sort.getSortId());
        assertTrue(sort.getSortText().contains("sortid=10"));
    }
}
