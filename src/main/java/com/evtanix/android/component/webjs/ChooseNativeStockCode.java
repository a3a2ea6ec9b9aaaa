/*
 * Shows a native wheel picker over the fixed list of PriceComparisonPage.ComparisonStock values
 * and reports the chosen one to the page. If the payload's selectedValue matches a stock name, it
 * sets the starting position. Pressing OK dismisses the dialog and calls back with the picked
 * name, code and resultcode "1". Only the OK path sends a callback here.
 */
package com.evtanix.android.component.webjs;

import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.PriceComparisonPage;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.WheelViewDialog;

/**
 * 原生品种选择器
 */
public class ChooseNativeStockCode extends PrinterJavaScriptInterface {

    public static final String SELECTED_VALUE = "selectedValue";

    private static final String RESULTCODE_KEY = "resultcode";

    private static final String STOCK_CODE = "stockcode";

    private static final String STOCK_NAME = "stockname";

    private static final String SUCC_CODE = "1";

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        if (view == null) {
            return;
        }
        JSONObject jObj = null;
        String selectedValue = null;
        try {
            // A malformed payload is only logged; selectedValue then stays null and the picker
            // opens at the first entry.
            jObj = new JSONObject(jsonData);
            selectedValue = jObj.optString(SELECTED_VALUE);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }

        final PriceComparisonPage.ComparisonStock[] stocks = PriceComparisonPage.ComparisonStock.values();
        List<String> stockNames = new ArrayList<>(stocks.length);
        int defaultIndex = 0;
        for (int i = 0; i < stocks.length; i++) {
            stockNames.add(stocks[i].name);
            // No match leaves defaultIndex at 0. If names repeat, the last match wins.
            if (stocks[i].name.equals(selectedValue)) {
                defaultIndex = i;
            }
        }

        final WheelViewDialog wheelDialog = new WheelViewDialog(view.getContext(), R.style.JiaoYiDialog);
        wheelDialog.setCenterItems(stockNames, defaultIndex);
        wheelDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelDialog.dismiss();
                try {
                    JSONObject returnObj = new JSONObject();
                    // The centre index at click time picks the entry. It indexes the same stocks
                    // array the names were built from, so the returned name and code belong
                    // together.
                    returnObj.put(STOCK_NAME, stocks[wheelDialog.getCenterIndex()].name);
                    returnObj.put(STOCK_CODE, stocks[wheelDialog.getCenterIndex()].code);
                    returnObj.put(RESULTCODE_KEY, SUCC_CODE);
                    onActionCallBack(returnObj);
                } catch (Exception e) {
                    AppLog.logThrowable(e);
                }
            }
        });
        wheelDialog.show();
    }
}
