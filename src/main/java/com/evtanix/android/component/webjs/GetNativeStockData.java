/*
 * Sends a web page the two stocks currently chosen for price comparison. It reads the comparison
 * pair from the runtime data manager and replies with both codes and names plus resultcode "1".
 * When the manager or the pair is missing, or building the JSON fails, no callback is made, so the
 * page gets no answer rather than an error code.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.PriceComparisonPage;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RuntimeDataManager;

/**********************************************************************************************************
 *
 * 获得比价页面中两只股票的数据webjs
 **********************************************************************************************************/
public class GetNativeStockData extends PrinterJavaScriptInterface {


  /**
   * Public key names of the reply, e.g.
   * {"firstStockCode":…,"firstStockName":…,"secondStockCode":…,"secondStockName":…,"resultcode":"1"}.
   */
  public final static String FIRST_STOCK_CODE = "firstStockCode";
  public final static String FIRST_STOCK_NAME = "firstStockName";
  public final static String SECOND_STOCK_CODE = "secondStockCode";
  public final static String SECOND_STOCK_NAME = "secondStockName";

  private static final String RESULTCODE_KEY = "resultcode";
  private static final String SUCC_CODE = "1";

  /**
   * 调用方法
   * 
   * @param webView 加载页面
   * @param functionName 标记
   * @param message 传入参数
   */
  @Override
  public void onEventAction(WebView webView, String functionName, String message) {
    super.onEventAction(webView, functionName, message);


    RuntimeDataManager manger = MiddlewareProxy.getmRuntimeDataManager();

    if (null != manger) {
      PriceComparisonPage.ComparisonPair stockPair = manger.getCompareMode();
      if (null != stockPair) {
        try {
          JSONObject data = new JSONObject();
          // Only the pair is null-checked; both firstStock and secondStock must be set when it is
          // present.
          data.put(FIRST_STOCK_CODE, stockPair.firstStock.code);
          data.put(FIRST_STOCK_NAME, stockPair.firstStock.name);
          data.put(SECOND_STOCK_CODE, stockPair.secondStock.code);
          data.put(SECOND_STOCK_NAME, stockPair.secondStock.name);
          data.put(RESULTCODE_KEY, SUCC_CODE);
          // The callback is made only after all five fields are put, so a JSONException sends
          // nothing.
          onActionCallBack(data);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }


  }
}
