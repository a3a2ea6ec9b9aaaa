/*
 * Shows a date-range query panel: after inflation it binds two date text views and a query button,
 * fills them with a range that ends at the server's current time, and applies theme colors.
 * Tapping a date view parses its text with dateFormat and opens a picker seeded with that date;
 * the chosen date is written back as yyyy-MM-dd. The query button and each return to the
 * foreground check the range with DateUtils2.checkDateRange against getMaxQueryDays(). Only the
 * button path calls onQueryConfirmed before onQueryValidated. Subclasses fill in these hooks and
 * may change getQueryDays and getMaxQueryDays.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ComponentContainer;
import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.PageHeaderConfig;
import unnamed.ServerTimeManager;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;

public class TradeQuery extends RelativeLayout implements View.OnClickListener, ComponentContainer{

    /**
     * Default lengths of the initial range, in days, that getQueryDays can return.
     */
    public static final int DEFAULT_QUERY_DAYS_5 = 5;
    public static final int DEFAULT_QUERY_DAYS_10 = 10;
	protected TextView startTimeView;
	protected TextView endTimeView;
	protected TextView queryButton;
	protected ColumnDragableTable resultTable;
	
	/**
	 * The pattern written by resetDateRange, parsed by getDateField and passed to checkDateRange,
	 * so setDateFormat changes all three at once.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public TradeQuery(Context context) {
		super(context);
	}

	public TradeQuery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews must run first, because applyTheme dereferences the view fields that initViews
		// assigns.
		initViews();
		applyTheme();
	}

	private void initViews() {

		startTimeView = (TextView) findViewById(R.id.tv_queryTime_from);
		startTimeView.setTag(getResources().getString(R.string.trade_fromtime_set));
		startTimeView.setOnClickListener(this);
		endTimeView = (TextView) findViewById(R.id.tv_queryTime_to);
		endTimeView.setTag(getResources().getString(R.string.trade_totime_set));
		endTimeView.setOnClickListener(this);
		queryButton = (TextView) findViewById(R.id.queryBtn);
		queryButton.setOnClickListener(this);
		resultTable = (ColumnDragableTable) findViewById(R.id.columnDragableTable);
		
		// The range is filled during inflation, so the first foreground validation already has two
		// dates to check.
		resetDateRange();
	}

	private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_f5f5f5_212125));
        int textColor = ThemeManager.getColor(getContext(), R.color.color_333333_dddddd);
        ((TextView) findViewById(R.id.queryTextView)).setTextColor(textColor);
        startTimeView.setTextColor(textColor);
        startTimeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_trade_query_time));
        ((TextView) findViewById(R.id.toTextView)).setTextColor(textColor);
        endTimeView.setTextColor(textColor);
        endTimeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_trade_query_time));
        queryButton.setTextColor(ThemeManager.getColor(getContext(), R.color.selector_confirm_btn_textcolor));
        queryButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_confirm_btn));
	}

	protected void resetDateRange() {
        int days = getQueryDays();
        // Server time is used rather than the device clock, so the default range follows the
        // server's day.
        long timestamp = ServerTimeManager.INSTANCE.getServerTimeMillis();
        Date endDate = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        // Calendar.add rolls across month and year boundaries. For example, with 5 days the start
        // lands in the previous month when the end day is the 3rd, and the range covers six
        // calendar days inclusive.
        calendar.add(Calendar.DATE, -days);
        String endDateStr = dateFormat.format(endDate);
        String startDateStr = dateFormat.format(calendar.getTime());
        startTimeView.setText(startDateStr);
        endTimeView.setText(endDateStr);
	}

    /**
     * The limit is 7 days when TradeCalcUtil.isCurrentAccount("8890") is true, otherwise 30.
     * queryTrades uses it both for the check and for the error text.
     */
    protected int getMaxQueryDays() {
        if (TradeCalcUtil.isCurrentAccount("8890")) {
            return 7;
        }
        return 30;
    }

	/**
	 * Converts the displayed yyyy-MM-dd text to compact yyyyMMdd by removing the dashes. The
	 * source pattern is fixed here and does not follow dateFormat.
	 */
	protected String getStartTime() {
		String fromTime = startTimeView.getText().toString();
		fromTime = DateUtils2.convertDatePattern(fromTime, "yyyy-MM-dd", "yyyyMMdd");
		return fromTime;
	}
	
	protected String getEndTime() {
		String fromTime = endTimeView.getText().toString();
		fromTime = DateUtils2.convertDatePattern(fromTime, "yyyy-MM-dd", "yyyyMMdd");
		return fromTime;
	}

	@Override
	public void onClick(final View v) {
		if (v == startTimeView || v == endTimeView) {
			final TextView timeView = (TextView) v;
			String selectedTime = timeView.getText().toString();
			int year = getDateField(selectedTime, Calendar.YEAR);
			int month = getDateField(selectedTime, Calendar.MONTH);
			int dayOfMonth = getDateField(selectedTime, Calendar.DAY_OF_MONTH);
			// getDateField returns -1 for empty or unparsable text, so any failed field means no
			// dialog opens.
			if (year != -1 && month != -1 && dayOfMonth != -1) {
				DatePickerDialog datePickerDlg = new DatePickerDialog(getContext(), getDatePickerTheme(), new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(int selectedYear, int selectedMonth, int selectedDayOfMonth) {
						timeView.setText(DateUtils2.reformatDate(DateUtils2.formatDateNumber(selectedYear, selectedMonth, selectedDayOfMonth), "yyyy-MM-dd"));
					}
				}, year, month, dayOfMonth);
				// The context is cast to Activity, and the dialog is not shown while that activity
				// is finishing, because showing a dialog on a window that is going away fails.
				if (!((Activity) getContext()).isFinishing()) {
					datePickerDlg.show();
				}
			}
		} else if (v == queryButton) {
			// Passing true makes a validated range also trigger onQueryConfirmed.
			queryTrades(true);
		}
	}

	public void setDateFormat(SimpleDateFormat df) {
		dateFormat = df;
	}

    public int getDateField(String dateStr, int field) {
        if (TextUtils.isEmpty(dateStr)) {
            return -1;
        }
        try {
            Date date = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(field);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

	/**
	 * From API 11 (Honeycomb) on, theme 0 gets the light Holo panel and any other theme gets the
	 * dark one. Older platforms get 0, which leaves the dialog's default theme.
	 */
	public int getDatePickerTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeManager.getCurrentTheme() == 0) {
                return android.R.style.Theme_Holo_Light_Panel;
            } else {
                return android.R.style.Theme_Holo_Panel;
            }
        }
        return 0;
	}

	/**
	 * checkDateRange returns 5 for an accepted range. Any other code is turned into a message by
	 * getDateErrorMessage and shown as a toast with duration 2000. fetchData only controls whether
	 * onQueryConfirmed runs first.
	 */
	private void queryTrades(boolean fetchData) {
        String startDate = startTimeView.getText().toString();
        String endDate = endTimeView.getText().toString();
        int maxQueryDays = getMaxQueryDays();
        int result = DateUtils2.checkDateRange(dateFormat.toPattern(), startDate, endDate, maxQueryDays);
        if (result == 5) {
            if (fetchData) {
                onQueryConfirmed();
            }
            onQueryValidated();
        } else {
            String msg = DateUtils2.getDateErrorMessage(getContext(), result, maxQueryDays);
            ToastUtils.showWithContextDurationGravity(getContext(), msg, 2000, 1);
        }
	}
	
	protected void onQueryValidated() {
	}
	
	protected void onQueryConfirmed() {
	}

    @Override
    public void onComponentContainerForeground() {
        // Re-validates without confirming, so returning to the page can show the range error toast
        // but never runs onQueryConfirmed.
        queryTrades(false);
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem arg0) {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * Subclasses override this to widen the initial range, for example to DEFAULT_QUERY_DAYS_10.
     */
    protected int getQueryDays() {
        return DEFAULT_QUERY_DAYS_5;
    }

}
