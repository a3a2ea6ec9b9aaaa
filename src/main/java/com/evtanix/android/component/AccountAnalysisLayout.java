/*
 * Drives an account analysis page that shows a web view and, before the page can show results,
 * fetches one settlement bill per missing trade day, uploads an encrypted report and polls the
 * server until it reports the calculation done. The date window runs from the start date stored
 * for the account key up to the latest trade date. getNeedDays and removeKnownDays turn that
 * window into the list of days to fetch. requestNextDay, receive, handleResponse and onDayDone
 * then walk that list one day at a time on the main-thread handler. When every day is handled,
 * upload and calculation polling follow, each guarded by timeoutRunnable. The status field and a
 * set of dialogs decide what onForeground, retryNetwork and the network callbacks do next.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.component.webjs.task.TaskWatcher;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountReportExporter;
import unnamed.ActionArgs;
import unnamed.AlertDialog2;
import unnamed.AppLog;
import unnamed.Base643;
import unnamed.BackKeyAction;
import unnamed.BackPressHandler;
import unnamed.BehaviorTracker;
import unnamed.BillLogicManager;
import unnamed.BinaryMessage;
import unnamed.CapitalFunction014Request;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.CommonKt;
import unnamed.DataReceiver;
import unnamed.DatePickerDialog;
import unnamed.DateUtils2;
import unnamed.DesCipher2;
import unnamed.DownloadProgressDialog;
import unnamed.MessageStruct;
import unnamed.NetworkStateListener;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.Receiver;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.TradeDayManager;
import unnamed.TradeServiceFacade;
import unnamed.UserSession;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.XcsUploadRequest;

public class AccountAnalysisLayout extends LinearLayout implements ComponentLifecycle, ComponentContainer, DataReceiver, BackPressHandler, NetworkStateListener {
    private static final String TAG = "AccountAnalysisLayout";
    private Browser browser;
    private AlertDialog2.Builder exitDialog;
    /**
     * Trade days still to fetch, as yyyyMMdd strings in the order of the source list; filled by
     * getNeedDays and trimmed by removeKnownDays.
     */
    private final List<String> tradeDays = new ArrayList<>();
    /**
     * Position in tradeDays of the day being fetched; onDayDone advances it after each day,
     * including skipped or failed ones.
     */
    private int dayIndex;
    /**
     * Number of days to fetch, -1 until prepareTradeDays runs; 0 makes startWaitingCalc go
     * straight to upload.
     */
    private int dayCount = -1;
    private String currentDay = "";
    /**
     * Failures for the current day only; it is reset by onDayDone, and the second failure in a row
     * makes handleResponse skip the day.
     */
    private int failCount = 0;
    /**
     * Built in prepareTradeDays and cleared on removal; every later fetch is posted through this
     * one instance.
     */
    private Runnable nextFetchRunnable;
    /**
     * Page state: 0 is ready to start, 1 is fetching or calculating, -1 is a setup error, -4 means
     * the user chose to view history, and -5 means the result dialog is up. dispatchByStatus acts
     * only on 0, and onForeground shows the dialog again only on -5.
     */
    private int status = 0;
    /**
     * Latest trade date, the upper end of the window; judgeStatus and getNeedDays compare it as a
     * yyyyMMdd string.
     */
    private String lastTradeDay = "";
    /**
     * Upper end of the report range; getNeedDays narrows it to the first kept day, and
     * onCalcSuccess uses it to advance the stored start date.
     */
    private String endTime = "";
    /**
     * Lower end of the window, first read from the session for the account key, then raised by
     * getNeedDays and set again after a successful calculation.
     */
    private String startTime = "";
    private AlertDialog2.Builder networkDialog;
    private DownloadProgressDialog calcDialog;
    // Polls the calculation result and arms the timeout for this poll.
    private final Runnable pollCalcRunnable = new Runnable() {
        @Override
        public void run() {
            if (calcRequest != null) {
                calcRequest.request();
            }
            // Every poll arms its own 15 second timeout, and the calculation listener cancels it
            // when a response arrives.
            handler.postDelayed(timeoutRunnable, 15 * 1000);
        }
    };
    private XcsUploadRequest uploadRequest;
    private CapitalFunction014Request calcRequest;
    private ScheduledFuture<?> scheduledTask;
    /**
     * Bound to the main looper, so the fetch, poll, timeout and dialog runnables posted here all
     * run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Gives up on the pending upload or calculation and shows the result dialog.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDialogShowing(calcDialog)) {
                calcDialog.getDialog().dismiss();
                calcDialog = null;
            }
            if (uploadRequest != null) {
                // Releasing the instance ids unregisters the pending requests, so a reply that
                // arrives late no longer reaches these listeners.
                ClientInstanceRegistry.releaseInstanceId(uploadRequest);
                uploadRequest = null;
            }
            if (calcRequest != null) {
                ClientInstanceRegistry.releaseInstanceId(calcRequest);
                calcRequest = null;
            }
            AppLog.e(TAG, "timeOutRunnable run");
            // A timeout shows the result dialog without logging an event, the same as every other
            // upload or calculation failure.
            postResultDialog(false, false);
        }
    };

    public AccountAnalysisLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AccountAnalysisLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountAnalysisLayout(Context context) {
        super(context);
    }

    @Override
    public void onPageFinishInflate() {
        initBrowser();
        registerDateWatcher();
        initDates();
        checkAndStart();
    }

    @Override
    public void onForeground() {
        // With no network nothing else runs; the network dialog's retry button restarts the flow
        // through retryNetwork.
        if (!HexinUtils.isNetWorkConnected(getContext())) {
            showNetworkDialog();
            return;
        } else if (isDialogShowing(networkDialog)) {
            networkDialog.getDialog().dismiss();
            networkDialog = null;
        }
        // Once the result dialog has been shown, coming back to the page shows it again instead of
        // restarting the fetch.
        if (status == -5 && exitDialog != null) {
            exitDialog.show();
            return;
        }
        // When the session asks to hold the user, the web page is notified and the flag is
        // cleared, so this only happens on one foreground.
        if (UserSession.getInstance().needDetain()) {
            TaskNativeNotifyWeb.INSTANCE.detainNotify(browser);
            UserSession.getInstance().setNeedDetain(false);
            return;
        }
        // Fetching only starts from here, so the first real work happens when the page first comes
        // to the foreground after inflation.
        dispatchByStatus();
    }

    @Override
    public void onRemove() {
        if (isDialogShowing(exitDialog)) {
            exitDialog.getDialog().dismiss();
            exitDialog = null;
        }
        if (isDialogShowing(calcDialog)) {
            calcDialog.getDialog().dismiss();
            calcDialog = null;
        }
        if (isDialogShowing(networkDialog)) {
            networkDialog.getDialog().dismiss();
            networkDialog = null;
        }
        unregisterDateWatcher();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initDates() {
        // endTime and lastTradeDay both start at the latest trade date; getNeedDays later narrows
        // endTime to the newest day it keeps.
        endTime = TradeDayManager.getInstance().getLatestDate();
        lastTradeDay = endTime;
        String currentAccount = UserSession.getInstance().getAccountKey();
        // The start date is stored per account key and is written back by onCalcSuccess, so each
        // account keeps its own progress.
        startTime = UserSession.getInstance().getValue(currentAccount);
    }

    private void dispatchByStatus() {
        // Any nonzero status means the flow is running, has failed or has ended, so a repeat
        // foreground does not start a second fetch.
        if (status != 0) {
            return;
        }
        int judgeResult = judgeStatus();
        if (judgeResult == 0) {
            startWaitingCalc();
        } else if (judgeResult == -1) {
            showErrorDialog();
        }
    }

    /**
     * Returns -1 when either date is not numeric, 1 when the stored start is after the last trade
     * day, so there is nothing new to fetch, and 0 otherwise. The comparison is by string, which
     * orders yyyyMMdd dates correctly: 20240105 compared with start 20240106 gives 1.
     */
    private int judgeStatus() {
        AppLog.e(TAG, "judgeStatus lastTradeDay = " + lastTradeDay + " startTime = " + startTime);
        if (!NumberUtils.areAllIntegers(new String[]{startTime, lastTradeDay})) return -1;
        int result;
        if (lastTradeDay.compareTo(startTime) < 0) {
            result = 1;
        } else {
            result = 0;
        }
        AppLog.e(TAG, "judgeStatus status = " + result);
        return result;
    }

    private int checkAndStart() {
        // A result of 1, meaning nothing new, is returned unchanged without setting status, so
        // retryNetwork then skips dispatchByStatus.
        int orderStatus = judgeStatus();
        if (orderStatus == 0) {
            orderStatus = prepareTradeDays();
        } else if (orderStatus == -1) {
            status = -1;
            showErrorDialog();
        }
        return orderStatus;
    }

    private int prepareTradeDays() {
        // The bill cache is initialised before any day is checked with isRecordProcessed.
        BillLogicManager.initCache();
        int result = getNeedDays();
        if (result != 0) {
            status = -1;
            showErrorDialog();
            return -1;
        }
        createNextFetchRunnable();
        // getNeedDays returns 0 only with at least one day kept, so this branch exists only as a
        // guard.
        if (tradeDays.size() == 0)
            return -1;
        // Known days are removed only after the window is fixed, so endTime and startTime still
        // cover every day in it, including skipped ones.
        removeKnownDays();
        resetDayCount();
        return 0;
    }

    private void createNextFetchRunnable() {
        nextFetchRunnable = new Runnable() {
            @Override
            public void run() {
                requestNextDay();
            }
        };
    }

    private void startWaitingCalc() {
        status = 1;
        logPageEvent("_dengdai");
        if (!isDialogShowing(calcDialog)) {
            showCalcProgressDialog();
        }
        // dayCount is 0 when every day in the window was already known, so the report is built and
        // uploaded at once.
        if (dayCount == 0) {
            startUploadTask();
        } else {
            requestNextDay();
        }
    }

    private void registerDateWatcher() {
        // The web page sends a dateRoller task when it needs a date, and returning true marks the
        // message as handled.
        browser.registerWatcher("dateRoller", new TaskWatcher() {
            @Override
            public boolean onTaskMessage(String action, JSONObject param) {
                showDatePicker(param);
                return true;
            }
        });
    }

    private void unregisterDateWatcher() {
        browser.unRegisterWatcher("dateRoller");
    }

    private void initBrowser() {
        browser = findViewById(R.id.browser);
        String url = ResourceUrlManager.getInstance().getUrl(R.string.account_analysis_url);
        browser.safeLoadUrl(url);
    }

    private void showCalcProgressDialog() {
        // Estimates about 1.2 seconds per day plus 20 seconds, rounded up to whole minutes. For
        // 100 days: (120 + 20) / 60 = 2.33, shown as 3 minutes; for 0 days it shows 1.
        int totalMinutes = (int) Math.ceil((dayCount * 1.2 + 20D) / 60D);
        calcDialog = new DownloadProgressDialog(getContext());
        calcDialog.setContent(getContext().getResources().getString(R.string.account_analysis_down_calculate_time, totalMinutes));
        calcDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                logPageEvent("_dengdai.close");
                exitPage();
            }
        });
        // The dialog cannot be dismissed by touching outside it; closing it either way leaves the
        // page.
        calcDialog.setCanceledOnTouchOutside(false);
        calcDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPage();
            }
        });
        calcDialog.show();
    }

    private void updateProgress(int completed) {
        int percent = 100, remainingMinutes = 1;
        if (dayCount != 0) {
            // Integer division: with dayCount 8 and completed 3, percent is 37 and the minutes are
            // ceil((5 * 1.2 + 20) / 60) = 1.
            percent = completed * 100 / dayCount;
            remainingMinutes = (int) Math.ceil(((dayCount - completed) * 1.2 + 20D) / 60D);
        }
        if (calcDialog != null) {
            calcDialog.setProgress(percent, remainingMinutes);
        }
    }

    private void finishCalcAndReload() {
        logPageEvent(".jisuan");
        // Reloading the browser after the dialog closes lets the page load the newly calculated
        // data.
        if (calcDialog != null && calcDialog.getDialog() != null) {
            calcDialog.getDialog().dismiss();
            calcDialog = null;
        }
        browser.reload();
    }

    private void startUploadTask() {
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        // With no current account nothing is scheduled and no timeout is armed, so the progress
        // dialog stays open.
        if (account == null)
            return;
        // The report is built, encrypted and uploaded on a scheduler thread. The interrupt checks
        // between stages let ThreadPool.cancel in onComponentContainerRemove stop the work before
        // the next stage.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (Thread.currentThread().isInterrupted())
                    return;
                String content = buildReport(account);
                if (Thread.currentThread().isInterrupted())
                    return;
                String encrypted = encryptReport(content);
                if (Thread.currentThread().isInterrupted())
                    return;
                uploadData(encrypted);
            }
        };
        scheduledTask = ThreadPool.getScheduler().schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    private void uploadData(String encryptedData) {
        // An empty string comes from encryptReport when there is no content or encoding fails, and
        // it ends the flow with the failure dialog.
        if (TextUtils.isEmpty(encryptedData)) {
            postResultDialog(false, false);
            return;
        }
        // The request object is created once and reused; timeoutRunnable and
        // onComponentContainerRemove release and clear it.
        if (uploadRequest == null) {
            uploadRequest = new XcsUploadRequest();
        }
        uploadRequest.setListener(new Receiver() {
            @Override
            public void receive(Object object) {
                handleUploadResult((String) object);
            }

            public void handleUploadResult(String response) {
                // Any upload reply stops the 60 second timeout; only ret_code "0" goes on to
                // calculation polling.
                cancelTimeout();
                if (TextUtils.isEmpty(response)) {
                    postResultDialog(false, false);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String retCode = json.optString("ret_code");
                    if ("0".equals(retCode)) {
                        AppLog.e(TAG, "upload success");
                        startCalcPolling();
                    } else {
                        postResultDialog(false, false);
                    }
                } catch (JSONException e) {
                    postResultDialog(false, false);
                    CommonKt.logException(e);
                }
            }
        });
        uploadRequest.uploadData(encryptedData);
        // The timeout is armed after the upload is sent; if no reply cancels it within 60 seconds,
        // timeoutRunnable releases both requests and shows the failure dialog.
        handler.postDelayed(timeoutRunnable, 60 * 1000);
    }

    private String buildReport(WeituoAccount account) {
        // Uses the narrowed startTime and endTime from getNeedDays, so the report covers the whole
        // window, including days skipped as already known.
        return AccountReportExporter.buildAccountReport(account, startTime, endTime);
    }

    // Encrypts the report, strips line breaks and URL-encodes it for upload.
    private String encryptReport(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        DesCipher2 cipher = new DesCipher2("REPLACE_WITH_KEY");
        String key = "0000000000000000";
        String encrypted = cipher.withIv(key).encrypt(content.getBytes(StandardCharsets.UTF_8));
        // All newline characters are removed from the encrypted text before it is URL-encoded as
        // UTF-8; if encoding throws, the empty result makes uploadData fail.
        String finalResult = encrypted.replaceAll("\n", "");
        try {
            finalResult = URLEncoder.encode(finalResult, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalResult = "";
        }
        return finalResult;
    }

    private void showErrorDialog() {
        postResultDialog(true, false);
    }

    private int getNeedDays() {
        // Clearing the list and setting dayCount to 0 means a failed call leaves no days from a
        // previous run.
        tradeDays.clear();
        dayCount = 0;
        // The comma-separated trade day list comes from the session first and falls back to the
        // persisted three-year list.
        String daysStr = UserSession.getInstance().getToken();
        if (TextUtils.isEmpty(daysStr)) {
            daysStr = SpUserActionPersistence.INSTANCE.getThreeYearTradeDay();
        }
        if (TextUtils.isEmpty(daysStr)) {
            AppLog.e(TAG, "本地的近三年交易日也为空");
            return -1;
        }
        String accountStart = UserSession.getInstance().getAccountId();
        // A value that does not parse becomes Integer.MIN_VALUE, so a numeric account start always
        // beats a missing stored start. For example, account start 20230301 replaces stored start
        // 20230101.
        int accountStartVal = NumberUtils.parseIntOrDefault(accountStart, Integer.MIN_VALUE);
        int checkStartVal = NumberUtils.parseIntOrDefault(startTime, Integer.MIN_VALUE);
        if (accountStartVal > checkStartVal) {
            startTime = accountStart;
        }
        // Returns -2 when either date is not numeric. The caller, prepareTradeDays, treats any
        // nonzero result the same way: error status and the error dialog.
        if (!NumberUtils.areAllIntegers(new String[]{startTime, lastTradeDay})) {
            return -2;
        }

        // Only the first and last entries are checked against the window; the loop below then
        // filters every entry.
        String[] days = daysStr.split(",");
        String lastInList = days[days.length - 1];
        String firstInList = days[0];
        if (!isDateRangeValid(lastTradeDay, startTime, firstInList, lastInList)) {
            return -3;
        }
        for (String day : days) {
            // Keeps days with startTime <= day <= lastTradeDay. With list
            // 20240105,20240104,20240103,20240102, start 20240103 and last 20240104, it keeps
            // 20240104 and 20240103.
            if (lastTradeDay.compareTo(day) < 0 || startTime.compareTo(day) > 0) continue;
            if (UserSession.getInstance().isLoggedIn()) {
                tradeDays.add(day);
            } else if (tradeDays.size() > 300) {
                break;
            } else {
                tradeDays.add(day);
            }
        }
        if (tradeDays.size() > 0) {
            // endTime takes the first kept day and startTime the last, so with a newest-first list
            // the range runs from the oldest to the newest kept day.
            endTime = tradeDays.get(0);
            startTime = tradeDays.get(tradeDays.size() - 1);
            AppLog.e(TAG, "over startTime = " + startTime + "; endTime = " + tradeDays.get(0));
            return 0;
        } else {
            AppLog.e(TAG, "over getNeedDays 无合适的交易日");
            return -3;
        }
    }

    private boolean isDateRangeValid(String lastTradeDay, String startTime, String firstInList, String lastInList) {
        // Requires the window and the list to overlap: the last list entry must not be after
        // lastTradeDay, and startTime must not be after the first entry. Empty ends, or a
        // lastTradeDay that does not parse, give false.
        if (TextUtils.isEmpty(firstInList) || TextUtils.isEmpty(lastInList)) {
            return false;
        }
        int lastInListVal = NumberUtils.parseIntOrDefault(lastInList, Integer.MIN_VALUE);
        int lastTradeDayVal = NumberUtils.parseIntOrDefault(lastTradeDay, Integer.MIN_VALUE);
        if (lastInListVal > lastTradeDayVal) {
            return false;
        }
        int startTimeVal = NumberUtils.parseIntOrDefault(startTime, Integer.MIN_VALUE);
        int firstInListVal = NumberUtils.parseIntOrDefault(firstInList, Integer.MIN_VALUE);
        return startTimeVal <= firstInListVal;
    }

    private void removeKnownDays() {
        // Removes one matching entry from tradeDays for each day the session already has, so those
        // days are neither fetched nor counted.
        final List<String> filledDays = UserSession.getInstance().getRecentAccounts();
        for (String day : filledDays) {
            tradeDays.remove(day);
        }
    }

    private void resetDayCount() {
        // Must run after removeKnownDays, so the progress and the end check in onDayDone count
        // only the days that are really fetched.
        dayCount = tradeDays.size();
        dayIndex = 0;
    }

    private void requestNextDay() {
        // An index past the list does nothing; onDayDone stops scheduling fetches once dayIndex
        // reaches dayCount.
        if (dayIndex < tradeDays.size()) {
            currentDay = tradeDays.get(dayIndex);
            // A day whose bill is already processed counts as done with empty content, and no
            // request is sent.
            boolean hasData = BillLogicManager.isRecordProcessed(currentDay);
            if (hasData) {
                onDayDone("");
                return;
            }
            // Both paths deliver their reply to receive, which hands it to handleResponse on the
            // main thread.
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                TradeServiceFacade.INSTANCE.querySettlementInfo(currentDay, AccountAnalysisLayout.this::receive);
            } else {
                // The request text asks for control 34594 with the current day as its value, in
                // CRLF-separated key=value form.
                String sendStr = String.format("ctrlcount=1\r\nctrlid_0=34594\r\nctrlvalue_0=%1$s", currentDay);
                MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22824, ClientInstanceRegistry.tryAllocateInstanceId(this), sendStr, true);
            }
        }
    }

    private void resetFailCount() {
        failCount = 0;
    }

    /**
     * Each finished day resets the failure count, queues its bill and either triggers the upload
     * or schedules the next fetch one second later.
     */
    private void onDayDone(String billContent) {
        resetFailCount();
        saveBillData(billContent);
        // The progress shows the index before the increment. With dayCount 3, the first finished
        // day shows 0 percent and the index becomes 1.
        updateProgress(dayIndex++);
        // Reaching dayCount means every day has been handled, whether fetched, skipped or given up
        // after two failures.
        if (dayIndex == dayCount) {
            logPageEvent(".xiazai");
            waitForBillsThenUpload();
        } else {
            handler.postDelayed(nextFetchRunnable, 1000);
        }
    }

    // Waits until the bill saving work has finished before uploading.
    private void waitForBillsThenUpload() {
        // Checks isRunning every second and starts the upload only after the queued bills have
        // been handled, so the report includes them.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!BillLogicManager.isRunning.get()) {
                    startUploadTask();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void saveBillData(final String billContent) {
        // The bill is queued off the main thread under currentDay, the same day that
        // requestNextDay set.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BillLogicManager.enqueue(currentDay, billContent);
            }
        });
    }

    private void handleResponse(MessageStruct response) {
        // Reply ids 3241 and 3242 end the fetch with the logged result dialog, and 3241 first
        // sends the bill-check-error notice; 3222 carries a day's content; any other id counts as
        // a failure.
        if (response.getId() == 3241) {
            notifyBillCheckError();
            postResultDialog(true, true);
        } else if (response.getId() == 3222) {
            String content = response.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Each '#' in the content is replaced with a CRLF line break before the bill is
                // saved.
                content = content.replaceAll("#", "\r\n");
                onDayDone(content);
            } else {
                onDayDone("");
            }
        } else if (response.getId() == 3242) {
            postResultDialog(true, true);
        } else {
            failCount++;
            // The first failure retries the same day after one second; the second logs a stop
            // event and moves on with empty content.
            if (failCount == 2) {
                reportStopped();
                onDayDone("");
            } else {
                handler.postDelayed(nextFetchRunnable, 1000);
            }
        }
    }

    private void reportStopped() {
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        if (account == null)
            return;
        // The account alias is Base64-encoded so it can sit inside the dot-separated event name
        // next to the branch code, account number and day.
        String encoded = new String(Base643.encode(account.getAccountAlias().getBytes(), 0));
        String log = "capital_analysis_stop." + account.getBranchCode() + "." + account.getAccountNo() + "." + encoded + "." + currentDay;
        BehaviorTracker.logPageSimple(log, false, false);
    }

    private void notifyBillCheckError() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
                if (account == null)
                    return;
                // The notice URL template is filled with the user id, "0", the branch code and the
                // account number, and is requested on a pool thread.
                String url = String.format(ResourceUrlManager.getInstance().getUrl(R.string.bill_check_error_notice), MiddlewareProxy.getUserId(), "0", account.getBranchCode(), account.getAccountNo());
                HexinUtils.requestJsonString(url);
            }
        });
    }

    /**
     * log controls whether the button press and the dialog itself are tracked; isButong picks
     * between the two event tags in each branch.
     */
    private void showResultDialog(final boolean log, final boolean isButong) {
        if (isDialogShowing(calcDialog)) {
            calcDialog.getDialog().dismiss();
            calcDialog = null;
        }
        // The builder is created once and reused, so each call replaces its button, message and
        // listeners.
        if (exitDialog == null) {
            exitDialog = AlertDialog2.newBuilder(getContext());
        }
        String tag;
        // When the session is not logged in, the only choice is to leave. When logged in, the
        // button keeps the user on the page to view history and sets status -4.
        if (!UserSession.getInstance().isLoggedIn()) {
            tag = "_" + (isButong ? "butongn" : "wuriqi");
            final String suffix = tag;
            exitDialog.setPositiveButton(R.string.btn_exit_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (log) {
                        logPageEvent(suffix + ".close");
                    }
                    exitPage();
                }
            });
            exitDialog.setMessage(R.string.account_analysis_on_data).setMessageGravity(Gravity.CENTER);
        } else {
            tag = "_" + (isButong ? "butongy" : "wuriqiy");
            final String suffix = tag;
            exitDialog.setPositiveButton(R.string.account_analysis_click_view_history, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (log) {
                        logPageEvent(suffix + ".lishi");
                    }
                    status = -4;
                }
            });
            String account = UserSession.getInstance().getAccountKey();
            // The shown date is the day before the stored start date: a stored 20240110 shows
            // 20240109, the last day already analysed.
            String nextDay = addDays(UserSession.getInstance().getValue(account), -1);
            exitDialog.setMessage(getResources().getString(R.string.account_analysis_view_history, nextDay)).setMessageGravity(Gravity.START);
        }
        exitDialog.setTitle(R.string.revise_notice);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPage();
            }
        });
        exitDialog.show();
        // Status -5 lets onForeground show the same dialog again after the page returns to the
        // foreground.
        status = -5;
        if (log) {
            logPageEvent(tag);
        }
    }

    @Override
    public void receive(final ResponseData response) {
        if (response instanceof MessageStruct) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse((MessageStruct) response);
                }
            });
        }
    }

    private void startCalcPolling() {
        if (calcRequest == null) {
            calcRequest = new CapitalFunction014Request();
        }
        // The count is kept in a one-element array so the listener created in this call can update
        // it.
        final int[] pollCount = new int[]{0};
        // The first poll runs after two seconds, and the count becomes 1 before any reply.
        handler.postDelayed(pollCalcRunnable, 2000);
        pollCount[0]++;
        calcRequest.setListener(new Receiver() {
            @Override
            public void receive(Object object) {
                handleCalcResponse((ResponseData) object);
            }

            public void handleCalcResponse(ResponseData response) {
                // Each calculation reply cancels the timeout armed by pollCalcRunnable, whatever
                // the reply says.
                cancelTimeout();
                if (!(response instanceof BinaryMessage)) {
                    postResultDialog(false, false);
                    return;
                }
                BinaryMessage binary = (BinaryMessage) response;
                // Only binary messages of type 4 or 5 are read; other types end with the failure
                // dialog.
                if (binary.getType() != 4 && binary.getType() != 5) {
                    postResultDialog(false, false);
                    return;
                }
                String content = new String(binary.getData());
                if (TextUtils.isEmpty(content)) {
                    postResultDialog(false, false);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(content);
                    String errorCode = json.optString("error_code");
                    if (!"0".equals(errorCode)) {
                        postResultDialog(false, false);
                        return;
                    }
                    JSONArray exArray = json.optJSONArray("ex_data");
                    if (exArray == null) {
                        postResultDialog(false, false);
                        return;
                    }
                    // Only the first ex_data entry is read; its status "0" means the calculation
                    // finished.
                    JSONObject exData = exArray.optJSONObject(0);
                    if (exData == null) {
                        postResultDialog(false, false);
                        return;
                    }
                    String status = exData.optString("status");
                    if ("0".equals(status)) {
                        AppLog.e(TAG, "Calculate success");
                        onCalcSuccess();
                    } else if (pollCount[0] < 4) {
                        // A pending status polls again after 2000 * (count + 1) ms: 4, 6, then 8
                        // seconds, with the count going from 1 to 4. After that it gives up, so
                        // there are at most four polls.
                        handler.postDelayed(pollCalcRunnable, 2000 * (++pollCount[0]));
                    } else {
                        postResultDialog(false, false);
                    }
                } catch (JSONException e) {
                    postResultDialog(false, false);
                    CommonKt.logException(e);
                }
            }
        });
    }

    private void onCalcSuccess() {
        // The stored start moves to the day after endTime, for example 20240104 becomes 20240105,
        // so judgeStatus returns 1 next time until a newer trade day exists.
        startTime = addDays(endTime, 1);
        String accountId = UserSession.getInstance().getAccountKey();
        UserSession.getInstance().putValue(accountId, startTime);
        // The dialog update and the reload are posted to the handler so they run on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(dayCount);
                finishCalcAndReload();
            }
        });
    }

    private String addDays(String dateStr, int daysToAdd) {
        // Dates are yyyyMMdd; Calendar.add rolls over month and year, so 20240131 plus 1 gives
        // 20240201.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails the calendar keeps the current time, so the result is offset from
            // today.
            cal.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            CommonKt.logException(e);
        }
        cal.add(Calendar.DAY_OF_MONTH, daysToAdd);
        return sdf.format(cal.getTime());
    }

    private void postResultDialog(final boolean log, final boolean isButong) {
        if (handler == null) {
            return;
        }
        // The dialog is always built on the main thread, because failures are also reported from
        // the upload thread and from request listeners.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showResultDialog(log, isButong);
            }
        });
    }

    private void showDatePicker(JSONObject params) {
        if (params == null) {
            return;
        }
        String curDate = params.optString("curDate", "");
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int defaultYear = now.get(Calendar.YEAR);
        int defaultMonth = now.get(Calendar.MONTH);
        int defaultDay = now.get(Calendar.DAY_OF_MONTH);

        int year = defaultYear;
        int month = defaultMonth;
        int day = defaultDay;

        // curDate is expected as yyyy-MM-dd; the month is reduced by one because Calendar months
        // start at zero. If any part does not parse, the picker opens on today's date.
        if (!TextUtils.isEmpty(curDate)) {
            String[] parts = curDate.split("-");
            int y = NumberUtils.parseIntOrDefault(parts[0], Integer.MIN_VALUE);
            int m = NumberUtils.parseIntOrDefault(parts[1], Integer.MIN_VALUE);
            int d = NumberUtils.parseIntOrDefault(parts[2], Integer.MIN_VALUE);
            if (y != Integer.MIN_VALUE && m != Integer.MIN_VALUE && d != Integer.MIN_VALUE) {
                year = y;
                month = m - 1;
                day = d;
            }
        }

        new DatePickerDialog(getContext(), DatePickerDialog.getThemeResId(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                String numberDate = DateUtils2.formatDateNumber(year, month, dayOfMonth);
                String formattedDate = DateUtils2.reformatDate(numberDate, "yyyy-MM-dd");
                // The chosen date goes back to the web page as yyyy-MM-dd.
                TaskNativeNotifyWeb.INSTANCE.sendSelectDate(browser, formattedDate);
            }
        }, year, month, day).show();
    }

    @Override
    public void onNetworkConnected(int s) {
        if (isDialogShowing(networkDialog)) {
            networkDialog.getDialog().dismiss();
            networkDialog = null;
        }
    }

    @Override
    public void onNetWorkDisConnedted(int e) {
        // The dialogs are hidden but their fields are kept, so a later isDialogShowing check sees
        // them as not showing.
        if (isDialogShowing(calcDialog)) {
            calcDialog.getDialog().dismiss();
        }
        if (isDialogShowing(exitDialog)) {
            exitDialog.getDialog().dismiss();
        }
        showNetworkDialog();
    }

    private void showNetworkDialog() {
        // The buttons are set up only once. The retry button uses NoAutoDismissListener, so the
        // dialog stays open until retryNetwork finds a connection.
        if (networkDialog == null) {
            networkDialog = AlertDialog2.newBuilder(getContext());
            networkDialog.setNegativeButton(R.string.btn_exit_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logPageEvent("_duanwang.close");
                    exitPage();
                }
            });
            networkDialog.setPositiveButton(R.string.btn_retry_str, new AlertDialog2.NoAutoDismissListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logPageEvent("_duanwang.chongshi");
                    retryNetwork();
                }
            });
            networkDialog.setMessage(R.string.account_analysis_network_disconnect);
            networkDialog.setTitle(R.string.revise_notice);
            networkDialog.setCanceledOnTouchOutside(false);
        }
        logPageEvent("_duanwang");
        // The cancel listener is set on every show, so backing out of the dialog always leaves the
        // page.
        networkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPage();
            }
        });
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.show();
    }

    private void retryNetwork() {
        if (HexinUtils.isNetWorkConnected(getContext())) {
            networkDialog.getDialog().dismiss();
            // The status is reset to 0 so that checkAndStart can rebuild the day list and
            // dispatchByStatus will act on it.
            status = 0;
            int checkResult = checkAndStart();
            // dispatchByStatus runs only when checkAndStart returns 0; with 1 the page stays idle,
            // and with -1 the error dialog is already posted.
            if (checkResult == 0) {
                dispatchByStatus();
            }
        } else {
            ToastUtils.showToast(getResources().getString(R.string.network_not_avaliable));
        }
    }

    @Override
    public void onComponentContainerForeground() {
        // The network listener is added only while the container is in the foreground and removed
        // when it goes to the background.
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.addNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerBackground() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.removeNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerRemove() {
        // Cancelling with interrupt set stops the upload thread at its next check between stages.
        ThreadPool.cancel(scheduledTask, true);
        if (uploadRequest != null) {
            ClientInstanceRegistry.releaseInstanceId(uploadRequest);
            uploadRequest = null;
        }
        if (calcRequest != null) {
            ClientInstanceRegistry.releaseInstanceId(calcRequest);
            calcRequest = null;
        }
        // Releasing this view's own id stops MiddlewareProxy replies from reaching receive after
        // removal.
        ClientInstanceRegistry.releaseInstanceId(this);
        // Removing every callback stops pending fetches, polls, timeouts and the wait-for-bills
        // loop from running after removal.
        handler.removeCallbacksAndMessages(null);
        nextFetchRunnable = null;
        calcDialog = null;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public void request() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {

    }

    private void logPageEvent(String suffix) {
        BehaviorTracker.logPageSimple(suffix, true, false);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    /**
     * True only when the builder has created its dialog and it is currently visible.
     */
    private boolean isDialogShowing(AlertDialog2.Builder dialog) {
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    private void exitPage() {
        // Leaving the page goes through the same back-key action used by the hardware back button.
        MiddlewareProxy.executorAction(new BackKeyAction(1));
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    private void cancelTimeout() {
        // Removes only the pending timeout, leaving any queued poll or fetch in place.
        handler.removeCallbacks(timeoutRunnable);
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }
}
