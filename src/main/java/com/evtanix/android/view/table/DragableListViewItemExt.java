/*
 * Renders and drives the header row of a column-draggable table, and tracks which column it is
 * sorted by. setValue builds one header cell per column: the fixed first column goes into
 * headerLayout, and the other columns go into contentLayout with each cell's text view id set to
 * its column index. Tapping a sortable cell runs onClick, which maps that id to columnIds[id + 1],
 * flips sortOrder and the arrow icon, and then takes one of two paths. For a CHICANG header with a
 * header table, it sorts the adapter's rows in place. Otherwise it stores the choice in
 * ColumnDragableTable's static per-control map and asks the DragableHeaderClickListener to reload.
 * In restore mode the fixed column turns into a resume button whose tap clears the stored sort.
 * setModel must run before any click or bind, because most paths read columnModel.
 */
package com.evtanix.android.view.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.android.weituo.component.WeiTuoBaseColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.TradeCalcUtil;
import unnamed.CommonKt;
import unnamed.ChiCangListModel;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.SortConfig;
import unnamed.SortStateData;
import unnamed.BehaviorTracker;
import unnamed.StringOrderSorter;
import unnamed.TableData;

/**
 * The sort selection (selectedColumn, sortId, sortOrder, sortActive) lives in fields so it
 * survives rebinds and theme changes. headerType picks one of three header kinds, which differ in
 * icons, column widths and whether rows are sorted locally.
 */
