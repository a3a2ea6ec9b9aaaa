/*
 * Shows simulated trade history for one chosen day, using a date field, a query button and a
 * MoniHistoryChengJiaoTable that fetches and lists the rows. The date defaults to the day before
 * server time and is edited through a date picker. It is turned into yyyyMMdd whenever the table
 * is asked to reload. Reloads happen on the query button and each time the page comes to the
 * foreground; picking a date alone sends nothing. All views and the date format are set up in
 * onFinishInflate.
 */
package com.evtanix.android.component.moniqihuo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.ServerTimeManager;

/**
 * 历史成交页面
 */
public class MoniHistoryChengJiaoPage extends LinearLayout implements View.OnClickListener, ComponentLifecycle {

    private TextView queryTimeView;

    private TextView queryBtn;

    private SimpleDateFormat dateFormat;

    /**
     * Found in initViews; the null checks below cover a layout without it.
     */
    private MoniHistoryChengJiaoTable table;

    public MoniHistoryChengJiaoPage(Context context) {
        super(context);
    }

    public MoniHistoryChengJiaoPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MoniHistoryChengJiaoPage(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        queryTimeView = findViewById(R.id.tv_queryTime_to);
        queryTimeView.setTag(getResources().getString(R.string.trade_totime_set));
        queryTimeView.setOnClickListener(this);

        queryBtn = findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(this);
        table = findViewById(R.id.moni_history_cj_table);
        setDefaultDate();
    }

    /**
     * 设置当前时间
     */
    protected void setDefaultDate() {
        // The same pattern is used by getDateField to parse and by the picker to write back, so
        // the text keeps one format.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final Date nowDate = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        // Yesterday by server time; Calendar carries across the ends of months and years.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String dateStr = dateFormat.format(cal.getTime());

        queryTimeView.setText(dateStr);
    }

    @Override
    public void onClick(View v) {
        if (v == queryTimeView) {
            final TextView dateView = (TextView) v;
            String date = dateView.getText().toString();
            final int year = getDateField(date, Calendar.YEAR);
            final int month = getDateField(date, Calendar.MONTH);
            final int day = getDateField(date, Calendar.DAY_OF_MONTH);
            if (year == -1 || month == -1 || day == -1) {
                return;
            }
            // The context is cast to Activity, and the picker is skipped while that activity is
            // finishing.
            if (!((Activity) getContext()).isFinishing()) {
                showDatePicker(year, month, day, dateView);
            }
        } else if (v == queryBtn) {
            // The query button logs its key and reloads the table with the date on screen.
            sendStatistic("chaxun");
            refreshTable();
        }
    }

    private void sendStatistic(String key) {
        BehaviorTracker.logStockAction(1, key, null, true);
    }

    /**
     * 刷新成交记录
     */
    private void refreshTable() {
        // Passes on whatever getRequestTime returns, including an empty string when the date
        // cannot be read.
        if (table != null) {
            table.refreshRequest(getRequestTime());
        }
    }

    /**
     * 获取需要的时间字段
     */
    public int getDateField(String format, int field) {
        // Returns -1 for empty or unparsable text. No real YEAR, zero-based MONTH or DAY_OF_MONTH
        // can take that value, so callers treat it as failure.
        if (TextUtils.isEmpty(format)) {
            return -1;
        }
        try {
            Date date = dateFormat.parse(format);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(field);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A plain picker with default options. The chosen date is written back as text in dateFormat's
     * pattern, and nothing is requested until the next query or foreground.
     */
    protected void showDatePicker(int year, int month, int day, TextView dateView) {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), DatePickerDialog.getThemeResId(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                String result = DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month, day), dateFormat.toPattern());
                dateView.setText(result);
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * 获取请求的查询日期
     */
    private String getRequestTime() {
        // Gives "" when the view is missing or its text fails to parse. Otherwise it gives the
        // date as yyyyMMdd, built by formatDate from the parsed fields.
        if (queryTimeView == null) {
            return "";
        }
        String date = queryTimeView.getText().toString();
        int year = getDateField(date, Calendar.YEAR);
        int month = getDateField(date, Calendar.MONTH);
        int day = getDateField(date, Calendar.DAY_OF_MONTH);
        if (year == -1 || month == -1 || day == -1) {
            return "";
        }
        return formatDate(year, month, day);
    }

    /**
     * 格式化时间
     */
    protected String formatDate(int year, int month, int day) {
        return DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month, day), "yyyyMMdd");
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
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
        // Forwards the foreground event to the table, then requests rows for the date on screen.
        if (table != null) {
            table.onForeground();
        }
        refreshTable();
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
        // The table is the only part told about removal.
        if (table != null) {
            table.onRemove();
        }
    }

    public int OnNotifyProcess(String msg) {
        return 0;
    }

}
