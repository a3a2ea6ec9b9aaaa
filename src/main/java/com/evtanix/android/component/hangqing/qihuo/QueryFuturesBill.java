/*
 * Shows a futures settlement bill for a date the user picks. After inflation, initViews wires up
 * the date field and the query button and fills the date with yesterday's date by server time. A
 * click on the date opens a picker. A click on query, or request() from the container, parses the
 * date and sends either a trade-service query when logged in or a middleware request. Replies
 * reach receive, which posts them to a main-looper handler, and showBill renders them and caches
 * non-empty daily bills. dateFormat is set in setDefaultDate and must exist before any date text
 * is parsed.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import unnamed.BillLogicManager;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.ResponseData;
import unnamed.ServerTimeManager;
import unnamed.ToastUtils;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.UserSession;

public class QueryFuturesBill extends RelativeLayout implements
        View.OnClickListener, ComponentLifecycle, ComponentContainer, DataReceiver {
    /**
     * Pattern for the date view's text. It is set by setDefaultDate, so it is null until initViews
     * runs, and it is shared by parsing, display and the picker callback.
     */
    protected SimpleDateFormat dateFormat;
    protected TextView dateView;
    private TextView queryButton;
    private TextView billContent;
    /**
     * The trade-service query still in flight. It is aborted before a new one is sent and when the
     * view is removed.
     */
    @Nullable
    private TradeRequest.ResultDispatcher pendingRequest;
    /**
     * The formatted date of the last query sent, used as the cache key when a bill arrives.
     */
    @Nullable
    private String queriedDate;
    /**
     * Moves replies onto the main thread. A message with what 1 carries a MessageStruct to render;
     * any other value is ignored.
     */
    private final Handler handler = new Handler(
            Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Object obj = msg.obj;
                    if (obj instanceof MessageStruct) {
                        showBill((MessageStruct) obj);
                    }
                }

                default:
                    break;
            }
        }

    };

    public QueryFuturesBill(Context context) {
        super(context);
    }


    public QueryFuturesBill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueryFuturesBill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds views from the inflated layout, so it must run after inflation and before any click.
     * The bill text scrolls vertically and starts centered with the no-data message until a bill
     * arrives.
     */
    private void initViews() {
        dateView = (TextView) findViewById(R.id.tv_queryTime_to);
        dateView.setTag(getResources().getString(R.string.trade_totime_set));
        dateView.setOnClickListener(this);
        queryButton = (TextView) findViewById(R.id.queryBtn);
        queryButton.setOnClickListener(this);

        billContent = (TextView) findViewById(R.id.bill_content);
        billContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        billContent.setHorizontallyScrolling(false);
        billContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        billContent.setFocusable(true);
        billContent.setText(getResources().getString(R.string.trade_jiesuandan_nodata));

        setDefaultDate();
    }

    /**
     * Defaults to the day before the server's current time. Calendar.add rolls the month and year,
     * so the first of a month becomes the last day of the previous month.
     */
    protected void setDefaultDate() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date serverTime = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverTime);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String to = dateFormat.format(calendar.getTime());
        dateView.setText(to);
    }

    @Override
    public void onClick(View v) {
        if (v == dateView) {
            TextView tv = (TextView) v;
            String chooseTime = tv.getText().toString();
            int year = getDateField(chooseTime, Calendar.YEAR);
            int month = getDateField(chooseTime, Calendar.MONTH);
            int dayOfMonth = getDateField(chooseTime, Calendar.DATE);
            // getDateField returns -1 only on failure, because a valid year, zero-based month or
            // day is never -1. Any failure leaves the click unhandled.
            if (year == -1 || month == -1 || dayOfMonth == -1)
                return;

            // getContext() must be an Activity or the cast throws. No dialog is shown while the
            // activity is finishing, since its window is going away.
            if (!((Activity) getContext()).isFinishing())
                showDatePicker(year, month, dayOfMonth, tv);
        } else if (v == queryButton) {
            queryBill();
        }
    }

    /**
     * month is zero-based, as read from Calendar.MONTH. The chosen date is written back in
     * dateFormat's pattern so getDateField can parse it again on the next click or query.
     */
    protected void showDatePicker(int year, int month, int dayOfMonth, final TextView target) {
        new DatePickerDialog(getContext(), DatePickerDialog.getThemeResId(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        String dateNumber = DateUtils2.formatDateNumber(year, monthOfYear, dayOfMonth);
                        target.setText(DateUtils2.reformatDate(dateNumber, dateFormat.toPattern()));

                    }
                }, year, month, dayOfMonth).show();
    }

    private void queryBill() {
        String time = dateView.getText().toString();
        int year = getDateField(time, Calendar.YEAR);
        int month = getDateField(time, Calendar.MONTH);
        int day = getDateField(time, Calendar.DATE);
        // Unparseable date text sends nothing and leaves queriedDate unchanged.
        if (year == -1 || month == -1 || day == -1)
            return;
        String date = formatDate(year, month, day);
        // Stored before sending, so the reply is cached under the requested date even if the user
        // edits the field in the meantime.
        queriedDate = date;

        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            // Only one trade-service query is kept: the earlier one is aborted before the new one
            // replaces it in pendingRequest, and its result comes back through receive.
            if (pendingRequest != null)
                pendingRequest.abort();
            pendingRequest = TradeServiceFacade.INSTANCE.querySettlementInfo(date, this::receive);
        } else {
            // When not logged in, the date goes out as a single control entry (ctrlcount=1) in a
            // CRLF-separated request string sent through the middleware.
            String reqStr = String.format("ctrlcount=1\r\nctrlid_0=34594\r\n"
                    + "ctrlvalue_0=%1$s", date);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                    22824, resolveId(),
                    reqStr);
        }
    }

    private void showBill(MessageStruct messageStruct) {
        if (messageStruct == null)
            return;

        // Only code 3222 is treated as bill text, and '#' marks line breaks, so a reply "a#b"
        // shows as two lines. A non-empty bill is left-aligned and scrolls horizontally for wide
        // rows. An empty one shows the centered no-data text and caches an empty string.
        if (messageStruct.getCode() == 3222) {
            String bill = messageStruct.getMessage();
            if (!TextUtils.isEmpty(bill)) {
                bill = bill.replaceAll("#", "\r\n");
                saveBillCache(bill);
                billContent.setGravity(Gravity.LEFT);
                billContent.setHorizontallyScrolling(true);
            } else {
                bill = getResources().getString(R.string.trade_jiesuandan_nodata);
                saveBillCache("");
                billContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                billContent.setHorizontallyScrolling(false);
            }
            billContent.setText(bill);
        } else if (messageStruct != null && !TextUtils.isEmpty(messageStruct.getMessage())) {
            String message = messageStruct.getMessage();
            showTip(message);
        }
    }

    /**
     * The containment check runs the other way round: if the reply text is part of the
     * invalid-settle-data string, the replacement tip is shown instead of the raw text.
     */
    private void showTip(String message) {
        String tip = getResources().getString(R.string.trade_invalid_settle_data)
                .contains(message) ?
                getResources().getString(R.string.trade_invalid_settle_data_replace_tip) : message;
        ToastUtils.show(tip);
    }

    private void saveBillCache(String bill) {
        // Stores only daily bills for a bound mobile. The key is the date of the last query sent,
        // not the date view's text when the reply arrives.
        if (isQueryDay() && UserSession.getInstance().isMobileBound()) {
            BillLogicManager.onBillDataReceived(queriedDate, bill);
        }
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }

    /**
     * Builds the date string sent in the query. month is the zero-based Calendar value and is
     * passed straight to DateUtils2.
     */
    protected String formatDate(int year, int month, int day) {
        return DateUtils2.reformatDate(DateUtils2.formatDateNumber(year, month, day), "yyyyMMdd");
    }

    /**
     * Decides whether bills from this view are cached; the monthly subclass returns false.
     */
    public boolean isQueryDay() {
        return true;
    }

    /**
     * @param dateStr 格式 "yyyy-MM-dd"
     * @param field   1: Calendar.YEAR; 2: Calendar.Month; 5:Calendar.DATE
     * @return 不能解析返回-1
     */
    public int getDateField(String dateStr, int field) {
        // Parses with the current dateFormat, so in the monthly subclass the text is yyyy-MM and
        // DATE comes back as 1.
        if (TextUtils.isEmpty(dateStr))
            return -1;
        try {
            // parse reads from the start of the text. A ParseException is logged and falls through
            // to -1.
            Date date = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(field);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void request() {
        // The container's request entry point takes the same path as the query button.
        queryBill();
    }

    @Override
    public void receive(ResponseData obj) {
        // Only MessageStruct replies are forwarded to the handler; others are dropped.
        if (obj instanceof MessageStruct) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = obj;
            if (handler != null)
                handler.sendMessage(msg);
        }

    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig config = new PageHeaderConfig();
        // This page shows no title in the header.
        config.setShowTitle(false);
        return config;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {

    }

    @Override
    public void onPageFinishInflate() {
        // Views are bound here, after the layout is inflated, rather than in the constructors.
        initViews();
    }

    @Override
    public void onRemove() {
        // Aborts any in-flight trade query, then releases the id this component was registered
        // under.
        if (pendingRequest != null)
            pendingRequest.abort();
        ClientInstanceRegistry.releaseInstanceId(this);

    }

    @Override
    public void onBackground() {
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


}
