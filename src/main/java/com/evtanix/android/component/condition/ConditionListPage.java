/*
 * Shows the logged-in account's condition orders in one of two forms, a card list or a table with
 * draggable columns, and both are fed from the same conditionInfoList. Data comes in through
 * forwardClient: queryConditions asks for all valid orders over a four-year window. onSucc then
 * either replaces the list (full query) or swaps one entry (a single update, as from an EventBus
 * push), sorts the list with the comparator picked by the selected header and hands it to both
 * adapters. Trade report pushes, error retries, page visibility and the foreground callback all
 * lead back to queryConditions. initListener and initPageData use the status views found in
 * initView, so initView must run first.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.UpDownStateImageView;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.view.table.compat.ColumnDragableListView;
import com.evtanix.android.view.table.compat.ColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import unnamed.BehaviorTracker;
import unnamed.CellItem;
import unnamed.CellViewHolder;
import unnamed.ComponentContainer;
import unnamed.ComponentPage;
import unnamed.ActionArgs;
import unnamed.ConditionInfo;
import unnamed.ConditionListAdapter;
import unnamed.ConditionManager;
import unnamed.IntComparator;
import unnamed.NamedString;
import unnamed.PageHeaderConfig;
import unnamed.PageRuntime;
import unnamed.PositionCardAdapter;
import unnamed.ProfitLossRiskDialog;
import unnamed.SafeJsonObject;
import unnamed.ScreenSizeUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 条件单主界面
 */

