/*
 * Monthly variant of the settlement-bill query. It switches the date pattern to year-month and
 * defaults to the current server month instead of yesterday. It sends the query date as yyyyMM,
 * uses a year-month picker and turns off bill caching. The base class's parsing, request and
 * display flow runs unchanged on top of these overrides.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.ServerTimeManager;

public class QueryFuturesBillByMonth extends QueryFuturesBill {


    public QueryFuturesBillByMonth(Context context) {
        super(context);
    }


    public QueryFuturesBillByMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueryFuturesBillByMonth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setDefaultDate() {
        dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date serverTime = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverTime);
        // No day is subtracted: the default is the current month.
        String to = dateFormat.format(calendar.getTime());
        dateView.setText(to);
    }


    @Override
    protected String formatDate(int year, int month, int day) {
        // With the yyyy-MM pattern, getDateField yields day 1, and this output pattern drops the
        // day anyway.
        return DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month, day), "yyyyMM");
    }

    @Override
    protected void showDatePicker(int year, int month, int dayOfMonth, final TextView target) {
        new DatePickerDialog(getContext(), DatePickerDialog.getThemeResId(),
                new DatePickerDialog.YearMonthListener() {
                    @Override
                    public void onYearMonthSet(int year, int monthOfYear) {
                        // The picker returns only a year and a month, so day 1 fills out a full
                        // date before it is reformatted to yyyy-MM.
                        target.setText(DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, monthOfYear, 1),
                                dateFormat.toPattern()));
                    }
                }, year, month, dayOfMonth).show();
    }

    @Override
    public boolean isQueryDay() {
        // Monthly bills are never passed to the bill cache.
        return false;
    }
}
