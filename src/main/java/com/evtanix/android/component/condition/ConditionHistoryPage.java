/*
 * Shows finished condition orders from the last month in a column-draggable table. Coming to the
 * foreground, or getting a type 5 or 6 transaction report, runs a query through
 * ConditionForwardClient. Its result replaces infoList, and refreshList sorts it and switches
 * between the table and the empty view. EventBus order changes replace a single entry instead.
 * onComponentContainerRemove unregisters the report listener and cancels the forward client.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.view.table.compat.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BackKeyAction;
import unnamed.BehaviorTracker;
import unnamed.BottomVisibilityProvider;
import unnamed.CellItem;
import unnamed.CellViewHolder;
import unnamed.ComponentContainer;
import unnamed.ConditionHistoryAdapter;
import unnamed.ConditionInfo;
import unnamed.NamedString;
import unnamed.PageHeaderConfig;
import unnamed.SafeJsonObject;
import unnamed.ScreenSizeUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 功能说明：条件单历史列表
 */
public class ConditionHistoryPage
        extends RelativeLayout
        implements ComponentContainer, ConditionForwardClient.ForwardListener, TransactionBackReport.ReportDataListener, BottomVisibilityProvider {
    /**
     * Built with no statuses, so any status passes. onFinishInflate then restricts it to condition
     * type 1.
     */
    protected ConditionInfoList infoList = new ConditionInfoList();
    private ColumnDragableTable table;
    private ConditionHistoryAdapter listAdapter;
    protected ConditionForwardClient forwardClient;

    public ConditionHistoryPage(Context context) {
        super(context);
    }

    public ConditionHistoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionHistoryPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The type filter is set before any query can run, because queryRecentHistory reads it. The
     * report listener is added only when a last login account exists and isAnyStatusEight is
     * false.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.infoList.setTypeFilter(1);
        setupTable();

        this.forwardClient = new ConditionForwardClient();
        this.forwardClient.setListener(this);

        findViewById(R.id.moni_tip).setVisibility(View.GONE);

        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount != null && !lastLoginAccount.isAnyStatusEight()) {
            TransactionBackReport.getInstance().addListener(this);
        }
    }

    /**
     * The window ends today at 23:59:59 and starts one calendar month earlier at 00:00:00.
     * Calendar.add clamps the day, so from the 31st into a 30-day month the start is the 30th.
     */
    private void queryRecentHistory() {
        Calendar calendar = Calendar.getInstance();
        String endTime = getEndTime(calendar);
        calendar.add(Calendar.MONTH, -1);
        String startTime = getStartTime(calendar);

        forwardClient.query(infoList.getTypeFilter(), startTime, endTime, ConditionStatus.AllInvalid, -1);
    }

    /**
     * 获取查询结束日期
     *
     * @param calendar 日历
     * @return 日期格式化后的字符串
     */
    public String getEndTime(Calendar calendar) {
        // The time part contains no pattern letters, so SimpleDateFormat prints it literally and
        // only the date comes from the calendar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        return sdf.format(calendar.getTime());
    }

    /**
     * 获取查询开始日期
     *
     * @param calendar 日历
     * @return 日期格式化后的字符串
     */
    public String getStartTime(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        return sdf.format(calendar.getTime());
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View leftView = inflater.inflate(R.layout.titlebar_left, null, false);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logPageToggle("fanhui", true);
                MiddlewareProxy.executorAction(new BackKeyAction(1));
            }
        });
        headerConfig.setLeftView(leftView);

        TextView titleView = (TextView) inflater.inflate(R.layout.titlebar_middle, null, false);
        titleView.setText(R.string.trade_history_condition);
        // The title switches to the simulated-trading text when the account isYYBFlagged.
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount != null && lastLoginAccount.isYYBFlagged()) {
            titleView.setText(R.string.trade_history_moni_condition);
        }
        headerConfig.setCenterView(titleView);
        return headerConfig;
    }

    @Override
    public void onComponentContainerForeground() {
        queryRecentHistory();
    }

    @Override
    public void onComponentContainerBackground() {

    }

    /**
     * listAdapter is assigned in setupTable, which runs from onFinishInflate, so removal must not
     * come before inflation.
     */
    @Override
    public void onComponentContainerRemove() {
        listAdapter.dismissTip();
        TransactionBackReport.getInstance().removeListener(this);
        forwardClient.cancelRequest();
    }

    /**
     * Column width is screen width / 4.3, truncated. On a 1080 px screen that gives 251, a 0.7
     * column of 175 and a 1.5 column of 376.
     */
    protected CellItem<String>[] getHeaders() {
        int width = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.3);
        return new CellItem[]{
                new CellItem<String>(9, (int) (width * 0.7), getContext().getString(R.string.trade_date)),
                new CellItem<String>(10, width, getContext().getString(R.string.trade_end_time2)),
                new CellItem<String>(6, width, getContext().getString(R.string.trade_state)),
                new CellItem<String>(0, width, getContext().getString(R.string.trade_constract_name)),
                new CellItem<String>(1, width, getContext().getString(R.string.trade_operation)),
                new CellItem<String>(3, width, getContext().getString(R.string.trade_volume_count)),
                new CellItem<String>(2, width, getContext().getString(R.string.trade_weituo_price)),
                new CellItem<String>(4, (int) (width * 1.5), getContext().getString(R.string.trade_trigger_condition)),
                new CellItem<String>(5, (int) (width * 1.5), getContext().getString(R.string.trade_extend_condition)),
                new CellItem<String>(7, width, getContext().getString(R.string.trade_end_time)),
                new CellItem<String>(8, (int) (width * 1.5), getContext().getString(R.string.trade_start_time))
        };
    }

    private void setupTable() {
        this.table = (ColumnDragableTable) findViewById(R.id.table);
        this.table.setDividerDrawable(getResources().getDrawable(R.color.new_color_dddddd));
        this.table.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.line_width_1px));
        this.table.setShowDividers(3);

        this.table.getHeader().setCellAdapter(new CellItem.CellItemAdapter<String, CellViewHolder>(getHeaders()) {
            @Override
            public CellViewHolder onCreateCell(ViewGroup parent, int viewType) {
                return new CellViewHolder(parent.getContext(), R.layout.view_condition_header_cell);
            }

            @Override
            public void onBindCell(CellViewHolder holder, int pos) {
                TextView textView = (TextView) holder.findView(com.evtanix.android.futures.R.id.text);
                textView.setText((CharSequence) getItemAt(pos).getData());
            }
        });
        // The adapter is kept in listAdapter for refreshList and removal. Subclasses can supply
        // their own through getScrollableListAdapter.
        this.table.getListview().setAdapter(listAdapter = getScrollableListAdapter());
    }

    protected ConditionHistoryAdapter getScrollableListAdapter() {
        return new ConditionHistoryAdapter();
    }

    /**
     * Only the Query action is handled. The result is cast to a list of ConditionInfo, and addAll
     * drops entries that fail infoList's type filter.
     */
    @Override
    public void onSucc(Object result, ConditionForwardClient.ForwardAction action) {
        if (action == ConditionForwardClient.ForwardQueryType.Query) {
            infoList.clear();
            infoList.addAll((List<? extends ConditionInfo>) result);
            refreshList();
        }
    }

    /**
     * Errors leave whatever list is already shown.
     */
    @Override
    public void onError(String reason, ConditionForwardClient.ForwardAction action) {
    }

    /**
     * Sorted newest first by end time, with update time breaking ties, both in descending
     * compareTo order. The sort runs on each refresh, so single-entry updates also land in place.
     */
    protected void refreshList() {
        if (infoList != null && !infoList.isEmpty()) {
            findViewById(R.id.empty_content).setVisibility(View.GONE);
            findViewById(R.id.table).setVisibility(View.VISIBLE);

            Collections.sort(infoList, new Comparator<ConditionInfo>() {
                @Override
                public int compare(ConditionInfo lhs, ConditionInfo rhs) {
                    return rhs.getEndTimes().compareTo(lhs.getEndTimes())
                            == 0 ? rhs.getUpdateTimeText().compareTo(lhs.getUpdateTimeText())
                            : rhs.getEndTimes().compareTo(lhs.getEndTimes());
                }
            });
            listAdapter.setItems(infoList);
        } else {
            findViewById(R.id.empty_content).setVisibility(View.VISIBLE);
            findViewById(R.id.table).setVisibility(View.GONE);
        }
    }

    @Override
    public void onListener(TransactionBackReport.ReportData data) {
        // Only report types 5 and 6 trigger a fresh query.
        if (data.isType5() || data.isType6()) {
            queryRecentHistory();
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Runs on the main thread. Events for another account, unparsable orders, or orders still
     * Running or Paused are ignored, because this page lists ended orders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventConditionChange(NamedString namedString) {
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount == null) {
            return;
        }
        SafeJsonObject dataJson = SafeJsonObject.parse(namedString.getText());
        String qsid = dataJson.optString("qsid");
        String wtid = dataJson.optString("wtid");

        String investorId = dataJson.optString("investor_id");
        if (!lastLoginAccount.matchesAccountKey(investorId, qsid, wtid)) {
            return;
        }
        ConditionInfo conditionInfo = ConditionForwardClient.parseOrder(dataJson);
        if (conditionInfo == null) {
            return;
        }
        if (conditionInfo.getStatus() == ConditionStatus.Running
                || conditionInfo.getStatus() == ConditionStatus.Pause) {
            return;
        }
        // The old entry with the same id is removed first, so a repeated event replaces it instead
        // of duplicating it. addIfMatch still applies the type filter.
        infoList.removeByTransactionId(conditionInfo.getId());
        infoList.addIfMatch(conditionInfo);
        refreshList();
    }
}