public class ConditionListPage extends FrameLayout
        implements View.OnClickListener, ComponentContainer, ComponentPage, ConditionForwardClient.ForwardListener,
        TransactionBackReport.ReportDataListener, PageRuntime {
    /**
     * One client is shared by this page and both adapters, and its listener is this page, so
     * results of actions started from either adapter come back through onSucc or onError here.
     */
    protected ConditionForwardClient forwardClient = new ConditionForwardClient();
    private View statusSwitchView;//上方切换展示方式
    private View timeStatusView;//上方时间排序

    private View pingzhongStatusView; //上方品种排序
    private View leixingStatusView; //上方类型排序
    private PositionCardAdapter cardAdapter;
    private ConditionListAdapter tableAdapter;
    private View emptyView; //没有条件单时显示
    private ConstraintLayout conditionAllLayout;
    /**
     * Built with the Running and Pause statuses; onSucc fills it, sorts it in place and gives the
     * same instance to both adapters.
     */
    protected ConditionInfoList conditionInfoList = new ConditionInfoList(ConditionStatus.Running, ConditionStatus.Pause); //进入查询开启和暂停
    private ListView cardListView;
    private ColumnDragableTable tableView;

    public ConditionListPage(Context context) {
        super(context);
    }

    public ConditionListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加点击事件
     */
    private final View.OnClickListener addClickListener = new ProfitLossRiskDialog.RiskDialogClickListener() {
        @Override
        public void handleClick(View v) {
            cardAdapter.resetDeleteState();
            BehaviorTracker.logPage("xinzeng"); //条件单新增
            EQBasicStockInfo stockInfo = ConditionManager.obtainInstance().getStockInfo();
            ConditionManager.obtainInstance().sendAddCondition(stockInfo);
        }
    };

    @Override
    public PageHeaderConfig getTitleStruct() {
        // The centre title switches to the simulated-trading text when the last logged-in account
        // is flagged. The right-hand view hides its image and shows a history label that sends a
        // status query.
        PageHeaderConfig structConfig = new PageHeaderConfig();
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.titlebar_middle, null, false);
        textView.setText(R.string.trade_condition_title);
        WeituoAccount currentUser = WeituoAccountManager.getInstance().getLastLoginAccount(); //最后登录用户
        if (currentUser != null && currentUser.isYYBFlagged()) { //模拟交易
            textView.setText(R.string.trade_condition_moni_title);
        }
        structConfig.setCenterView(textView);

        View rightView = LayoutInflater.from(getContext()).inflate(R.layout.titlebar_right, null, false);
        View rightImgView = rightView.findViewById(R.id.right_img);
        rightImgView.setVisibility(View.GONE);
        TextView rightTv = rightView.findViewById(R.id.right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.trade_history);
        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logPage("lishi"); //条件单历史
                ConditionManager.Companion.getInstance().sendStatusQuery();
            }
        });
        structConfig.setRightView(rightView);
        return structConfig;
    }

    @Override
    public void initView() {
        // Runs before the other init steps so the empty view is already chosen and hidden before
        // any data can arrive.
        emptyView = getEmptyContentView();
        conditionAllLayout = findViewById(R.id.condition_all);
        initAddButton();
        initTable();
        initCardList();
        initStatusViews();
    }

    @Override
    public void initNetWorkClient() {

    }

    @Override
    public void initListener() {
        timeStatusView.setOnClickListener(this);
        pingzhongStatusView.setOnClickListener(this);
        leixingStatusView.setOnClickListener(this);
        statusSwitchView.setOnClickListener(this);
        forwardClient.setListener(this);
    }

    @Override
    public void initPageData() {
        // The same filter value is later sent with every query and decides the flag passed to the
        // risk dialog in onForeground.
        conditionInfoList.setTypeFilter(1); //筛选条件类型1
        findViewById(R.id.moni_tip).setVisibility(View.GONE);
        WeituoAccount currentUser = WeituoAccountManager.getInstance().getLastLoginAccount(); //最后登录用户
        // The trade report listener is registered only for a known account that does not report
        // isAnyStatusEight; onRemove removes it either way.
        if (currentUser != null && !currentUser.isAnyStatusEight()) {
            TransactionBackReport.getInstance().addListener(this);
        }
        // Clicking the switch flips its selection, so starting unselected this opens card mode.
        // Clicking time then selects time sorting with a downward arrow, which means descending
        // order.
        statusSwitchView.performClick();
        timeStatusView.performClick();
    }

    protected void initAddButton() {
        View addLayoutView = findViewById(R.id.condition_add);
        // The add button is wired only when the manager grants permission; otherwise it stays
        // hidden.
        if (ConditionManager.Companion.getInstance().isPermitted(true)) {
            addLayoutView.setVisibility(View.VISIBLE);
            addLayoutView.setOnClickListener(addClickListener);
        } else {
            addLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Both candidate views start hidden. The one returned becomes emptyView, which onSucc shows
     * when the list is empty: the clickable add layout if adding is permitted, else the plain
     * empty message.
     */
    protected View getEmptyContentView() {
        View emptyView = findViewById(R.id.empty_content);
        emptyView.setVisibility(View.GONE);
        View addLayoutView = findViewById(R.id.condition_add_rl);
        addLayoutView.setVisibility(View.GONE);
        if (ConditionManager.Companion.getInstance().isPermitted(true)) {
            addLayoutView.setOnClickListener(addClickListener);
            return addLayoutView;
        } else {
            return emptyView;
        }
    }

    protected PositionCardAdapter createCardAdapter() {
        return new PositionCardAdapter(forwardClient);
    }

    protected CellItem<String>[] getHeaders() {
        // Base column width is a fraction of the screen width; wide columns are one and a half
        // times that. On a 1080 px screen: 1080 / 4.2 = 257.14 → 257, and 257 * 1.5 = 385.5 → 385.
        int width = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        int twiceWidth = (int) (width * 1.5);
        // The nine header indices 0 to 8 line up with HEADER_HEYUE through HEADER_SHEZHISHIJIAN;
        // constants 9 to 11 have no header in this array.
        return new CellItem[]{
                new CellItem<>(0, width, getContext().getString(R.string.trade_constract_name)),
                new CellItem<>(1, width, getContext().getString(R.string.trade_operation)),
                new CellItem<>(2, width, getContext().getString(R.string.trade_weituo_price)),
                new CellItem<>(3, width, getContext().getString(R.string.trade_volume_count)),
                new CellItem<>(4, twiceWidth, getContext().getString(R.string.trade_trigger_condition)),
                new CellItem<>(5, twiceWidth, getContext().getString(R.string.trade_extend_condition)),
                new CellItem<>(6, width, getContext().getString(R.string.trade_state)),
                new CellItem<>(7, width, getContext().getString(R.string.trade_end_time)),
                new CellItem<>(8, twiceWidth, getContext().getString(R.string.trade_start_time))
        };
    }

    /**
     * 初始化Table
     */
    private void initTable() {
        tableView = findViewById(R.id.table);
        tableView.setDividerDrawable(getResources().getDrawable(R.color.new_color_dddddd));
        tableView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.line_width_1px));
        tableView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Header cells only show the header label; row cells come from the adapter built by
        // createTableAdapter.
        CellItem.CellItemAdapter<String, CellViewHolder> headerCellAdapter = new CellItem.CellItemAdapter<String, CellViewHolder>(getHeaders()) {
            @Override
            public CellViewHolder onCreateCell(ViewGroup viewGroup, int viewType) {
                return new CellViewHolder(viewGroup.getContext(), R.layout.view_condition_header_cell);
            }

            @Override
            public void onBindCell(CellViewHolder holder, int position) {
                CellItem<String> item = getItemAt(position);
                TextView textView = (TextView) holder.findView(com.evtanix.android.futures.R.id.text);
                textView.setText(item.getData());
            }
        };
        tableView.getHeader().setCellAdapter(headerCellAdapter);
        ColumnDragableListView listview = tableView.getListview();
        listview.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.line_width_1px));
        listview.setDivider(getResources().getDrawable(R.color.new_color_dddddd));
        tableAdapter = createTableAdapter();
        listview.setAdapter(tableAdapter);
        // The table adapter handles row taps as well as supplying rows; onClick clears its
        // selection when switching to card mode.
        listview.setOnItemClickListener(tableAdapter);
    }

    /**
     * 初始化卡表
     */
    private void initCardList() {
        cardListView = (ListView) findViewById(R.id.card_list);
        cardAdapter = createCardAdapter();
        cardListView.setAdapter(cardAdapter);
        // As with the table, the card adapter also handles item clicks; its delete state is reset
        // when leaving card mode or adding an order.
        cardListView.setOnItemClickListener(cardAdapter);
    }

    private void initStatusViews() {
        timeStatusView = findViewById(R.id.status_time);
        pingzhongStatusView = findViewById(R.id.status_pingzhong);
        leixingStatusView = findViewById(R.id.status_leixing);
        statusSwitchView = findViewById(R.id.status_qiehuan);
    }

    protected ConditionListAdapter createTableAdapter() {
        return new ConditionListAdapter(forwardClient);
    }

    /**
     * 上方排序点击刷新
     */
    private void applyStatusSort(View selectedView) {
        // The arrow has to be toggled before selection changes, because toggleSortArrow reads
        // whether this header was already selected to decide between setting descending and
        // flipping direction.
        toggleSortArrow(selectedView);
        setGroupSelected(timeStatusView, selectedView == timeStatusView);
        setGroupSelected(pingzhongStatusView, selectedView == pingzhongStatusView);
        setGroupSelected(leixingStatusView, selectedView == leixingStatusView);

        // Sorting happens only when some header is selected; with no comparator the list and
        // adapters are left unchanged.
        if (conditionInfoList != null) {
            Comparator<ConditionInfo> itemComparator = getConditionInfoComparator();
            if (itemComparator != null) {
                Collections.sort(conditionInfoList, itemComparator);
                cardAdapter.setItems(conditionInfoList);
                tableAdapter.setItems(conditionInfoList);
            }
        }
    }

    @Nullable
    private Comparator<ConditionInfo> getConditionInfoComparator() {
        //根据当前选中的排序按钮选择比较器
        Comparator<ConditionInfo> itemComparator = null;
        // Checked in a fixed order (time, then variety, then type), so if several headers were
        // selected at once the first one wins. The arrow direction becomes the ascending flag: an
        // upward arrow means ascending.
        if (timeStatusView.isSelected()) {
            itemComparator = new TimeSortComparator(hasArrowNotDown(timeStatusView));
        }
        if (itemComparator == null) {
            if (pingzhongStatusView.isSelected()) {
                itemComparator = new VarietySortComparator(hasArrowNotDown(pingzhongStatusView));
            }
        }
        if (itemComparator == null) {
            if (leixingStatusView.isSelected()) {
                itemComparator = new TypeSortComparator(hasArrowNotDown(leixingStatusView));
            }
        }
        return itemComparator;
    }

    private void setGroupSelected(View view, boolean selected) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        // Skipping an unchanged state avoids re-applying selection to all children; when it does
        // change, every child mirrors the group so icons and texts redraw in the selected style.
        if (group.isSelected() == selected) {
            return;
        }
        group.setSelected(selected);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            child.setSelected(selected);
        }
    }

    /**
     * 切换排序箭头方向
     */
    private void toggleSortArrow(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof UpDownStateImageView) {
                UpDownStateImageView arrowView = (UpDownStateImageView) child;
                // Only the first arrow child found is changed. First selection of a header always
                // starts descending; clicking an already selected header flips it, e.g. down → up
                // → down.
                if (!view.isSelected()) {
                    arrowView.setDown(true); // 首次选中默认降序
                } else {
                    arrowView.setDown(!arrowView.isDown()); // 重新点击切换上下
                }
                break;
            }

        }
    }

    /**
     * Returns true only when an arrow child is pointing up; a view with no arrow, or one not a
     * ViewGroup, counts as descending.
     */
    private boolean hasArrowNotDown(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof UpDownStateImageView && !((UpDownStateImageView) child).isDown()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSucc(Object result, ConditionForwardClient.ForwardAction action) {
        // A full query replaces the whole list; the data error view is hidden because valid data
        // has arrived.
        if (action == ConditionForwardClient.ForwardQueryType.Query) {
            if (!(result instanceof Collection)) {
                return;
            }
            View data_error = findViewById(R.id.data_error);
            data_error.setVisibility(GONE);
            conditionInfoList.clear();
            conditionInfoList.addAll((Collection<? extends ConditionInfo>) result);
        } else {
            // 更新单个条件
            if (!(result instanceof ConditionInfo)) {
                return;
            }
            ConditionInfo conditionInfo = (ConditionInfo) result;
            // Any existing entry with the same id is removed before addIfMatch, so repeated
            // updates for one order never leave duplicate rows.
            conditionInfoList.removeByTransactionId(conditionInfo.getId());
            conditionInfoList.addIfMatch(conditionInfo);
        }
        // With no orders the empty view replaces the whole list area; otherwise the list is
        // re-sorted with the current header's comparator so new or updated orders land in order.
        if (conditionInfoList == null || conditionInfoList.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
            conditionAllLayout.setVisibility(GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            conditionAllLayout.setVisibility(VISIBLE);
            Comparator<ConditionInfo> itemComparator = getConditionInfoComparator();
            if (itemComparator != null) {
                Collections.sort(conditionInfoList, itemComparator);
            }
        }
        cardAdapter.setItems(conditionInfoList);
        tableAdapter.setItems(conditionInfoList);

        // While the client still reports pending orders, another full query is sent, so the page
        // keeps refreshing until nothing is pending.
        if (forwardClient.hasPendingOrders()) {
            queryConditions();
        }
    }

    @Override
    public void onError(String errorCode, ConditionForwardClient.ForwardAction action) {
        // A failed full query shows the error view only when neither the empty view, the list area
        // nor the error itself is already showing; clicking it goes to onClick and queries again.
        if (action == ConditionForwardClient.ForwardQueryType.Query) { //只加载错误
            View viewError = findViewById(R.id.data_error);
            if ((emptyView == null || emptyView.getVisibility() != View.VISIBLE)
                    && conditionAllLayout.getVisibility() != View.VISIBLE && viewError.getVisibility() != View.VISIBLE) {
                viewError.setVisibility(VISIBLE);
                viewError.setOnClickListener(this);
            }
        } else {
            // For these two error codes on a non-query action the whole list is fetched again.
            if ("-32002".equals(errorCode)
                    || "-32003".equals(errorCode)) {
                queryConditions(); //重新拉取条件单
            }
        }
    }

    /**
     * 查询条件单
     */
    private void queryConditions() {
        View data_error = findViewById(R.id.data_error);
        if (data_error != null) {
            data_error.setVisibility(GONE);
        }
        // The window runs from two years ahead back to two years ago: +2 gives the end date, then
        // -4 from there gives the start, four years in all. Only valid orders (AllValid) are
        // requested.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, +2);
        String endTime = getEndTime(calendar);
        calendar.add(Calendar.YEAR, -4);
        String startTime = getStartTime(calendar);
        forwardClient.query(conditionInfoList.getTypeFilter(), startTime, endTime, ConditionStatus.AllValid, -1);
    }

    public String getEndTime(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at zero, hence +1. Month and day are zero-padded to two digits, so
        // month 3 and day 7 become 03 and 07; the end time is fixed at 23:59:59 to include the
        // whole last day.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day).append(" ").append("23:59:59");

        return sb.toString();
    }

    public String getStartTime(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day < 10) {
            sb.append("0");
        }
        // Same format as getEndTime, but fixed at 00:00:00 so the start day is included from its
        // first second.
        sb.append(day).append(" ").append("00:00:00");

        return sb.toString();
    }

    public static final String TIME_SPLIT = ".";

    /**
     * 服务器主推给回报
     */
    @Override
    public void onListener(TransactionBackReport.ReportData data) {
        // Only report types 5 and 6 cause a refresh; other reports are ignored.
        if (data.isType5() || data.isType6()) {
            queryConditions();
        }
    }

    /**
     * 处理推送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventConditionChange(NamedString text) {
        // Pushed order text is applied only when its investor_id, qsid and wtid match the last
        // logged-in account, and only if it parses into an order; it is then handled as a
        // single-order update.
        WeituoAccount currentUser = WeituoAccountManager.getInstance().getLastLoginAccount(); //最后登录用户
        if (currentUser == null) {
            return;
        }
        SafeJsonObject jsonObject = SafeJsonObject.parse(text.getText());
        String qsid = jsonObject.optString("qsid");
        String wtid = jsonObject.optString("wtid");
        if (!currentUser.matchesAccountKey(jsonObject.optString("investor_id"), qsid, wtid)) {
            return;
        }
        ConditionInfo orderInfo = ConditionForwardClient.parseOrder(jsonObject);
        if (orderInfo == null) {
            return;
        }
        onSucc(orderInfo, ConditionForwardClient.ForwardQueryType.QueryOne);
    }

    public static final int HEADER_HEYUE = 0;
    public static final int HEADER_CAOZUO = 1;
    public static final int HEADER_WEITUOJIA = 2;
    public static final int HEADER_SHOUSHU = 3;
    public static final int HEADER_CHUFATIOAJIAN = 4;
    public static final int HEADER_FUJIATIAOJIAN = 5;
    public static final int HEADER_ZHUANGTAI = 6;
    public static final int HEADER_DAOQIRI = 7;
    public static final int HEADER_SHEZHISHIJIAN = 8;
    public static final int HEADER_RIQI = 9;
    public static final int HEADER_JIESHUSHIJIAN = 10;
    public static final int HEADER_DUOKONG = 11;

    /**
     * 类型 降序和升序
     */
    static class TypeSortComparator implements IntComparator {
        private final boolean ascending;


        @Override
        public int compare(Object o1, Object o2) {
            return compareByType((ConditionInfo) o1, (ConditionInfo) o2);
        }

        private TypeSortComparator(boolean ascending) {
            this.ascending = ascending;
        }

        public int compareByType(ConditionInfo o1, ConditionInfo o2) {
            IOperation op1 = o1.getOperation(); //操作
            // Operation state is compared with o2 first, so it orders opposite to the later keys.
            // Ties fall back to the trade direction description, then update time text, then id,
            // and the final sign is flipped when ascending is false.
            int result = o2.getOperation().getState().compareTo(op1.getState());

            if (isZero(result)) {
                TransactionType category1 = o1.getTransactionType();
                TransactionType category2 = o2.getTransactionType();
                int tempResult = category1.getDirect().getDes().compareTo(category2.getDirect().getDes());
                if (isPositive(tempResult) || isZero(result)) {
                    result = tempResult;
                }
            }

            if (isZero(result)) {
                result = o1.getUpdateTimeText().compareTo(o2.getUpdateTimeText()); //最新修改时间
            }

            if (isZero(result)) {
                result = o1.getId().compareTo(o2.getId());
            }
            return ascending ? result : -result;
        }
    }

    /**
     * 品种排序 降序和升序
     */
    static class VarietySortComparator implements IntComparator {
        private final boolean ascending;

        @Override
        public int compare(Object o1, Object o2) {
            return compareByVariety((ConditionInfo) o1, (ConditionInfo) o2);
        }

        private VarietySortComparator(boolean ascending) {
            this.ascending = ascending;
        }

        public int compareByVariety(ConditionInfo o1, ConditionInfo o2) {
            // Compares getStockCode, then update time, then id.
            int result = o1.getStockCode().compareTo(o2.getStockCode());
            // All three keys are compared as strings, and the id tie-break keeps the order stable
            // between orders with equal code and time.
            if (isZero(result)) {
                result = o1.getUpdateTimeText().compareTo(o2.getUpdateTimeText()); //最新修改时间
            }

            if (isZero(result)) {
                result = o1.getId().compareTo(o2.getId());
            }
            return ascending ? result : -result;
        }
    }

    /**
     * 时间排序 降序和升序
     */
    static class TimeSortComparator implements IntComparator {
        private final boolean ascending;

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((ConditionInfo) o1, (ConditionInfo) o2);
        }

        private TimeSortComparator(boolean ascending) {
            this.ascending = ascending;
        }

        public int compareByTime(ConditionInfo o1, ConditionInfo o2) {
            // Update time text is compared as a string, with id breaking ties; descending just
            // negates the result.
            int result = o1.getUpdateTimeText().compareTo(o2.getUpdateTimeText()); //最新修改时间
            if (isZero(result)) {
                result = o1.getId().compareTo(o2.getId());
            }
            return ascending ? result : -result;
        }
    }

    @Override
    public void onForeground() {
        // Every return to the foreground refetches the list; the risk dialog is told whether the
        // type filter is 1.
        queryConditions();
        ProfitLossRiskDialog.showRiskDialog(getContext(), conditionInfoList.getTypeFilter() == 1);
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {
        // Removes the report listener and cancels any request still in flight so no callbacks
        // reach a removed page.
        TransactionBackReport.getInstance().removeListener(this);
        forwardClient.cancelRequest();
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == timeStatusView.getId()) {
            BehaviorTracker.logPage("shijian"); //排序时间
            applyStatusSort(v);
        } else if (id == pingzhongStatusView.getId()) {
            BehaviorTracker.logPage("pinzhong"); //排序品种
            applyStatusSort(v);
        } else if (id == leixingStatusView.getId()) {
            BehaviorTracker.logPage("leixing"); //排序类型
            applyStatusSort(v);
        } else if (id == statusSwitchView.getId()) {
            // 列表和卡片之间切换
            setGroupSelected(statusSwitchView, !statusSwitchView.isSelected());
            if (statusSwitchView.isSelected()) {
                onCardModeSelected();
                tableView.setVisibility(GONE);
                cardListView.setVisibility(VISIBLE);
                tableAdapter.clearSelection();
            } else {
                onTableModeSelected();
                tableView.setVisibility(VISIBLE);
                cardListView.setVisibility(GONE);
                cardAdapter.resetDeleteState();
            }
        } else if (id == R.id.data_error) {
            queryConditions();
        }
    }

    /**
     * 选择卡片
     */
    protected void onCardModeSelected() {
        BehaviorTracker.logPage("qiehuankp"); //条件单切换卡片
    }

    /**
     * 选择表格
     */
    protected void onTableModeSelected() {
        BehaviorTracker.logPage("qiehuanlb"); //条件单切换列表
    }

    /**
     * 实际页面刷新
     */
    @Override
    public void parseRuntimeParam(ActionArgs actionArgs) {
        // Only a Boolean payload of true triggers a refresh; null, false or other payloads do
        // nothing.
        if (actionArgs != null) {
            Object pageVisibleObject = actionArgs.getPayload();
            if (pageVisibleObject instanceof Boolean) {
                boolean pageVisible = (boolean) pageVisibleObject;
                if (pageVisible) {
                    queryConditions();
                }
            }
        }
    }
}
