/*
 * Shows a trade report as a popup pinned to the top of the current activity, and fans report data
 * out to registered listeners. showReport builds the view from a ReportData, replaces any popup
 * already showing, vibrates, and arms a 5-second auto-dismiss. The popup closes earlier on a body
 * tap, on the close icon, or on an upward swipe caught by this object's touch interceptor. One
 * instance holds the current popup and the close-logging flag set by the last built view, while
 * the listener list is static and shared by all callers. ReportData carries the type code and
 * display fields, and its helpers classify the type string.
 */
package com.evtanix.android.service.push;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.PushManager3;
import unnamed.ReportRequestManager;
import unnamed.ThreadUtils;

public class TransactionBackReport implements View.OnTouchListener {

    /**
     * The popup currently showing, or null; dismissReport always resets it to null.
     */
    private PopupWindow popupWindow = null;
    private static TransactionBackReport instance;
    private float touchDownY;// 触摸按下的Y轴
    /**
     * Set from the last report built, so a swipe close is logged only for report types "1", "2"
     * and "3".
     */
    private boolean shouldLogClose = false;

    /**
     * Static, so listeners added through the instance are reached by the static
     * dispatchReportData.
     */
    private static final List<ReportDataListener> listeners = new ArrayList<>();

    public static TransactionBackReport getInstance() {
        if (instance == null) {
            instance = new TransactionBackReport();
        }
        return instance;
    }

    private TransactionBackReport() {
    }

    /**
     * Records the Y of the press, and on release dismisses if the finger moved up by at least half
     * the status bar height, or 5 pixels when that height is 0. Example: a 48 px status bar gives
     * 24, so a press at 100 released at 70 (30 up) closes the popup. Returning false lets the view
     * still handle the touch, so taps keep working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpY = event.getY();
                int offset = HexinUtils.getStatusBarHeight(HexinApplication.getHxApplication()) / 2;
                offset = offset == 0 ? 5 : offset;
                if (touchDownY - touchUpY >= offset) {
                    ThreadUtils.runOnUiThread(dismissTask);
                    if (shouldLogClose) {
                        BehaviorTracker.logPageToggle("jiaoyi_huibao.shclose", false);
                    }
                }
                break;
            default:
                break;

        }
        return false;
    }

    public void addListener(ReportDataListener listener) {
        // Null and already-present listeners (by equals) are ignored, so each listener is called
        // at most once per dispatch.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ReportDataListener listener) {
        if (listener == null || !listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissReport();
        }
    };

    private void dismissReport() {
        // The finally block clears the field even if dismiss throws, so a later showReport always
        // starts from an empty slot.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            popupWindow = null;
        }
    }

    public void showReport(final ReportData data) {
        Activity context = MiddlewareProxy.getCurrentActivity();
        if (null != context && data != null) {
            View popupView = createReportView(context, data);
            // Any popup still showing is dismissed before the new one is created, so at most one
            // report popup is held at a time.
            dismissReport();
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.anim_push_popupwindow);
            int statusHeight = HexinUtils.getStatusBarHeight(context);
            // Anchored at the top of the decor view and shifted down by the status bar height, so
            // it sits just below the status bar.
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP, popupView.getWidth(), statusHeight);
            popupWindow.setTouchInterceptor(this);
            vibrate2(context);
            // Cancelling the pending dismiss before reposting gives every new report a full 5
            // seconds, instead of closing when an earlier report's timer fires.
            ThreadUtils.removeCallbacks(dismissTask);
            ThreadUtils.postDelayed(dismissTask, 5000L);
            ReportRequestManager.INSTANCE.schedule(data);
        }
    }

    /**
     * Calls each non-null listener synchronously on the caller's thread, in the order they were
     * added, with the same data object.
     */
    public static void dispatchReportData(final ReportData tempreportData) {
        if (listeners == null) {
            AppLog.logInfo("TransactionBackReport", "mReportDataListenerList is null");
            return;
        }
        AppLog.logInfo("TransactionBackReport", "dispatchReportData 分发成交回报 ");
        for (ReportDataListener listener : listeners) {
            if (listener != null) {
                AppLog.logInfo("TransactionBackReport", "dispatchReportData listener: " + listener);
                listener.onListener(tempreportData);
            }
        }
    }

