/*
 * Answers a web page with the quote server information held by the runtime data manager, flattened
 * to one line. When that information is null, it starts a new server-info request and replies with
 * an empty string instead. The reply is delivered via webView.post, so nothing is sent when
 * webView is null.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.RuntimeDataManager;

/**********************************************************************************************************
 *
 * 获得行情webjs
 **********************************************************************************************************/
public class GetHangQingInfo extends PrinterJavaScriptInterface {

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

    RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
    String dataString = "";
    if (runtimeDataManager != null) {
      dataString = runtimeDataManager.getDefaultTag();
    }

    // Only a null tag triggers the new request; if the manager itself is missing, the string stays
    // "" and no request is made.
    if (dataString == null) {// 如果没有获得到行情服务器信息,需要重新请求服务器
      HangqingServerInfoNetwork network = new HangqingServerInfoNetwork();
      network.requestHQServerInfo();
      dataString = "";
    } else {
      // Surrounding whitespace is trimmed and each CRLF becomes "_", e.g. "a\r\nb\r\n" gives
      // "a_b".
      dataString = dataString.trim().replaceAll("\r\n", "_");
    }

    final String data = dataString;
    if (webView != null) {
      webView.post(new Runnable() {

        @Override
        public void run() {
          onActionCallBack(data);
        }
      });
    }

  }

}
