package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtanix.android.component.firstpage.HangQingTable;
import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.android.component.hangqing.preview.view.TimeShareWithNewestPriceView;
import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.MainScreen;
import start.ProgramStart;

/**
 * The self-selected list from the program's start: contracts added from the main contracts list's
 * row menu show on the Quotes tab's self-selected page (2201), with their time-shares in its
 * time-share column, and its row menu moves one to the top and deletes another; the list the next
 * start reads keeps the result.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "sandbox.selfselected") // a sandbox of its own, as a fresh process: tests run earlier leave lists and pages in static state
public class SelfSelectedListTest {

    @Test
    public void addedMovedAndDeletedContractsSurviveARestart() throws Exception {
        // a user signed in on an earlier run: the record the sign-in stores (no sign-in stand-in)
        new UserInfoManager2("uname=user8&userid=10008&sid=s8", RuntimeEnvironment.getApplication());
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.zhuli_btn);

        AboveBottomBarDragableTable market = app.main.findViewById(R.id.gwqh_drag_table);
        ListView marketRows = market.findViewById(R.id.dragable_listview);
        app.await(() -> marketRows.getChildCount() > 2);
        String first = market.getSimpleListAdapter().getModel2().getCell(0, 4);
        String second = market.getSimpleListAdapter().getModel2().getCell(1, 4);
        menu(app, marketRows, 0, R.id.selfcode_edit_add);
        menu(app, marketRows, 1, R.id.selfcode_edit_add);

        app.tap(R.id.zixuan_btn);
        assertEquals(2201, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        HangQingSelfcodeTableLandscape self = find(app.main.findViewById(R.id.page_content),
                HangQingSelfcodeTableLandscape.class);
        ListView selfRows = self.findViewById(R.id.dragable_listview);
        // the list may also hold the default contracts the cloud store's first answer (no file yet) brings
        List<String> added = Arrays.asList(first, second);
        app.await(() -> shown(self, added).size() == 2);
        assertEquals(Arrays.asList(second, first), shown(self, added));
        app.await(() -> timeShareShown(selfRows, self, first) && timeShareShown(selfRows, self, second));
        assertTrue("the time-share column draws each contract's day",
                timeShareShown(selfRows, self, first) && timeShareShown(selfRows, self, second));

        menu(app, selfRows, shown(self, null).indexOf(first), R.id.selfcode_edit_totop);
        app.await(() -> shown(self, null).indexOf(first) == 0);
        assertEquals(0, shown(self, null).indexOf(first));
        menu(app, selfRows, shown(self, null).indexOf(second), R.id.selfcode_edit_delete);
        app.await(() -> !shown(self, null).contains(second));
        assertEquals(Arrays.asList(first), shown(self, added));

        SelfStockManager restarted = new SelfStockManager();
        restarted.initialize();
        List<String> stored = new ArrayList<>(Arrays.asList(restarted.getStockCodes()));
        assertEquals(0, stored.indexOf(first));
        assertFalse(stored.contains(second));
    }

    /**
     * A signed-in user with no saved list gets the program's default list (SelfStockSyncManager, on
     * the cloud store's "no file"), whose contracts the stand-in quotes: the self-selected page and
     * the home page's market table show their prices.
     */
    @Config(instrumentedPackages = "sandbox.selfselected.defaults")
    @Test
    public void aNewUsersDefaultListShowsItsPrices() throws Exception {
        new UserInfoManager2("uname=user9&userid=10009&sid=s9", RuntimeEnvironment.getApplication());
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.zixuan_btn);
        HangQingSelfcodeTableLandscape self = find(app.main.findViewById(R.id.page_content),
                HangQingSelfcodeTableLandscape.class);
        List<String> defaults = Arrays.asList("850001", "USDIND", "USDCNH", "@CL0Y", "BRN0Y");
        app.await(() -> priced(self).containsAll(defaults));
        assertTrue(priced(self).toString(), priced(self).containsAll(defaults));
        assertTrue(tabs.getChildAt(0).performClick());
        app.host.idle();
        View table = MainScreen.all(app.main.findViewById(R.id.first_page_content), HangQingTable.class).get(0);
        app.await(() -> MainScreen.texts(table).contains("[美元指数]") && !MainScreen.texts(table).contains("[--]"));
        assertTrue(MainScreen.texts(table), MainScreen.texts(table).contains("[美元指数]"));
        assertFalse(MainScreen.texts(table), MainScreen.texts(table).contains("[--]"));
    }

    /** The codes of the table's rows that show a price. */
    private static List<String> priced(ColumnDragableTable table) {
        List<String> codes = new ArrayList<>();
        TableData rows = table.getSimpleListAdapter().getModel2();
        for (int i = 0; rows != null && i < rows.getRowCount(); i++) {
            String price = rows.getCell(i, 10);
            if (price != null && !price.isEmpty() && !"--".equals(price)) {
                codes.add(rows.getCell(i, 4));
            }
        }
        return codes;
    }

    /** A visitor's "add" in the row menu asks for the sign-in and leaves the list as it was. */
    @Test
    public void aVisitorsAddOpensTheSignInInstead() throws Exception {
        ProgramStart app = ProgramStart.start();
        TabWidget tabs = app.main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(1).performClick());
        app.host.idle();
        app.tap(R.id.zhuli_btn);
        AboveBottomBarDragableTable market = app.main.findViewById(R.id.gwqh_drag_table);
        ListView marketRows = market.findViewById(R.id.dragable_listview);
        app.await(() -> marketRows.getChildCount() > 0);
        String code = market.getSimpleListAdapter().getModel2().getCell(0, 4);
        shadowOf(app.main).clearNextStartedActivities();

        menu(app, marketRows, 0, R.id.selfcode_edit_add);
        assertNotNull(shadowOf(app.main).getNextStartedActivity());
        assertFalse(MiddlewareProxy.isSelfStock(code));
    }

    /**
     * The time-share reply (4063) of a list holding one contract: its base price and its day's
     * points, which the reply decoder reads as lone numbers, are that contract's as they are of
     * each contract of a longer list.
     */
    @Test
    public void aLoneContractsTimeShareIsTakenAsOnesOfSeveral() throws Exception {
        List<Map<String, DataSeries>> got = new ArrayList<>();
        timeShare("2705", new double[]{3501, 3502}, 0, got::add);
        DataSeries series = got.get(0).get("rb2705");
        assertNotNull("the contract's time-share", series);
        assertEquals(3500f, series.getBaseValue(), 0);
        assertEquals(120, series.getIndex());
        assertEquals(Arrays.asList(3501.0, 3502.0), series.getValues());
    }

    /**
     * A later time-share reply of the contract that rewrites its last point and adds the next one
     * is merged into the list's cached curve.
     */
    @Test
    public void aTimeShareUpdatePastTheCachedEndIsMerged() throws Exception {
        TimeShareDataCache cache = TimeShareDataCache.getInstance();
        timeShare("2709", new double[]{3501, 3502}, 0, cache::mergeData);
        timeShare("2709", new double[]{3503, 3504}, 1, cache::mergeData);
        assertEquals(Arrays.asList(3501.0, 3503.0, 3504.0), cache.getAll().get("rb2709").getValues());
    }

    /** One contract's time-share reply (4063) of two points from index first, as the list takes it. */
    private static void timeShare(String month, double[] values, int first, FuturesDataListener listener) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        out.writeInt(0);
        out.writeInt(2);
        out.writeInt(2);
        for (int id : new int[]{10, 1}) {
            out.writeInt(id);
            out.writeInt(2);
            out.writeDouble(id == 10 ? values[0] : first);
            out.writeDouble(id == 10 ? values[1] : first + 1);
        }
        String[][] extra = {{"4", "rb" + month}, {"2", "螺纹钢" + month}, {"6", "3500"}, {"32789", "120"}, {"1", "2"}};
        out.writeShort(extra.length);
        for (String[] e : extra) {
            out.writeInt(Integer.parseInt(e[0]));
            out.writeShort(e[1].getBytes(StandardCharsets.UTF_8).length);
            out.write(e[1].getBytes(StandardCharsets.UTF_8));
        }
        MiniDataHead head = new MiniDataHead();
        head.setType(CacheItemFactory.KIND_CURVE);
        head.setFrameId(4063);
        head.setDataLength(bytes.size());
        new CurveDataLoader("", listener).receive(CacheItemFactory.create(bytes.toByteArray(), 0, bytes.size(), head, (Object) null));
    }

    /** A long press on the row at position, then a tap on the menu entry of that id. */
    private static void menu(ProgramStart app, ListView rows, int position, int entry) throws InterruptedException {
        app.await(() -> rows.getChildAt(position - rows.getFirstVisiblePosition()) != null);
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        float x = rows.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long at = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i * 50 <= ViewConfiguration.getLongPressTimeout(); i++) {
            app.host.idle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(at, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.getContentView().findViewById(entry).performClick());
        app.host.idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of code shows its time-share's curve, not the dashes of a contract without one. */
    private static boolean timeShareShown(ListView rows, ColumnDragableTable table, String code) {
        View row = rows.getChildAt(shown(table, null).indexOf(code) - rows.getFirstVisiblePosition());
        TimeShareWithNewestPriceView view = row == null ? null : find(row, TimeShareWithNewestPriceView.class);
        ImageView curve = view == null ? null : view.findViewById(R.id.timeShareView);
        return curve != null && curve.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) curve.getDrawable()).getBitmap() != TimeShareCurveView.getDashBitmap()
                && ((BitmapDrawable) curve.getDrawable()).getBitmap() == TimeShareDataCache.getInstance().getBitmap(code);
    }

    /** The codes the table shows, in order; only those of keep unless keep is null. */
    private static List<String> shown(ColumnDragableTable table, List<String> keep) {
        List<String> codes = new ArrayList<>();
        TableData rows = table.getSimpleListAdapter().getModel2();
        for (int i = 0; rows != null && i < rows.getRowCount(); i++) {
            if (keep == null || keep.contains(rows.getCell(i, 4))) {
                codes.add(rows.getCell(i, 4));
            }
        }
        return codes;
    }
}
