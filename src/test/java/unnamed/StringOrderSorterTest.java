/*
 * Drives StringOrderSorter.sortIndices, which returns the original row indices in sorted order for
 * a column, a sort mode and a direction. The cases cover numbers in mode 2, Chinese names in mode
 * 1, duplicate codes, and the mode 4 column in descending order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local sort of a table column (DragableListViewItemExt): values, names and long/short. */
@RunWith(RobolectricTestRunner.class)
public class StringOrderSorterTest {

    @Test
    public void numbersSortAndEmptyCellsStayLast() {
        String[] column = {"1.5%", "--", "-0.3%", "12.0%"};
        // Ascending: -0.3% (index 2), 1.5% (0), 12.0% (3), and "--" (1) goes after them.
        assertArrayEquals(new int[]{2, 0, 3, 1}, StringOrderSorter.sortIndices(column, 2, true));
        // The column is built again because sortIndices reorders the array it is given, as
        // equalCodesKeepEveryRow asserts. Descending gives 12.0% (3), 1.5% (0), -0.3% (2), and
        // "--" (1) is still last.
        column = new String[]{"1.5%", "--", "-0.3%", "12.0%"};
        assertArrayEquals(new int[]{3, 0, 2, 1}, StringOrderSorter.sortIndices(column, 2, false));
    }

    @Test
    public void chineseNamesSortByPinyin() {
        String[] names = {"螺纹钢", "白糖", "豆粕"};
        // By pinyin, 白糖 (b) comes before 豆粕 (d), which comes before 螺纹钢 (l), so the result is 1,
        // 2, 0.
        assertArrayEquals(new int[]{1, 2, 0}, StringOrderSorter.sortIndices(names, 1, true));
    }

    @Test
    public void equalCodesKeepEveryRow() {
        String[] codes = {"rb2405", "cu2405", "rb2405"};
        int[] order = StringOrderSorter.sortIndices(codes, 1, true);
        // Both "rb2405" rows are still there after the sort, and the array itself now holds the
        // sorted values.
        assertArrayEquals(new String[]{"cu2405", "rb2405", "rb2405"}, codes);
        assertEquals(1, order[0]);
    }

    @Test
    public void longSortsAboveShortWhenDescending() {
        String[] sides = {"\u7a7a", "\u591a", "\u7a7a"};
        // Index 1 holds the one value that differs from the other two, and it comes first in
        // descending order.
        assertEquals(1, StringOrderSorter.sortIndices(sides, 4, false)[0]);
    }
}