    private View createReportView(Context context, final ReportData data) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.transaction_backreport_view, null);
        final String resultCode = data.resultCode;
        String tipText = data.tipText;
        String exTipText = data.extraTipText;

        TextView tv = popupView.findViewById(R.id.report_content);
        tv.setText(data.reportContent);

        // Recorded here so the swipe handler in onTouch knows whether to log its close.
        shouldLogClose = data.isHuibaoType();

        TextView ttv = popupView.findViewById(R.id.tishi_tv);
        ttv.setText(tipText);

        TextView kuochanTishitv = popupView.findViewById(R.id.kuochan_tishi_tv);
        kuochanTishitv.setText(exTipText);
        kuochanTishitv.setVisibility(TextUtils.isEmpty(exTipText) ? View.GONE : View.VISIBLE);
        ImageView tishiimage = popupView.findViewById(R.id.tishi_image);
        int rlt = -1;
        // Maps the result code to an icon: "1" success, "3" failure, "4" the push icon, and "2" or
        // any other code the tip icon.
        switch (resultCode) {
            case "1":
                rlt = 0;
                break;
            case "2":
                rlt = 3;
                break;
            case "3":
                rlt = 1;
                break;
            case "4":
                rlt = 2;
                break;
        }
        switch (rlt) {
            case 0:
                tishiimage.setImageResource(R.drawable.huibao_success);
                break;
            case 1:
                tishiimage.setImageResource(R.drawable.huibao_fail);
                break;
            case 2:
                tishiimage.setImageResource(R.drawable.hxim_push_icon);
                break;
            case 3:
            default:
                tishiimage.setImageResource(R.drawable.huibao_tishi);
                break;
        }
        ImageView closeImage = popupView.findViewById(R.id.close_image);

        // Close taps are logged as tougu for type "-1", as huibao for types "1" to "3", and not
        // logged for any other type.
        String closeLogId = "";
        if (data.isTouguType()) {
            closeLogId = "jiaoyi_tougu.close";
        } else if (data.isHuibaoType()) {
            closeLogId = "jiaoyi_huibao.close";
        }

        final String finalCloseLogId = closeLogId;
        closeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(finalCloseLogId)) {
                    BehaviorTracker.logPageToggle(finalCloseLogId, false);
                }
                dismissReport();
            }
        });
        popupView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the body opens the report's action only in portrait and not for type
                // "-1"; in every case the popup is then closed.
                if (!HexinUtils.isLandscape() && !data.isTouguType()) {
                    PushManager3.getInstance().doPushMessage(data.actionId);
                }

                dismissReport();
            }
        });

        return popupView;
    }

    public void vibrate2(Context mContext) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Under Vibrator's pattern rules this waits 200 ms, vibrates 300, pauses 200, vibrates
        // 300; repeat index -1 plays it once.
        long[] pattern = {200, 300, 200, 300}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);
    }

    public interface ReportDataListener {
        void onListener(ReportData data);
    }

    /**
     * Report payload: the type string decides close logging and whether a tap opens actionId,
     * resultCode picks the icon, and the text fields fill the popup.
     */
    public static class ReportData implements Serializable {
        private static final long serialVersionUID = -3585049685040534651L;
        private String reportType;
        public String resultCode;
        public String tipText;
        public int actionId;
        public String extraTipText;
        public String reportContent;

        public ReportData(String type, int actionId) {
            this.reportType = type;
            this.actionId = actionId;
        }

        public boolean isHuibaoType() {
            return isHuibaoTypeCode(reportType);
        }

        public boolean isTouguType() {
            return "-1".equals(reportType);
        }

        public String getReportType() {
            return reportType;
        }

        public static boolean isHuibaoTypeCode(String type) {
            return "1".equals(type) ||
                    "2".equals(type) ||
                    "3".equals(type);
        }

        public static boolean isType5(String type) {
            return "5".equals(type);
        }

        public boolean isType6() {
            return isType6Code(reportType);
        }

        public boolean isType5() {
            return isType5(reportType);
        }

        public static boolean isType6Code(String type) {
            return "6".equals(type);
        }

        public static boolean isFeedbackCode(String type) {
            return TextUtils.equals(type, "feedback");
        }

        /**
         * "feedback" is always supported; any other type must parse as an integer no greater than
         * 10. Example: "6" gives true, "12" false, and a non-numeric or null type throws
         * NumberFormatException internally and yields false.
         */
        public boolean isVersionSupported() {
            boolean isSupport = false;
            try {
                if (TextUtils.equals("feedback", reportType)) {
                    return true;
                }
                Integer curentver = Integer.valueOf("10");
                Integer ver = Integer.valueOf(reportType);
                isSupport = curentver >= ver;
            } catch (NumberFormatException e) {
                isSupport = false;
            }
            return isSupport;
        }

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }
    }

}
