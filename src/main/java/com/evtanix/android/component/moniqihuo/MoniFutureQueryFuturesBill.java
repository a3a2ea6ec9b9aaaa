/*
 * Shows a simulated futures bill as five tabbed pages: settlement statement, position summary,
 * trade records, closed-position detail and position detail. One query date is shared by all five
 * pages. A scrolling tab bar and a ViewPager are kept in step: picking a tab switches the pager,
 * and swiping the pager moves the tab bar. Each query reads the date text, rebuilds it as
 * yyyyMMdd, puts it into a one-control request string and hands it only to the page of the
 * selected tab. onFinishInflate builds the pages first, and onPageFinishInflate must then set up
 * the date view and its format before any query can read the date.
 */
package com.evtanix.android.component.moniqihuo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.moniqihuo.bill.BillHistoryScrollView;
import com.evtanix.android.component.moniqihuo.bill.BillViewPager;
import com.evtanix.android.component.moniqihuo.bill.layout.BondsDetailLayout;
import com.evtanix.android.component.moniqihuo.bill.layout.BondsSummaryLayout;
import com.evtanix.android.component.moniqihuo.bill.layout.CloseDetailLayout;
import com.evtanix.android.component.moniqihuo.bill.layout.SettlementLayout;
import com.evtanix.android.component.moniqihuo.bill.layout.TradeRecodeLayout;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.ParamSettingToolBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.PageHeaderConfig;
import unnamed.ServerTimeManager;
import unnamed.ViewListPagerAdapter;

/**
 * 仿期货查询期货账单界面
 */

