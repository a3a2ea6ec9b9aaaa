/*
 * Shows four validity-period options (keys 1, 10, 30 and 90 in validTimeViews) as a single-choice
 * row, plus a detail line giving the last trade date for the chosen period. After inflation, every
 * option gets the click listener and a background request. Results come back on a pool thread, are
 * cached in terEndTradeTimes on the UI thread, and update the detail text only if that option is
 * still selected. Selecting an option writes the detail text at once, from the cache or a dashed
 * placeholder, then asks for a fresh date. The views' selected state is the only record of the
 * current choice.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.ResourceUrlManager;
import unnamed.ThreadUtils;
import unnamed.ServerTimeManager;
import unnamed.ThreadPool;
import unnamed.CommonKt;

public class ConditionTimeLimitLayout extends ConstraintLayout {

    /**
     * Keys are period lengths in days, as passed to the request and the detail text; the same keys
     * index terEndTradeTimes.
     */
    private final SparseArray<TextView> validTimeViews = new SparseArray<>();
    /**
     * Written only inside the UI-thread runnable of requestTerEndTradeTime and read from UI code,
     * so the pool thread never touches this SparseArray.
     */
    private final SparseArray<String> terEndTradeTimes = new SparseArray<>();
    private TextView termDetailTextView;
    private final OnClickListener validTimeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvValidTimeTodayCp) {
                BehaviorTracker.logPageToggle("dangri", true);
            } else if (v.getId() == R.id.tvValidTimeTenDayCp) {
                BehaviorTracker.logPageToggle("shiri", true);
            } else if (v.getId() == R.id.tvValidTimeMonthCp) {
                BehaviorTracker.logPageToggle("sanshiri", true);
            } else if (v.getId() == R.id.tvValidTimeThreeMonthCp) {
                BehaviorTracker.logPageToggle("jiushiri", true);
            }
            // Logging happens before selection, so a click on the option already selected is still
            // logged even though selectValidTimeView then does nothing.
            ConditionTimeLimitLayout.this.selectValidTimeView(v);
        }
    };

    public ConditionTimeLimitLayout(Context context) {
        super(context);
    }

    public ConditionTimeLimitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionTimeLimitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        validTimeViews.put(1, findViewById(R.id.tvValidTimeTodayCp));
        validTimeViews.put(10, findViewById(R.id.tvValidTimeTenDayCp));
        validTimeViews.put(30, findViewById(R.id.tvValidTimeMonthCp));
        validTimeViews.put(90, findViewById(R.id.tvValidTimeThreeMonthCp));
        termDetailTextView = findViewById(R.id.tvTermDetailCp);
        // Runs after the four lookups; requestAllValidTimes dereferences every stored view, so a
        // missing view id fails here.
        requestAllValidTimes();
    }

    /**
     * 初始化 有效期
     */
    public void updateValidTermView(int type) {
        // An unknown period, e.g. 7, finds no view and falls back to the one-day option; nothing
        // is selected only if that option is missing too.
        TextView view = validTimeViews.get(type);
        if (view == null) {
            view = validTimeViews.get(1);
        }
        if (view != null) {
            selectValidTimeView(view);
        }
    }

    public void requestAllValidTimes() {
        int size = validTimeViews.size();
        for (int i = 0; i < size; i++) {
            // Each call re-attaches the same listener and starts one request per option, so
            // calling it again refreshes all cached dates.
            validTimeViews.valueAt(i).setOnClickListener(validTimeClickListener);
            requestTerEndTradeTime(validTimeViews.keyAt(i));
        }
    }

    private void requestTerEndTradeTime(final int validTime) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL template receives validTime minus one and the server clock in whole
                    // seconds; the network call blocks, which is why it runs on ThreadPool.
                    String responseStr = HexinUtils.requestJsonString(
                            String.format(ResourceUrlManager.getStringByIdStatic(R.string.condition_term_url), validTime - 1, ServerTimeManager.INSTANCE.getServerTimeMillis() / 1000));
                    final JSONObject jsonObject = new JSONObject(responseStr);
                    final String responseValue = jsonObject.optString("result");
                    int errorCode = jsonObject.optInt("errorcode", -1);
                    // A response is dropped silently, leaving the cache unchanged, if: errorcode
                    // is non-zero or missing (defaulted to -1); result is empty or shorter than
                    // eight characters; or result parses to 0 under the 0 fallback.
                    if (errorCode != 0 || TextUtils.isEmpty(responseValue) || responseValue.length() < 8 || CommonKt.parseIntOr(responseValue, 0) == 0) {
                        return;
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is updated whether or not the option is selected, so a
                            // later selection can show the date without waiting.
                            terEndTradeTimes.put(validTime, responseValue);
                            // 刷新日
                            TextView view = validTimeViews.get(validTime);
                            // The user may have switched options while the request was in flight;
                            // only the still-selected option may overwrite the shared detail line.
                            if (view.isSelected()) {
                                String terTradeTimeStr = formatTradeDate(responseValue);
                                String termDetails;
                                // The one-day period uses a template with only the date; longer
                                // periods also pass the day count.
                                if (validTime == 1) {
                                    termDetails = String.format(HexinApplication.getResString(R.string.condition_tip_valid_time_module1), terTradeTimeStr);
                                    termDetailTextView.setText(termDetails);
                                } else {
                                    termDetails = String.format(HexinApplication.getResString(R.string.condition_tip_valid_time_module), terTradeTimeStr, validTime);
                                    termDetailTextView.setText(termDetails);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Parse and network failures are only printed; the option keeps its previous
                    // cached date or the placeholder.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inserts the year, month and day unit strings according to the output length so far. With
     * one-character units and an eight-digit input, the length reaches 4 after the year digits, 7
     * after the month digits and 10 after the day digits. Longer unit strings shift those lengths
     * and change where units land.
     */
    private String formatTradeDate(String tradeTime) {
        if (TextUtils.isEmpty(tradeTime)) {
            return "";
        }
        StringBuilder tradeTimeStrBuilder = new StringBuilder();
        char[] chars = tradeTime.toCharArray();
        for (char c : chars) {
            tradeTimeStrBuilder.append(c);
            if (tradeTimeStrBuilder.length() == 4) {
                tradeTimeStrBuilder.append(this.getContext().getString(R.string.trade_year));
            } else if (tradeTimeStrBuilder.length() == 7) {
                tradeTimeStrBuilder.append(this.getContext().getString(R.string.trade_month));
            } else if (tradeTimeStrBuilder.length() == 10) {
                tradeTimeStrBuilder.append(this.getContext().getString(R.string.trade_day));
            }
        }
        return tradeTimeStrBuilder.toString();
    }

    private void selectValidTimeView(View view) {
        TextView currValidTimeView = getCurrValidTimeView();
        // Re-selecting the current option returns before any text update or request.
        if (view.equals(currValidTimeView)) {
            return;
        }
        if (currValidTimeView != null) {
            currValidTimeView.setSelected(false);
            SuperTextView.fakeBoldText(currValidTimeView, false);
        }
        TextView tvSelectedView = (TextView) view;
        tvSelectedView.setSelected(true);
        SuperTextView.fakeBoldText(tvSelectedView, true);
        // Read after the new view is marked selected, so this returns the new option's key.
        int validTime = getCurrValidTime();
        String terTradeTimeStr = getTerEndTradeTime(validTime);
        if (TextUtils.isEmpty(terTradeTimeStr)) {
            // No cached date yet: dashes stand in for each number while the request below is
            // pending.
            terTradeTimeStr = "--" + this.getContext().getString(R.string.trade_year) + "--"
                    + this.getContext().getString(R.string.trade_month) + "--"
                    + this.getContext().getString(R.string.trade_day);
        } else {
            terTradeTimeStr = formatTradeDate(terTradeTimeStr);
        }
        String termDetails;
        if (validTime == 1) {
            termDetails = String.format(HexinApplication.getResString(R.string.condition_tip_valid_time_module1), terTradeTimeStr);
            termDetailTextView.setText(termDetails);
        } else {
            termDetails = String.format(HexinApplication.getResString(R.string.condition_tip_valid_time_module), terTradeTimeStr, validTime);
            termDetailTextView.setText(termDetails);
        }
        // A fresh request runs on every change of option; when it arrives, its result overwrites
        // the text set above.
        requestTerEndTradeTime(validTime);
    }

    /**
     * Returns the first selected option in key order, or null when none is selected, e.g. before
     * updateValidTermView is first called.
     */
    private TextView getCurrValidTimeView() {
        int size = validTimeViews.size();
        TextView view;
        for (int i = 0; i < size; i++) {
            view = validTimeViews.valueAt(i);
            if (view.isSelected()) {
                return view;
            }
        }
        return null;
    }

    public int getCurrValidTime() {
        int size = validTimeViews.size();
        for (int i = 0; i < size; i++) {
            if (validTimeViews.valueAt(i).isSelected()) {
                return validTimeViews.keyAt(i);
            }
        }
        // With no selection, the one-day period is reported, matching the fallback in
        // updateValidTermView.
        return 1;
    }

    @NotNull
    public String getTerEndTradeTime(int currValidTime) {
        // Empty string when no accepted date has arrived for that period yet.
        return terEndTradeTimes.get(currValidTime, "");
    }

    public TextView getTermDetailTv() {
        return termDetailTextView;
    }

}
