/*
 * Shows a native date or time picker for a web page and returns the user's choice as text through
 * onActionCallBack. onEventAction hides the soft keyboard for the view's window, then hands the
 * JSON to parseMessage. parseMessage reads "type" and "msg", and opens the date picker for
 * "datePicker" or the time picker for "timePicker". Each picker starts at the value parsed from
 * msg, or at the current date or time when parsing fails. This object listens to both dialogs, so
 * onDateSet and onTimeSet send the result.
 */
package com.evtanix.android.component.webjs;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TimePicker;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DatePickerDialog;

@SuppressLint("SimpleDateFormat")
public class HXShowDatePickerJSInterface extends PrinterJavaScriptInterface implements
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
{
    private static final String TAG = "HXShowDatePickerJSInterface";
    
    private static final String TYPE = "type";
    
    private static final String MSG = "msg";
    
    private static final String DATE_PICKER = "datePicker";
    
    private static final String TIME_PICKER = "timePicker";
    
    public HXShowDatePickerJSInterface()
    {
        super();
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String param)
    {
        super.onEventAction(view, callbackId, param);
        AppLog.logInfo("HXShowDatePickerJSInterface", "onEventAction");
        if (view != null && param != null && !"".equals(param.trim()))
        {
            // The keyboard is hidden before any dialog opens, and only when the param is
            // non-blank.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            parseMessage(param, view.getContext());
        }
    }
    
    /**
     * 解析json消息，按type显示日期或时间选择器
     */
    public void parseMessage(String param, Context context)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                // Both keys are required: a missing "type" or "msg" throws JSONException and
                // nothing opens. Any other type value also opens nothing.
                String type = jsonObject.getString(TYPE);
                String msg = jsonObject.getString(MSG);
                if (DATE_PICKER.equals(type))
                {
                    showDatePicker(msg, context);
                }
                
                else if (TIME_PICKER.equals(type))
                {
                    showTimePicker(msg, context);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void showDatePicker(String dateStr, Context context)
    {
        AppLog.logInfo("HXShowDatePickerJSInterface", "showDatePicker dateStr=" + dateStr);
        // Expects "yyyy-MM-dd"; SimpleDateFormat is lenient by default, so out-of-range parts roll
        // over instead of failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            Date date = simpleDateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based and is passed as is; onDateSet adds one to the month it
            // receives.
            DatePickerDialog datePickerDialog =
                    new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // A msg that does not parse opens the picker at today's date.
            Calendar calendar = Calendar.getInstance();
            new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
    
    /**
     * 显示时间选择器
     * 
     * @param timeStr
     * @param context
     */
    public void showTimePicker(String timeStr, Context context)
    {
        AppLog.logInfo("HXShowDatePickerJSInterface", "showTimePicker timeStr=" + timeStr);
        // Only the hour and minute of the parsed value are used, and the picker opens in 24-hour
        // view (the last argument, true).
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try
        {
            Date date = simpleDateFormat.parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TimePickerDialog timePickerDialog =
                    new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // A msg that does not parse opens the picker at the current time.
            Calendar calendar = Calendar.getInstance();
            new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        }
    }
    
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        AppLog.logInfo("HXShowDatePickerJSInterface", "onTimeSet hourOfDay=" + hourOfDay + ",minute=" + minute);
        // Neither part is zero-padded: hour 9, minute 5 sends "9:5".
        onActionCallBack(new StringBuffer().append(hourOfDay).append(":").append(minute).toString());
    }
    
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth)
    {
        // Sends year-month-day with the month raised from zero-based and nothing zero-padded; for
        // example, monthOfYear 0 and dayOfMonth 7 send "year-1-7".
        onActionCallBack(new StringBuffer().append(year).append("-").append(monthOfYear + 1).append("-")
                .append(dayOfMonth).toString());
    }
}