public class MoniFutureQueryFuturesBill extends RelativeLayout implements
        View.OnClickListener, ViewPager.OnPageChangeListener, ComponentLifecycle, ComponentContainer, ParamSettingToolBar.IndexChangeListener {

    /**
     * Holds the query date as "yyyy-MM-dd" text, and is the single source of the date for every
     * query and for the picker's starting value.
     */
    protected TextView queryTimeView;// 查询时间

    /**
     * Created in setDefaultDate. getDateField parses with it and the picker writes back in its
     * pattern, so the text keeps one format.
     */
    protected SimpleDateFormat dateFormat;// 时间格式

    // 明细查询的滑动组件
    private BillHistoryScrollView naviBar;
    //明细查询的显示界面
    private BillViewPager viewPager;
    
    
    private BondsSummaryLayout summaryLayout;// 持仓汇总
    private BondsDetailLayout detailLayout;// 持仓明细
    private CloseDetailLayout closeDetailLayout;// 平仓明细
    private TradeRecodeLayout tradeRecordLayout;// 成交记录
    private SettlementLayout settlementLayout;// 结算单


    /**
     * Holds the five pages, and a page's position in this adapter is its tab index.
     */
    private ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter();




    /**
     * Titles, statistic keys, pager pages and the cases in requestBill share one index: 0
     * settlement, 1 summary, 2 trade records, 3 close detail, 4 position detail. Reordering one of
     * them without the others sends requests to the wrong page.
     */
    private String[] tabTitles = new String[]{"结算单","持仓汇总","成交记录","平仓明细","持仓明细"};
    private String[] tabKeys = new String[]{"jsd","cchz","cjjl","pcmx","ccmx"};
    /**
     * Tab index of the page that requestBill queries; it starts at 0, the settlement page.
     */
    private int selectedIndex = 0;
    


    public MoniFutureQueryFuturesBill(Context context) {
        super(context);
    }

    public MoniFutureQueryFuturesBill(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MoniFutureQueryFuturesBill(Context context, AttributeSet attr, int defstyle) {
        super(context, attr, defstyle);
    }

    /**
     * Called by the tab bar, which this view registers with in initViews. It logs the tab's key,
     * jumps the pager without animation, records the index and queries that page at once, so each
     * switch reloads the page for the current date. An index outside 0..4 throws on tabKeys.
     */
    @Override
    public void onSelectedIndexChange(int index) {
        sendStatistic(tabKeys[index]);
        pagerAdapter.getViewAt(index);
        viewPager.setCurrentItem(index, false);
        selectedIndex = index;
        requestBill();
    }


    /**
     * Only the tab bar and pager are wired here; the query views are set up later in
     * onPageFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the tab bar highlight on the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        if (naviBar != null){
            naviBar.onSelectedIndexChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Each page is inflated with no parent and added in tab order; the adapter is set on the pager
     * last, after all five pages are in it.
     */
    private void initViews() {
        naviBar = findViewById(R.id.mNaviBar);
        viewPager = findViewById(R.id.mViewPager);

        // 绑定滑动组件对象和Pager对象
        naviBar.addStateChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // The tab titles are copied into a mutable list for the tab bar.
        naviBar.initToolBarModel(new ArrayList<String>(Arrays.asList(tabTitles)));

        summaryLayout = (BondsSummaryLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bill_bounds_summary,null);
        detailLayout = (BondsDetailLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bill_bounds_detail,null);
        closeDetailLayout = (CloseDetailLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bill_liquidate_detail,null);
        tradeRecordLayout = (TradeRecodeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bill_trade_recode,null);
        settlementLayout = (SettlementLayout) LayoutInflater.from(getContext()).inflate(R.layout.moni_history_bill_settlement,null);

        pagerAdapter.addView(settlementLayout);
        pagerAdapter.addView(summaryLayout);
        pagerAdapter.addView(tradeRecordLayout);
        pagerAdapter.addView(closeDetailLayout);
        pagerAdapter.addView(detailLayout);
        viewPager.setAdapter(pagerAdapter);

    }



    /**
     * Sets up the date view, query button and default date. requestBill and onClick read
     * queryTimeView and dateFormat, so they depend on this having run.
     */
    @Override
    public void onPageFinishInflate() {
        initQueryViews();
    }

    /**
     * Reloads the selected page each time the component comes to the front.
     */
    @Override
    public void onForeground() {
        requestBill();

    }


    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {
    }
    @Override
    public void lock() {
    }
    @Override
    public void unlock() {
    }


    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    public int OnNotifyProcess(String msg) {
        return 0;
    }

    /**
     * 初始化查询查询控件
     */
    private void initQueryViews() {
        queryTimeView = findViewById(R.id.tv_queryTime_to);
        queryTimeView.setTag(getResources().getString(R.string.trade_totime_set));
        queryTimeView.setOnClickListener(this);

        queryBtn = findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(this);
        setDefaultDate();
    }

    /**
     * 设置当前时间
     */
    protected void setDefaultDate() {
        // Fixes the display pattern used by every later parse and by the date picker's result.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final Date nowDate = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        // The default is the day before the server's current time, not the device clock. From the
        // first day of a month, Calendar carries back to the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String dateStr = dateFormat.format(cal.getTime());

        queryTimeView.setText(dateStr);
    }

    @Override
    public void onClick(View v) {
        // Tapping the date opens the picker seeded with the date on screen; if the text cannot be
        // parsed, nothing opens.
        if (v == queryTimeView) {
            final TextView dateView = (TextView) v;
            String date = dateView.getText().toString();
            final int year = getDateField(date, Calendar.YEAR);
            final int month = getDateField(date, Calendar.MONTH);
            final int day = getDateField(date, Calendar.DAY_OF_MONTH);
            if (year == -1 || month == -1 || day == -1) {
                return;
            }
            // Assumes the context is an Activity, and skips the dialog while that activity is
            // finishing.
            if (!((Activity) getContext()).isFinishing()) {
               showDatePicker(year, month, day,dateView);
            }
        } else if(v == queryBtn) {
            sendStatistic("chaxun");
            requestBill();
        }
    }
    private void sendStatistic(String key){
        BehaviorTracker.logStockAction(1, key, null, true);
    }

    public boolean isQueryDay() {
        return true;
    }

    /**
     * Month is Calendar's zero-based value as read by getDateField. Choosing a date only rewrites
     * the date text in dateFormat's pattern. No query is sent until the button is pressed, the tab
     * changes or the component returns to the foreground.
     */
    protected void showDatePicker(int year, int month, int day,TextView dateView) {
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                DatePickerDialog.getThemeResId(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        String result = DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month,
                                day), dateFormat.toPattern());
                        dateView.setText(result);
                    }
                }, year, month, day);
        dialog.setYearCyclic(true);
        dialog.setDayCyclic(true);
        dialog.setWeekVisible(true);
        dialog.applyUnitAdapters(true);
        dialog.show();
    }
    
    /**
     * Does nothing if the date text is empty or cannot be parsed. Otherwise formatDate rebuilds
     * the parsed fields as yyyyMMdd, that value fills ctrlvalue_0 of the request string, and the
     * page for selectedIndex receives both the string and the bare date.
     */
    private void requestBill(){
      //明细查询
        String date = queryTimeView.getText().toString();
        int year = getDateField(date, Calendar.YEAR);
        int month = getDateField(date, Calendar.MONTH);
        int day = getDateField(date, Calendar.DAY_OF_MONTH);
        if (year == -1 || month == -1 || day == -1) {
            return;
        }
        String formatDate = formatDate(year, month, day);

        String temp = "ctrlcount=1\r\n"
                + "ctrlid_0=34594\r\n"
                + "ctrlvalue_0=%1$s";
        String param = String.format(temp, formatDate);

        // Any index outside 0..4 sends nothing.
        switch (selectedIndex){
            case 0:
                settlementLayout.sendRequest(param, formatDate);
                break;
            case 1:
                summaryLayout.sendRequest(param, formatDate);
                break;
            case 2:
                tradeRecordLayout.sendRequest(param, formatDate);
                break;
            case 3:
                closeDetailLayout.sendRequest(param, formatDate);
                break;
            case 4:
                detailLayout.sendRequest(param, formatDate);
                break;
            default:
                break;
        }

    }

    /**
     * 格式化时间
     */
    protected String formatDate(int year, int month, int day) {
        // Receives the fields returned by getDateField, so month is Calendar's zero-based value,
        // and asks DateUtils2 for them as yyyyMMdd.
        return DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month,
                day), "yyyyMMdd");
    }

    /**
     * 获取需要的时间字段
     */
    public int getDateField(String format, int field) {
        // Parses the whole text with dateFormat and reads one Calendar field. It returns -1 for
        // empty or unparsable text; no real YEAR, MONTH (0 to 11) or DAY_OF_MONTH can be -1, so
        // callers treat it as failure. For a date in March, MONTH comes back as 2.
        if (TextUtils.isEmpty(format)) {
            return -1;
        }
        try {
            Date date = dateFormat.parse(format);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(field);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Query button, found in initQueryViews; onClick compares views by identity to tell it from
     * the date view.
     */
    private TextView queryBtn;
}
