/*
 * Fills one list row with a contract's cached curve bitmap, its newest price and its change rate.
 * bindCurveItem reads the two texts from the row's table cells and the bitmap and colour from
 * TimeShareDataCache. clearCurveItem resets a row instead. Both end in showTimeShareView, which
 * reuses or inserts the curve view as the first child of the row's content layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.component.hangqing.preview.view.TimeShareWithNewestPriceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.plat.android.HexinApplication;

/**
 * 幻灯分时数据绑定.
 */
public final class TimeShareItemBinder {

    /**
     * 绑定分时曲线.
     *
     * @param context    上下文.
     * @param item       item 负责item的数据填充.
     * @param index      索引.
     * @param tableData  数据源.
     * @param key        key.
     * @param layoutSize 列宽.
     */
    public static void bindCurveItem(Context context, DragableListViewItem item, int index, TableData tableData, String key, int layoutSize) {
        if (item == null) {
            return;
        }
        // Reads column ids 10 and 34818 of row index. Without table data both texts show "--".
        String newestPrice = tableData == null ? "--" : tableData.getCell(index, 10);
        String upDownRate = tableData == null ? "--" : tableData.getCell(index, 34818);

        TimeShareDataCache dataCache = TimeShareDataCache.getInstance();
        // Returns the dash placeholder when the cache is empty or has no curve for key. It returns
        // null only for a null key while the cache is non-empty.
        Bitmap bitmap = dataCache.getBitmap(key);
        int color = dataCache.getColor(key);
        showTimeShareView(context, item, bitmap, newestPrice, upDownRate, color, layoutSize);
    }

    /**
     * 预置为无效数据展示状态 提示无法获取
     */
    public static void clearCurveItem(Context context, DragableListViewItem item, int layoutSize) {
        if (context == null || item == null) {
            return;
        }
        // Passes no bitmap: color 0 makes the view replace any curve it already shows with the
        // dash bitmap, and the texts reset to "--".
        showTimeShareView(context, item, null, "--", "--", 0, layoutSize);
    }

    private static void showTimeShareView(Context context, DragableListViewItem item,
                                          Bitmap bitmap, String newest, String upDownRate, int color, int layoutSize) {
        if (item == null || upDownRate == null || newest == null) {
            return;
        }
        RelativeLayout rl_resource = item.findViewById(R.id.lv_item_resource);
        LinearLayout linearLayout = rl_resource.findViewById(R.id.item_content);
        // The view is three columns wide, and its height matches the 49dp dash placeholder.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                3 * layoutSize,
                HexinApplication.getDimensionPixelOffset(R.dimen.dimen_49dp)
        );
        layoutParams.gravity = Gravity.START;
        TimeShareWithNewestPriceView timeShareView;
        // Reuses the view already at position 0, so a rebound row does not gain a second curve
        // view.
        if (linearLayout.getChildAt(0) instanceof TimeShareWithNewestPriceView) {
            timeShareView = (TimeShareWithNewestPriceView) linearLayout.getChildAt(0);
            timeShareView.setLayoutParams(layoutParams);
        } else {
            timeShareView = new TimeShareWithNewestPriceView(context);
            timeShareView.setLayoutParams(layoutParams);
            linearLayout.addView(timeShareView, 0);
        }

        // A null bitmap keeps whatever picture the view already shows.
        if (bitmap != null) {
            timeShareView.setTimeSharingView(bitmap);
        }
        timeShareView.setNewPrice(newest, color);
        timeShareView.setUpDownRate(upDownRate, color);
        timeShareView.setLayoutWidth(layoutSize);
    }
}
