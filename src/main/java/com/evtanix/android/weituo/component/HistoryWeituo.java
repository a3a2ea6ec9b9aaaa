/*
 * Queries past orders month by month on top of TradeQuery. Before the parent finishes inflating,
 * it sets the date fields to the yyyy-MM pattern. Once a query is validated, both month fields are
 * converted to yyyyMM and handed to the result table's sendRequest. The end field opens a
 * year-month picker, and every other click goes to the parent.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.BehaviorTracker;

/**
 * 历史委托查询。
 */
public class HistoryWeituo extends TradeQuery {


    public HistoryWeituo(Context context) {
        super(context);
    }

    public HistoryWeituo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Set before super.onFinishInflate() runs, so the month pattern is already in place for
        // anything the parent does while inflating.
        setDateFormat(new SimpleDateFormat("yyyy-MM", Locale.getDefault()));
        super.onFinishInflate();
    }

    @Override
    protected void onQueryValidated() {
        // This cast only holds when the inflated result table is a
        // HistoryWeituoColumnDragableTable; any other table type throws ClassCastException here.
        HistoryWeituoColumnDragableTable hwTable = (HistoryWeituoColumnDragableTable) resultTable;
        // The page's fields show months (yyyy-MM); the request takes them as yyyyMM.
        String startTime = DateUtils2.convertDatePattern(startTimeView.getText().toString(), "yyyy-MM", "yyyyMM");
        String endTime = DateUtils2.convertDatePattern(endTimeView.getText().toString(), "yyyy-MM", "yyyyMM");
        hwTable.sendRequest(startTime, endTime);
    }

    @Override
    protected void onQueryConfirmed() {
        BehaviorTracker.logPageToggle("queding", true);
    }


    @Override
    public void onClick(View view) {
        if (view == endTimeView) {
            final TextView tv = (TextView) view;
            String text = tv.getText().toString();
            int year = getDateField(text, Calendar.YEAR);
            int month = getDateField(text, Calendar.MONTH);

            // getDateField yields -1 when the text cannot be read as a date, and in that case no
            // picker is shown.
            if (year == -1 || month == -1) {
                return;
            }
            final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), getDatePickerTheme(), new DatePickerDialog.YearMonthListener() {

                @Override
                public void onYearMonthSet(int year, int month) {
                    // The day is fixed to 1 and the date is then reformatted to yyyy-MM, so only
                    // the chosen year and month reach the field.
                    String string = DateUtils2.formatDateNumber(year, month, 1);
                    tv.setText(DateUtils2.reformatDate(string, "yyyy-MM"));
                }
            }, year, month, 1);

            // The context is assumed to be an Activity, and the dialog is not shown while that
            // activity is finishing.
            if (!((Activity) getContext()).isFinishing()) {
                datePickerDialog.show();
            }
        } else {
            super.onClick(view);
        }
    }
}