public class DragableListViewItemExt extends DragableListViewItem
        implements View.OnClickListener {
    public static final int SELFCODE_TABLE_HEADER = 2;

    public static final int CHICANG_TABLE_HEADER = 1;

    /**
     * These are the values for headerType. CHICANG_TABLE_HEADER switches to triangle arrows,
     * per-column widths and local row sorting. SELFCODE_TABLE_HEADER only shifts the child index
     * when existing cells are reused.
     */
    public static final int HANGQING_TABLE_HEADER = 0;
    /**
     * Gravity per column index i for CHICANG headers in setValue, where i counts the fixed column
     * as 0. There are nine entries, so the first column is left-aligned, the next two centred and
     * the rest right-aligned.
     */
    private static final int[] columnGravities = {
            Gravity.LEFT,
            Gravity.CENTER,
            Gravity.CENTER,
            Gravity.RIGHT,
            Gravity.RIGHT,
            Gravity.RIGHT,
            Gravity.RIGHT,
            Gravity.RIGHT,
            Gravity.RIGHT

    };
    protected View topDivider;
    /**
     * Restore mode: when a sort is active, the fixed cell shows a resume button instead of its
     * title.
     */
    protected boolean restoreState = false;
    /**
     * 标题右侧箭头
     */
    protected ImageView rightArrowView;
    /**
     * 被选中的列
     */
    private int selectedColumn = -1;

    // 上一次被点击的列
    private int lastSelectedColumn = -1;
    // 排序标准
    private int sortId = -1;
    // 排序指针
    private int sortOrder = 0;
    /**
     * The name of the sorted column. Only onClick sets it, and only for non-CHICANG headers; it is
     * saved as the sortColumn of the stored state.
     */
    private String sortKey;
    /**
     * Saved as the marketid entry of the stored sort sequence; -1 until setmMarketId is called.
     */
    private int marketId = -1;
    private boolean sortable = true;
    /**
     * Whether a sort is in effect. For CHICANG headers, a third tap on the same column switches it
     * off. In restore mode it decides between the resume button and the plain fixed cell.
     */
    private boolean sortActive = false;
    
    /**
     * Read only by bindFixedColumn; when true, the fixed cell shows an edit label and icon instead
     * of the column title.
     */
    private boolean editButtonVisible;// 是否显示编辑按钮，只针对固定列生效
    /**
     * The fixed-column text view. It is set only in setValue's fixColumnMode branch, and the
     * resume and removeSortStatus paths dereference it.
     */
    protected AutoScaleTextView fixedTextView;

    /**
     * The table model. onClick, initDefaultSelect, saveSelect and the sorting code read column
     * ids, names and cells from it.
     */
    private TableData columnModel;

    /**
     * Column ids, not column indexes, whose taps onClick ignores.
     */
    private int[] disableSortIds = null;
    private DragableHeaderClickListener dragableHeaderListener;
    /**
     * 各列是否显示侧边图标
     */
    private boolean[] sideDrawableFlags;

    /**
     * Cached by getFontSize; 0 means not yet computed.
     */
    private float fontSize = 0;
    /**
     * Per-column sortable flags, indexed by column index. A null array means every column is
     * sortable.
     */
    private boolean[] itemSortable;
    /**
     * The cell that currently carries the sort icon, so it can be cleared when the sort is removed
     * or restored.
     */
    private View selectedView;

    /**
     * When false, setValue inflates the fixed header cell but never adds it to the layout.
     */
    private boolean fixColumnMode = false;
    private int selectedIndex = -1;

    /**
     * Loaded once per instance. The order_* icons serve normal headers, and the themed up/down
     * arrows serve CHICANG headers.
     */
    private Drawable orderDescDrawable = getResources().getDrawable(
            R.drawable.order_desc);
    private Drawable orderAscDrawable = getResources().getDrawable(
            R.drawable.order_asc);
    private Drawable headerArrowDownDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(
            R.drawable.funds_flow_header_arrow_down));
    private Drawable headerArrowUpDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(
            R.drawable.funds_flow_header_arrow_up));
    /**
     * When true, isChiCangList skips local re-sorting, and the next tap first calls
     * chiCangExtSortClicked on the holdings table.
     */
    private boolean chiCangSortPaused = false;// 持仓列表排序是否暂停


    private WeiTuoBaseColumnDragableTable headerTable;
    private SideDrawableClickListener sideDrawableListener;
    private int headerType = HANGQING_TABLE_HEADER;

    /**
     * Parsed from a string resource in onFinishInflate; a non-positive value falls back to 1.
     */
    float imageMagnification = 1;
    /**
     * Gap between a header title and its sort icon.
     */
    private int dividerPaddingPx = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
    private int fixedColumnGravity = Gravity.CENTER;
    private int contentColumnGravity = Gravity.CENTER;
    private int paddingLeftPx = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
    private int textLeftPaddingPx = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);

    private int topDividerColorResId = 0;
    private int bottomDividerColorResId = 0;
    /**
     * A colour resource id, resolved through ThemeManager each time a cell is coloured, so theme
     * switches take effect on rebind.
     */
    private int textColorResId = R.color.theme_text_666666_aaaaaa;

    public DragableListViewItemExt(Context context) {
        super(context);
    }

    public DragableListViewItemExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 暂停排序功能
     *
     * @param flag
     */
    public void setChiCangListSortPause(boolean flag) {
        // Only the flag is stored here; it takes effect on the next tap or the next isChiCangList
        // call.
        chiCangSortPaused = flag;
    }

    public void setHeaderTable(WeiTuoBaseColumnDragableTable headerTable) {
        // Local holdings sorting needs this table. Without it, isChiCangList returns false and
        // taps follow the save-and-notify path.
        this.headerTable = headerTable;
    }

    public WeiTuoBaseColumnDragableTable getmHeaderTable() {
        return headerTable;
    }

    public int getmHeaderType() {
        return headerType;
    }

    public void setmMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Float.valueOf throws NumberFormatException if the resource text is not a number, so the
        // resource must hold a numeric string.
        imageMagnification = Float.valueOf(getContext().getResources().getString(R.string.img_magnification));
        topDivider = findViewById(R.id.top_divider);
        if (imageMagnification <= 0) {
            imageMagnification = 1.0f;
        }
    }

    public void initTheme() {
        // CHICANG headers keep their own look. The early return also leaves rightArrowView null,
        // so setRightArrowVisiable does nothing for them.
        if (headerType == CHICANG_TABLE_HEADER) {
            return;
        }
        rightArrowView = (ImageView) findViewById(R.id.item_right_arrow);
        rightArrowView.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.hangqing_table_header_arrow));
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f6f7f8_212125));
    }

    public void notifyReInitTheme() {
        initTheme();
        // Passes the current model's names and selected rows back to setValues so the existing
        // cells are rebound after the theme changes.
        if (columnModel != null) {
            setValues(columnModel.columnNames, columnModel.selectedRows);
        }
    }

    public void setSortable(boolean sortable) {
        // When false, setValue attaches no click listeners and reSetSelectView returns at once.
        this.sortable = sortable;
    }

    /**
     * 设置是否是恢复模式，即为帧结构模式
     *
     * @param fixColumnMode 是否为帧结构
     */
    public void setFixColumnVisisble(boolean fixColumnMode) {
        this.fixColumnMode = fixColumnMode;
    }

    public void setModel(TableData data) {
        columnModel = data;
        // initDefaultSelect dereferences columnModel, so data must not be null.
        initDefaultSelect();
    }

    public void setRightArrowVisiable(boolean visiable) {

        // rightArrowView is only assigned in initTheme, so calls made before it, or on CHICANG
        // headers, are ignored.
        if (rightArrowView == null) {
            return;
        }
        if (visiable) {
            rightArrowView.setVisibility(View.VISIBLE);
        } else {
            rightArrowView.setVisibility(View.GONE);
        }
    }

    public void reSetSelectView() {
        // Redraws the sort icon after the cells were rebound. It looks cells up by id, which works
        // because setValue gives each sortable text view the id of its column index.
        if (!sortable) {
            return;
        }
        // The selection moved since the last draw, so the old column's icon is cleared first.
        if (lastSelectedColumn != selectedColumn && lastSelectedColumn != -1) {
            TextView lastSelectedView = (TextView) findViewById(lastSelectedColumn);
            lastSelectedView.setCompoundDrawables(null, null, null, null);
        }
        DrawableTextView selecteDrawableTextView = (DrawableTextView) findViewById(selectedColumn);

        if (null != selecteDrawableTextView) {
            lastSelectedColumn = selectedColumn;
            selectedView = selecteDrawableTextView;
            // The icon is drawn only when a sort is active. An inactive selection keeps its column
            // but shows no arrow.
            if (sortActive) {
                if (headerType != CHICANG_TABLE_HEADER) {
                    if (sortOrder == 1) {
                        selecteDrawableTextView.setDrawable(2, orderAscDrawable);
                    } else {
                        selecteDrawableTextView.setDrawable(2, orderDescDrawable);
                    }
                } else { // 持仓列表显示三角箭头
                    if (sortOrder == 1) {
                        selecteDrawableTextView.setDrawable(2, headerArrowUpDrawable);
                    } else {
                        selecteDrawableTextView.setDrawable(2, headerArrowDownDrawable);
                    }
                }
            }
        }
    }

    public void setRestoreButtonVisibility(boolean visibility) {
        restoreState = visibility;
        // Restore mode implies fixed-column mode, so setValue will create the fixed cell that
        // becomes the resume button.
        if (restoreState) {
            fixColumnMode = true;
        }
    }

    public void clearDragableHeaderViewOnClickListener() {
        dragableHeaderListener = null;
    }

    public void setDragableHeaderViewOnClickLister(DragableHeaderClickListener listener) {
        this.dragableHeaderListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The side icon container is also routed here. Its id is imageViewLayout, so it is handled
        // before the column lookup and never treated as a column.
        if (v.getId() == R.id.imageViewLayout) {
            BehaviorTracker.logPageToggle("shuoming",true);
            if (sideDrawableListener != null) {
                sideDrawableListener.onSideDrawableClicked(v);
            }
            return;
        }
        if (columnModel == null) {
            return;
        }
        // A content cell's id is its index among the scrollable columns, and columnIds[0] belongs
        // to the fixed column, hence the +1. For example, tapping the third content cell (id 2)
        // reads columnIds[3].
        int index = v.getId() + 1;
        int[] columnIds = columnModel.getColumnIds();
        if (columnIds == null || index < 0 || index >= columnIds.length) {
            return;
        }
        int id = columnIds[index];
        // Disabled ids are matched against the column id, so a listed column ignores taps even
        // though it carries a listener.
        if (disableSortIds != null) {
            for (int disable : disableSortIds) {
                if (id == disable) {
                    return;
                }
            }
        }
        // On the first sort in restore mode, the fixed cell becomes the resume button. The column
        // title it held is taken from the tag so it can be restored later.
        if (restoreState && sortActive == false) {
            sortActive = true;
            bindResumeButton((String) fixedTextView.getTag());
        }
        // Arrows are wiped from every content cell, so only the column about to be drawn shows
        // one.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            clearCompoundDrawables(contentLayout.getChildAt(i));
        }
        // For CHICANG headers, the fixed header cell also carries a clickable text view with id 0.
        // Clearing it and resetting its id to -1 leaves id 0 only on the first content cell.
        if (headerType == CHICANG_TABLE_HEADER) {
            View header = headerLayout.getChildAt(0);
            clearCompoundDrawables(header);
            setHeaderViewIndex(header);
        }
        // updateSortIcon compares v's id against the previous selectedColumn to decide between a
        // toggle and a fresh column. selectedColumn must therefore be updated only after the call.
        selectedView = v;
        updateSortIcon(selectedView);
        selectedColumn = v.getId();
        lastSelectedColumn = selectedColumn;
        // For CHICANG headers, sortId is a column index into the cell rows, with index 1 skipped.
        // Column id 0 gives 1, id 1 gives 3, and id 2 gives 4.
        if (headerType == CHICANG_TABLE_HEADER) {
            sortId = selectedColumn + 1;
            if (selectedColumn > 0)
                sortId = sortId + 1;
        } else {
            // For other headers, sortId is the server column id and sortKey its name, both read at
            // id+1.
            sortId = columnModel.getColumnIds()[selectedColumn + 1];
            sortKey = columnModel.getColumnNames()[selectedColumn + 1];
        }
        // isChiCangList also re-sorts the rows when a sort is active. When the tap switched
        // sorting off, the holdings table is asked for its saved structure instead.
        if (isChiCangList()) {
            scrollToTimeShareView();
            if (!sortActive) {
                ((ChiCangColumnDragableTable) headerTable).getSavedTableStruct();
            }
        } else {
            // Persists the new state before notifying, so the listener's reload can read it from
            // ColumnDragableTable.
            saveSelect();
            if (dragableHeaderListener != null) {
                dragableHeaderListener.dataSetChanged(sortId);
            }
        }
    }

    /**
     * The fixed cell's first child is its text view.
     */
    private void setHeaderViewIndex(View header) {
        if (header instanceof ViewGroup) {
            ((ViewGroup) header).getChildAt(0).setId(-1);
        }
    }

    /**
     * Every header cell is a LinearLayout whose first child is the DrawableTextView holding the
     * icon.
     */
    private void clearCompoundDrawables(View v) {
        if (v instanceof ViewGroup) {
            View c = ((ViewGroup) v).getChildAt(0);
            if (c instanceof DrawableTextView)
                ((DrawableTextView) c).setCompoundDrawables(null, null, null, null);
        }
    }

    private void updateSortIcon(View v) {
        // Non-CHICANG headers toggle between two states. The same column flips sortOrder 1↔0, a
        // new column starts at 0 with the descending icon, and sortActive is left untouched.
        if (headerType != CHICANG_TABLE_HEADER) {
            if (selectedColumn == v.getId()) {
                if (sortOrder == 1) {
                    sortOrder = 0;
                    ((DrawableTextView) v).setDrawable(2, orderDescDrawable);
                } else {
                    sortOrder = 1;
                    ((DrawableTextView) v).setDrawable(2, orderAscDrawable);
                }
            } else {
                sortOrder = 0;
                ((DrawableTextView) v).setDrawable(2, orderDescDrawable);
            }
        } else {
            // CHICANG headers cycle through three states on the same column: active 0 (down
            // arrow), then active 1 (up arrow), then inactive with no icon, then active 0 again. A
            // different column always starts at active 0.
            if (chiCangSortPaused) {
                ((ChiCangColumnDragableTable) headerTable).chiCangExtSortClicked();
            }
            if (selectedColumn == v.getId()) {
                if (sortOrder == 0 && sortActive) {
                    sortOrder = 1;
                    ((DrawableTextView) v).setDrawable(2, headerArrowUpDrawable);
                } else if (sortOrder == 1 && sortActive) {
                    sortActive = false;
                    ((DrawableTextView) v).setCompoundDrawables(null, null, null, null);
                } else if (!sortActive) {
                    sortOrder = 0;
                    sortActive = true;
                    ((DrawableTextView) v).setDrawable(2, headerArrowDownDrawable);
                }
            } else {
                sortOrder = 0;
                sortActive = true;
                ((DrawableTextView) v).setDrawable(2, headerArrowDownDrawable);
            }
        }
    }

    /**
     * Returns true only for a CHICANG header that has a header table. When a sort is active and
     * not paused, it also re-sorts the rows as a side effect.
     */
    public boolean isChiCangList() {
        boolean isChiCangList = false;
        if (headerType == CHICANG_TABLE_HEADER && headerTable != null) {
            isChiCangList = true;
            if (sortActive && !chiCangSortPaused) {
                addTimeShareHeader();
            }
        }
        return isChiCangList;
    }

    /**
     * Rebuilds the model from the adapter and sorts its rows by column sortId. Only the rows
     * before the last one take part; the last row keeps its position. A missing adapter model is
     * replaced with an empty TableData(-1).
     */
    private synchronized void addTimeShareHeader() {

        // 从适配器重新获取数据并排序
        columnModel = headerTable.getSimpleListAdapter() != null ? headerTable
                .getSimpleListAdapter().getModel2() : null;
        if (columnModel == null) {
            columnModel = new TableData(-1);
            return;
        }
        if (columnModel.cells.length <= 1) {// 没数据
            return;
        }
        String[] shares = new String[columnModel.cells.length - 1];
        String[] handNumber = new String[columnModel.cells.length - 1];

        for (int i = 0; i < columnModel.cells.length - 1; i++) {
            shares[i] = columnModel.cells[i][sortId];
            // The key for column 0 joins columns 0 and 1, unless column 0 is "--".
            if (sortId == 0 && !"--".equals(columnModel.cells[i][0])) {
                shares[i] += columnModel.cells[i][1];
            }
            // Column 3 also needs column 2 to build its combined key below.
            if (sortId == 3) {
                handNumber[i] = columnModel.cells[i][sortId - 1];
            }

        }
        int[] indexs = null;
        // The second argument picks a StringOrderSorter comparison mode for each column. The
        // boolean is true when sortOrder is 1.
        switch (sortId) {
            case 0:
                indexs = StringOrderSorter.sortIndices(shares, 1, sortOrder == 1);
                break;
            case 1:
                indexs = StringOrderSorter.sortIndices(shares, 4, sortOrder == 1);
                break;
            case 7:
                indexs = StringOrderSorter.sortIndices(shares, 3, sortOrder == 1);
                break;
            case 3:
                for (int i = 0; i < shares.length; i++) {
                    double share = CommonKt.parseDoubleOr(shares[i], 0);
                    double hand = CommonKt.parseDoubleOr(handNumber[i], 0);
                    if (share != 0) {
                        // The combined key is share + hand / (1 + share). For example, share 10
                        // and hand 22 give 10 + 22/11 = "12.0". A zero or unparsable share becomes
                        // "--".
                        shares[i] = String.valueOf(share + (hand / (1 + share)));
                    } else {
                        shares[i] = "--";
                    }
                }
                indexs = StringOrderSorter.sortIndices(shares, 2, sortOrder == 1);
                break;
            default:
                indexs = StringOrderSorter.sortIndices(shares, 2, sortOrder == 1);
                break;
        }

        if (indexs == null || indexs.length == 0) {
            return;
        }
        // If the index array is already the identity order, the reorder and the adapter refresh
        // are both skipped.
        boolean change = false;
        for (int i = 0; i < indexs.length; i++) {
            if (indexs[i] != i) {
                change = true;
                break;
            }
        }
        if (change) {
            setValuesOrder(indexs);
            headerTable.getSimpleListAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Reorders cells, numbers and the table's ChiCangListModel list together, so row i of each
     * takes source row indexs[i].
     */
    private void setValuesOrder(int[] indexs) {
        if (headerTable instanceof ChiCangColumnDragableTable && columnModel != null) {
            List<ChiCangListModel> list = ((ChiCangColumnDragableTable) headerTable).getChiCangListModels();
            if (list == null) {
                return;
            }
            // Clones are taken first, because list.set overwrites entries that later positions
            // still need to read.
            List<ChiCangListModel> l = new ArrayList<ChiCangListModel>();
            for (ChiCangListModel model : list) {
                l.add((ChiCangListModel) model.clone());
            }
            // These shallow copies of the row references keep the original order while cells and
            // numbers are rewritten in place.
            String[][] nameArray = Arrays.copyOf(columnModel.cells, columnModel.cells.length);
            int[][] idArray = Arrays.copyOf(columnModel.numbers, columnModel.numbers.length);
            int size = Math.min(list.size(), indexs.length);
            for (int i = 0; i < size; i++) {
                int index = indexs[i];
                // A source index past any of the three arrays leaves that target row unchanged.
                if (index < columnModel.cells.length && index < columnModel.numbers.length
                        && index < l.size()) {
                    columnModel.cells[i] = nameArray[index];
                    columnModel.numbers[i] = idArray[index];
                    list.set(i, l.get(index));
                }
            }
        }
    }

    /**
     * Logs the tap under a page id of the form prefix.columnName.state. The prefix depends on
     * simulated trading, and the state is jx for order 0, sx for order 1, or qx when the sort is
     * off. A sortId missing from chiCangSortNames appends "null".
     */
    private void scrollToTimeShareView() {
        String pageId = null;
        String currentYybName = null;
        if (TradeCalcUtil.isCurrentSimulated()) {
            pageId = "fug_monijiaoyi_xiadan_chicang";
        } else {
            pageId = "fug_jiaoyi_xiadan_chicang";
        }
        currentYybName = SortConfig.chiCangSortNames.get(sortId);
        pageId += "." + currentYybName;
        pageId = pageId + "." + (sortActive ? (sortOrder == 0 ? "jx" : "sx") : "qx");
        BehaviorTracker.logPageToggle(pageId,false);
    }

    /**
     * 初始化排序
     */
    public void initDefaultSelect() {
        // Restores the stored sort for this model id, then maps sortId back to a content column
        // index. It searches from column id 1, so the fixed column is never selected. For example,
        // a match at columnIds[4] gives selectedColumn 3.
        if (ColumnDragableTable.ctrlIdSortItemData.containsKey(columnModel.id)) {
            SortStateData data = ColumnDragableTable.getSortStateData(columnModel.id);
            sortId = data.getSortId();
            sortOrder = data.getSortOrder();
        }
        int length = columnModel.getColumnIds() != null ? columnModel.getColumnIds().length : 0;
        for (int i = 1; i < length; i++) {
            if (sortId == columnModel.getColumnIds()[i]) {
                selectedColumn = i - 1;
                break;
            }
        }
    }

    public String getSortByName() {
        // Falls back to "moren" when SortConfig has no name for sortId, including when no sort is
        // set (-1).
        String stockattriburl = SortConfig.sortNames.get(sortId);
        if (stockattriburl == null) {
            return "moren";
        } else {
            return stockattriburl;
        }

    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void saveSelect() {
        // The state is keyed by the model type and saved as the sequence {sortOrder, marketId,
        // sortId}.
        int ctrlid = columnModel.getType();
        saveSortState(ctrlid, new int[] { sortOrder, marketId, sortId },
                sortKey, marketId);
    }

    /**
     * 保存排序状态
     */
    private void saveSortState(int sortId, int[] sequence,
                               String sortColumn, int extraSortId) {
        // The sortId parameter is the control-id map key, while this.sortId is the sort column.
        // Nothing is saved for a key ≤ 0 or for a sequence shorter than 2.
        if (sortId > 0 && sequence != null
                && sequence.length > 1) {
            String[] key = buildSortKeys(sequence.length);
            if (key == null) {
                return;
            }
            int length = key.length;
            StringBuffer stBuffer = new StringBuffer();
            // Joins key/value pairs with newlines. For example, {1, -1, 55} gives
            // "sortorder=1\nmarketid=-1\nsortid=55".
            for (int i = 0; i < length; i++) {
                stBuffer.append(key[i]).append(sequence[i]);
                if (i < (length - 1)) {
                    stBuffer.append("\n");
                }
            }
            // An existing entry is updated in place; otherwise a new SortStateData is registered.
            if (ColumnDragableTable.ctrlIdSortItemData.containsKey(sortId)) {
                ColumnDragableTable.getSortStateData(sortId).update(sortOrder, this.sortId, sortColumn,
                        stBuffer.toString(), extraSortId);
            } else {
                ColumnDragableTable.addFrameSortData(
                        sortId,
                        new SortStateData(sortOrder, this.sortId, sortColumn, stBuffer.toString(),
                                extraSortId));
            }
        }
    }

    private String[] buildSortKeys(int length) {
        // Only lengths 3 and 2 have key names; any other length returns null and saveSortState
        // stores nothing.
        String[] key = null;
        if (length == 3) {
            key = new String[]{"sortorder=", "marketid=", "sortid="};
        } else if (length == 2) {
            key = new String[]{"sortorder=", "sortid="};
        }
        return key;
    }

    private float getFontSize() {
        // Computed on first use and cached. fontType 2 or 4 uses the 13dp size, and every other
        // type uses the title text size.
        if (fontSize == 0) {
            if (fontType == 2
                    || fontType == 4) {
                fontSize = getResources().getDimensionPixelSize(
                        R.dimen.dimen_13dp);
            } else {
                fontSize = getResources().getDimensionPixelSize(
                        R.dimen.dragablelist_title_textsize);
            }
        }
        return fontSize;
    }

    @Override
    public void setValue(ViewGroup parentViewGroup, int column, String text, int textColorId) {
        LinearLayout l = null;
        // A new cell is inflated only when the parent has no child at this column yet. Otherwise
        // the existing cell is reused in the else branch.
        if (parentViewGroup.getChildCount() <= column) {
            l = (LinearLayout) inflater.inflate(R.layout.column_dragable_list_item_header_cell, null);
            l.findViewById(R.id.imageView).setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.drawable_chicang_tip));
            setSideDrawableVisibility(l.findViewById(R.id.imageViewLayout), column);
            AutoScaleTextView textView = (AutoScaleTextView) l.findViewById(R.id.textview);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());
            textView.setContentDescription(text);
            if (fontType == 2) {
                textView.setSingleLine(false);
            }
            textView.setTextColor(ThemeManager.getColor(getContext(), textColorResId));
            // Content cells and every CHICANG cell are built as sortable header cells. The fixed
            // cell of other header types falls through to the fixColumnMode branch below.
            if (parentViewGroup == contentLayout || headerType == CHICANG_TABLE_HEADER) { // 头标显示

                if (headerType == CHICANG_TABLE_HEADER) {
                    textView.setRefitEnabled(false);
                    textView.setRheight(getResources().getDimensionPixelOffset(
                            R.dimen.dimen_9dp));
                } else {
                    textView.setRheight(getResources().getDimensionPixelOffset(
                            R.dimen.dimen_14dp));
                }
                // onClick and reSetSelectView rely on this id being the column index.
                textView.setId(column);
                textView.setRwidth(getResources().getDimensionPixelOffset(R.dimen.dimen_7dp));
                if (contentColumnGravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                    textView.setPadding(0, 0, paddingLeftPx, 0);
                }
                if (sortable && isItemSortable(column)) {
                    textView.setOnClickListener(this);
                    textView.setCompoundDrawables(null, null, null, null);
                    // A CHICANG title shorter than 5 characters gets the divider gap. Otherwise,
                    // any title longer than 3 characters gets none. For example, a 4-character
                    // title gets the gap in a CHICANG header but not in other headers.
                    if (headerType == CHICANG_TABLE_HEADER && text != null && text.length() < 5) {
                        textView.setCompoundDrawablePadding(dividerPaddingPx);// 排序图标之间的间距
                    } else if (text != null && text.length() > 3) {
                        textView.setCompoundDrawablePadding(0);// 排序图标之间的间距
                    } else {
                        textView.setCompoundDrawablePadding(dividerPaddingPx);// 排序图标之间的间距
                    }
                    // The selection restored by initDefaultSelect gets its icon at creation,
                    // always from the order_* pair.
                    if (selectedColumn == column) {
                        if (sortOrder == 0) {
                            textView.setDrawable(2, orderDescDrawable);
                        } else if (sortOrder == 1) {
                            textView.setDrawable(2, orderAscDrawable);
                        }
                        lastSelectedColumn = column;
                        selectedView = textView;
                    }
                }
                // Width and gravity tables count the fixed column as index 0, so content column c
                // uses index c+1.
                int i = column;
                if (parentViewGroup != headerLayout) {
                    i = column + 1;
                }
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(getItemColumnWidth(i),
                        listViewItemHeight);
                textView.setText(text);
                textView.setTextColor(ThemeManager.getColor(getContext(), textColorResId));
                l.setLayoutParams(params);
                // CHICANG headers pad the first and last columns 15dp from the edges.
                if (headerType == CHICANG_TABLE_HEADER) {
                    if (i == 0) {
                        l.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_15dp), 0, 0, 0);
                    } else if (i == this.columnCount - 1) {
                        l.setPadding(0, 0, HexinApplication.getDimensionPixelOffset(R.dimen.dimen_15dp), 0);
                    }
                    l.setGravity(columnGravities[i]);
                } else {
                    l.setGravity(contentColumnGravity);
                }
                parentViewGroup.addView(l);
                return;
            }
            // Without fixColumnMode, the fixed cell is inflated but never added, and fixedTextView
            // is not set.
            if (fixColumnMode) {
                textView.setGravity(Gravity.CENTER);
                fixedTextView = textView;
                fixedTextView.setRheight(getResources().getDimensionPixelOffset(R.dimen.dimen_12dp));
                fixedTextView.setRwidth(getResources().getDimensionPixelOffset(
                        R.dimen.dimen_12dp));
                // loadSortState must run first, because its sortActive result picks between the
                // resume button and the plain title.
                loadSortState(columnModel != null ? columnModel.getType() : -1);
                ViewGroup.LayoutParams params = null;
                if (restoreState) {
                    params = new LinearLayout.LayoutParams(
                            ColumnDragableTable.getFixColumnWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                    textView.setAvailableTextViewWidth(ColumnDragableTable.getFixColumnWidth());
                    if (sortActive) {
                        bindResumeButton(text);
                    } else {
                        bindFixedColumn(text);
                    }
                } else {
                    params = new LinearLayout.LayoutParams(
                            ColumnDragableTable.getFixColumnWidth(), listViewItemHeight);
                    bindFixedColumn(text);
                }
                l.setLayoutParams(params);
                parentViewGroup.addView(l);
            }
        } else { // 不需要生成新的view，取已有的view
            // When reusing cells, a SELFCODE content row with a timeShareHeader child, for a user
            // who is not temporary, has one extra leading child, so the index shifts by one.
            l = (LinearLayout) parentViewGroup.getChildAt(
                    getmHeaderType() == SELFCODE_TABLE_HEADER
                            && parentViewGroup == contentLayout
                            && !MiddlewareProxy.isUserInfoTemp()
                            && contentLayout.findViewById(R.id.timeShareHeader) != null ? column + 1
                            : column);
            if (l != null && l.getChildCount() > 0) {
                if (parentViewGroup == headerLayout && headerType != CHICANG_TABLE_HEADER) // 固定列
                {
                    // In restore mode with a sort active, the stored state decides the cell. A
                    // stored sortId of -1 means the sort was cleared, so the plain title returns
                    // and the selection is dropped. Otherwise the resume button stays and the
                    // arrow is redrawn from the stored order.
                    if (restoreState && sortActive) {
                        if (ColumnDragableTable.ctrlIdSortItemData.containsKey(columnModel.getType())) {
                            SortStateData data = ColumnDragableTable.ctrlIdSortItemData
                                    .get(columnModel.getType());
                            if (data.getSortId() == -1) {
                                bindFixedColumn(text);
                                selectedColumn = -1;
                                lastSelectedColumn = -1;
                                if (selectedView != null) {
                                    ((TextView) selectedView).setCompoundDrawables(null, null, null,
                                            null);
                                }
                            } else {
                                bindResumeButton(text);
                                if (selectedView != null) {
                                    int order = data.getSortOrder();
                                    if (order == 0) {
                                        ((DrawableTextView) selectedView).setDrawable(2,
                                                orderDescDrawable);
                                    } else if (order == 1) {
                                        ((DrawableTextView) selectedView).setDrawable(2,
                                                orderAscDrawable);
                                    }
                                }
                            }
                        }
                    } else {
                        ((TextView) l.findViewById(R.id.textview)).setTextColor(ThemeManager.getColor(getContext(), textColorResId));
                        ((TextView) l.findViewById(R.id.textview)).setGravity(fixedColumnGravity);
                        if (fixedColumnGravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                            l.findViewById(R.id.textview).setPadding(textLeftPaddingPx, 0, 0, 0);
                        }
                    }
                } else // 非固定列
                {
                    ((TextView) l.getChildAt(0)).setText(text);
                    ((TextView) l.getChildAt(0)).setTextColor(ThemeManager.getColor(getContext(), textColorResId));
                    l.getChildAt(0).setContentDescription(text);
                }
            }
        }
    }

    private int getItemColumnWidth(int col) {
        // All columns share one width, except in CHICANG headers, which read per-column widths
        // indexed as in setValue.
        int width = ColumnDragableTable.getColumnWidth();
        if (headerType == CHICANG_TABLE_HEADER && headerTable instanceof ChiCangColumnDragableTable) {
            width = ((ChiCangColumnDragableTable) headerTable).getColumWidths()[col];
        }
        return width;
    }

    public void setEditButtonVisibility(boolean visibility) {
        editButtonVisible = visibility;
    }

    protected void bindFixedColumn(String text) {
        // The title is kept in the tag so the resume and removeSortStatus paths can restore it.
        fixedTextView.setTag(text);
        fixedTextView.setTextColor(ThemeManager.getColor(getContext(), textColorResId));
        fixedTextView.setPadding(0, 0, 0, 0);
        if (fixedColumnGravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            fixedTextView.setPadding(textLeftPaddingPx, 0, 0, 0);
        }
        LinearLayout parent = (LinearLayout) fixedTextView.getParent();
        parent.setGravity(fixedColumnGravity);
        // Clears the background that bindResumeButton sets.
        parent.setBackgroundResource(0);// 设置最初始时的透明背景
        // In edit mode the title is replaced by an edit label. Its tap sends a temporary user to
        // login; for any other user it logs the tap and executes a StockAction.
        if (editButtonVisible) {// 显示编辑按钮
            fixedTextView.setText(getContext().getResources().getText(
                    R.string.titlebar_leftview_text));
            fixedTextView.setClickable(true);
            fixedTextView.setGravity(Gravity.CENTER_VERTICAL);
            fixedTextView.setDrawable(2, R.drawable.optional_icon_edit);
            fixedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MiddlewareProxy.isUserInfoTemp()) {
                        MiddlewareProxy.gotoLoginActivity();
                    } else {
                        BehaviorTracker.logStockAction(1, "bianji", null, true);
                        MiddlewareProxy.executorAction(new StockAction(
                                1, 2228));
                    }
                }
            });
        } else {
            fixedTextView.setDrawable(2, null);
            fixedTextView.setClickable(false);
            fixedTextView.setText(text);
        }
    }

    private void bindResumeButton(String text) {
        fixedTextView
                .setText(getResources().getString(R.string.btn_resume));
        // The tag keeps the real column title while the cell shows the resume label.
        fixedTextView.setTag(text);
        fixedTextView.setGravity(Gravity.CENTER_VERTICAL);
        fixedTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_4765c4_27272c));
        ((LinearLayout) fixedTextView.getParent())
                .setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_dde3f6_374678));
        ((LinearLayout) fixedTextView.getParent()).setGravity(Gravity.CENTER);
        fixedTextView.setPadding(0, 0, 0, 0);
        fixedTextView.setDrawable(2, null);
        fixedTextView.setClickable(true);
        fixedTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BehaviorTracker.logPageToggle("quxiaopaixu", true);
                removeSortStatus();
            }
        });
    }

    public void removeSortStatus() {
        // Acts only while a sort is active and the tag holds the title. sortOrder is set to 1 so
        // that, in a non-CHICANG header, the next tap on the same column flips it to 0 and shows
        // the descending icon.
        if (fixedTextView.getTag() instanceof String && sortActive) {
            bindFixedColumn((String) fixedTextView.getTag());
            sortActive = false;
            sortOrder = 1;
            // Removes the stored state for this model type, so the listener's default request and
            // later rebinds see no sort.
            clearSelectState(columnModel.getType());
            if (dragableHeaderListener != null) {
                dragableHeaderListener.defaultRequest();
            }

            if (selectedView != null) {
                ((TextView) selectedView).setCompoundDrawables(null, null, null, null);
            }

        }
    }

    /**
     * Load the sort state of the title
     */
    private void loadSortState(int ctrlId) {
        // sortActive changes only when stored data exists; with no entry it keeps its previous
        // value.
        SortStateData data = ColumnDragableTable.getSortStateData(ctrlId);

        if (data != null) {
            sortActive = (data.getSortId() != -1 && restoreState) ? true : false;
        }
    }

    /**
     * Get the restore state of the title button
     *
     * @return boolean
     */
    public boolean isResoreState() {
        // True only in restore mode with a stored sort under this model's id.
        if (columnModel != null) {
            if (restoreState) {
                SortStateData data = ColumnDragableTable.getSortStateData(columnModel.id);
                if (data != null && data.getSortId() != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearSelectState(int ctrlId) {
        AppLog.logInfo("AM_HQ_TABLE", "DragableListViewItemExt,clearSelectState");
        ColumnDragableTable.ctrlIdSortItemData.remove(Integer.valueOf(ctrlId));
    }

    public void setItemsSortable(boolean[] sortable) {
        itemSortable = sortable;
    }

    private boolean isItemSortable(int index) {
        // A null array makes every column sortable, and an index outside the array is treated as
        // not sortable.
        if (itemSortable == null) {
            return true;
        }
        if (index < 0 || index >= itemSortable.length) {
            return false;
        }
        return itemSortable[index];
    }

    private void setSideDrawableVisibility(View v, int index) {
        // The side icon gets this item as its click listener, which onClick routes to
        // sideDrawableListener.
        if (isSideDrawableAt(index)) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private boolean isSideDrawableAt(int index) {
        // A null array or an index outside it means no side icon.
        if (sideDrawableFlags == null) {
            return false;
        }
        if (index < 0 || index >= sideDrawableFlags.length) {
            return false;
        }
        return sideDrawableFlags[index];
    }

    public void setIsSideDrawable(boolean[] flags) {
        sideDrawableFlags = flags;
    }

    public void setDisableSortIds(int[] disableSortIds) {
        this.disableSortIds = disableSortIds;
    }

    /**
     * dataSetChanged receives the column id that was tapped. defaultRequest is called after
     * removeSortStatus clears the sort.
     */
    public interface DragableHeaderClickListener {

        /**
         * 点击了可以进行排序的列
         */
        public void dataSetChanged(int sortID);

        public void defaultRequest();
    }

    public void setBackgroundColorResId(int backgroundColor) {
    }

    public void setTopDividerColorResId(int topDividerColor) {
        topDividerColorResId = topDividerColor;
    }

    public void setBottomDividerColorResId(int bottomDividerColor) {
        bottomDividerColorResId = bottomDividerColor;
    }


    public void setBottomDividerColor(int resId) {
    }

    public void setTopAndBottomDividerColorResId(int color) {
        setTopDividerColorResId(color);
        setBottomDividerColorResId(color);
    }

    public void setTextColor(int textColor) {
        // Takes a colour resource id, not a colour value; ThemeManager resolves it at bind time.
        textColorResId = textColor;
    }

    public void setOnSideDrawableClickListener(SideDrawableClickListener listener) {
        sideDrawableListener = listener;
    }

    /**
     * Receives the tapped imageViewLayout container of a header cell.
     */
    public interface SideDrawableClickListener {

        public void onSideDrawableClicked(View v);
    }

    public void setmFixedColumnGravity(int fixedColumnGravity) {
        // CENTER_VERTICAL|LEFT also adds a left text padding on the fixed cell.
        this.fixedColumnGravity = fixedColumnGravity;
    }

    public void setmContentColumnGravity(int contentColumnGravity) {
        // CENTER_VERTICAL|RIGHT also gives new content titles a right padding.
        this.contentColumnGravity = contentColumnGravity;
    }

    public void setHeaderType(int headerType) {
        // Should be set before initTheme and setValue, since both branch on it when building
        // cells.
        this.headerType = headerType;
    }
}
