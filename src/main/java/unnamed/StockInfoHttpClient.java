/*
 * Resolves a stock's name, market and pinyin from its code, checking the local stock database
 * first and falling back to an HTTP search, then hands the result to a StockInfoCallback on the
 * main thread. requestStockInfo starts the work, the lookup runs on ThreadPool, and each result or
 * progress step is posted to handler, which calls the callback or shows and cancels a
 * ProgressDialog. Data found over the network, or a corrected name, is written back to the
 * database through mergeStockInfo. release drops the callback and the dialog so later messages no
 * longer reach the caller.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StockInfoHttpClient {
    // 等待对话框
    private ProgressDialog waitingDialog;
    // 回调接口
    private StockInfoCallback callback;
    
    /**
     * Bound to the main looper so callbacks and dialog calls run on the UI thread although
     * messages are posted from a pool thread. Codes 1, 2 and 3 all deliver msg.obj the same way,
     * so a failure still reaches the callback, carrying the original request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1: // 请求失败
            case 2: // 网络数据返回
            case 3: // 数据库数据或原数据返回
                AppLog.logInfo("StockInfoHttpClient", "HANDLER_DATA_REVEIVE");
                // Results are dropped silently once release has cleared the callback, or when
                // msg.obj is null.
                if (callback != null && msg.obj instanceof EQBasicStockInfo) {
                    callback.dispatchStockInfo((EQBasicStockInfo)msg.obj);
                }
                break;
            case 4: // 显示等待框
                showWaitingDialog();
                break;
            case 5: // 取消等待框
                cancelWaitingDialog();
                break;
            default:
                break;
            }
        };
    };

    private void showWaitingDialog() {
        if (MiddlewareProxy.getUiManager() == null) {
            AppLog.logInfo("StockInfoHttpClient", "showWaitingDialog isRequestFinish");
            return;
        }
        Activity mainActivity = MiddlewareProxy.getUiManager().getActivity();
        // The dialog is created once and reused; none is created for a finishing activity, and
        // nothing is shown when there is no UI manager.
        if (waitingDialog == null && !mainActivity.isFinishing()) {
            waitingDialog = new ProgressDialog(mainActivity);
            waitingDialog.setMessage(mainActivity.getResources().getString(R.string.waiting_dialog_notice));
        }
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    private void cancelWaitingDialog() {
        AppLog.logInfo("StockInfoHttpClient", "cancelWaitingDialog");
        if (waitingDialog != null && (waitingDialog.isShowing())) {
            waitingDialog.cancel();
        }
    }

    /**
     * 设置Callback
     * 
     * @param stockInfoCallback
     */
    public void setCallback(final StockInfoCallback stockInfoCallback) {
        this.callback = stockInfoCallback;
    }

    /**
     * 查询股票数据信息
     * 
     * @param srcStockInfo
     */
    public void requestStockInfo(final EQBasicStockInfo srcStockInfo) {
        AppLog.logInfo("StockInfoHttpClient", "getStockCodeMarketId");
        // A null request skips every lookup and is answered at once with null on the calling
        // thread, not through handler.
        if (srcStockInfo != null) {
            // 先查本地数据库，没有时再进行网络查询
            requestStockInfoByHttp(srcStockInfo);
        } else {
            if (callback != null) {
                callback.dispatchStockInfo(srcStockInfo);
            } else {
                AppLog.logDebug("StockInfoHttpClient",
                        "mStockInfoCallBack is null and srcStockInfo is null when execute getStockInfo() method");
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clearing the callback first makes messages still queued on handler do nothing.
        this.callback = null;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    // 接下来的方法为内部实现
    /**
     * 通过HTTP方式请求
     * 
     * @param srcInfo
     */
    private void requestStockInfoByHttp(final EQBasicStockInfo srcInfo) {
        AppLog.logInfo("StockInfoHttpClient", "handleStockInfoByHttpRequest()");
        // A request without a code is returned unchanged, directly on the calling thread.
        if (srcInfo == null || !srcInfo.hasCode()) {
            if (callback != null) {
                callback.dispatchStockInfo(srcInfo);
            } else {
                AppLog.logInfo("StockInfoHttpClient",
                        "mStockInfoCallBack is null when execute handleStockInfoByHttpRequest method");
            }
            return;
        }
        //通过code构造对应的搜索url
        final String urlString = String.format(ResourceUrlManager.getStringByIdStatic(R.string.stock_search_url), srcInfo.getCode());
        ThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                // 当本地数据库存在该市场代码，则不需要进行联网
                EQBasicStockInfo dbInfo = MiddlewareProxy.getStockInfo(srcInfo.getCode());
                AppLog.logInfo("StockInfoHttpClient", "EQgotoUnknownFrame 查询数据库marketId=" + (dbInfo == null ? "null" : dbInfo.getMarket()));
                // The database answer is used only when it has both market and name and its market
                // is not one isHKMarket accepts; otherwise the network path runs.
                if (dbInfo != null && dbInfo.hasMarket() && dbInfo.hasName() && !MiddlewareProxy.isHKMarket(dbInfo.getMarket())) {
                    // 传入的名称与数据库不一致，以传入的名称为准
                    if (srcInfo.hasName() && !srcInfo.getName().trim().equals(dbInfo.getName().trim())) {
                        // 作为临时消息发出去
                        EQBasicStockInfo correctInfo = new EQBasicStockInfo(dbInfo.getName(), dbInfo.getCode(), dbInfo.getMarket());
                        correctInfo.setName(srcInfo.getName());
                        android.os.Message correctMsg = handler.obtainMessage(3, correctInfo);
                        handler.sendMessage(correctMsg);
                        //提前更新数据库
                        mergeStockInfo(dbInfo, correctInfo);
                    } else {
                        //名称一致或未传入名称，直接发回数据库数据
                        android.os.Message correctMsg = handler.obtainMessage(3, dbInfo);
                        handler.sendMessage(correctMsg);
                    }
                } else {
                    // 关闭已显示动画
                    {
                        //  取消等待框
                        handler.sendEmptyMessage(5);
                        //显示等待框
                        handler.sendEmptyMessage(4);
                        HttpTools.BytesResponse msg = HttpTools.getBytesMessage(urlString, null, true, 3000, 3000);
                        //取消等待框
                        handler.sendEmptyMessage(5);
                        if (msg != null) {
                            AppLog.logInfo("StockInfoHttpClient", " handleStockInfoByHttpRequest msg.code=" + msg.responseCode);
                            // Only HTTP 200 is parsed; any other status sends code 1 with the
                            // original request and returns early, skipping the fallback at the
                            // bottom.
                            if (msg.responseCode == HttpURLConnection.HTTP_OK) {
                                if (msg.contents != null) {
                                    String result = HexinUtils.getContentByEncodingFromResponse(msg);
                                    if (result != null && !"".equals(result.trim())){
                                        // 解析结果
                                        EQBasicStockInfo responseStockInfo = parseStockSearchResponse(result, srcInfo);
                                        // When parsing yields nothing, the original request goes
                                        // out as code 2 and mergeStockInfo does nothing because
                                        // its source is null; otherwise the parsed fields are
                                        // copied into the caller's srcInfo object and saved to the
                                        // database.
                                        android.os.Message message = handler.obtainMessage(2, responseStockInfo != null ? responseStockInfo : srcInfo);
                                        handler.sendMessage(message);
                                        // 更新数据
                                        mergeStockInfo(srcInfo, responseStockInfo);
                                        return;
                                    } else {
                                        AppLog.logInfo("StockInfoHttpClient", " response content is null or "
                                                + "other request is finished "
                                                + " when getStockInfoByHttpRequest");
                                    }
                                } else {
                                    AppLog.logInfo("StockInfoHttpClient", "msg.contentBytes==null when "
                                            + "execute getStockInfoByHttpRequest method");
                                }
                            } else {
                                android.os.Message d = handler.obtainMessage(1, srcInfo);
                                handler.sendMessage(d);
                                AppLog.logInfo("StockInfoHttpClient", " http connected fail"
                                                + " when getStockInfoByHttpRequest");
                                return;
                            }
                        } else {
                            AppLog.logInfo("StockInfoHttpClient", " http request occur a badly problem"
                                            + " when execute getStockInfoByHttpRequest() method");
                        }
                        //无搜索到结果，直接发回之前的值绕过去
                        android.os.Message correctMsg = handler.obtainMessage(3, srcInfo);
                        handler.sendMessage(correctMsg);
                    }
                }
            }
        });
    }

    /**
     * Expects a JSON object whose data string holds one stock per line, with fields split by '|'
     * as code|name|pinyin|market. A line matching the request wins, else the first line if it has
     * at least four fields. A missing data field gives one empty line and so null; malformed JSON
     * is printed and also gives null.
     */
    private EQBasicStockInfo parseStockSearchResponse(String result, EQBasicStockInfo stockInfo) {
        AppLog.logInfo("StockInfoHttpClient", " parseStockSearchData");
        EQBasicStockInfo responseStockInfo = null;
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String stockSearchRes = jsonObject.optString("data", "");
                String array[] = stockSearchRes.split("\n");
                // 根据请求数据,匹配响应数据中的股数据
                responseStockInfo = matchStockInfo(array, stockInfo);
                if(responseStockInfo != null) return responseStockInfo;
                //请求与匹配不上，取出第一个值创建stockInfo
                if (array != null && array.length > 0) {
                    String s = array[0];
                    String item[] = s.split("\\|");
                    if (item != null && item.length >= 4) {
                        responseStockInfo = new EQBasicStockInfo();
                        responseStockInfo.setCode(item[0]);
                        responseStockInfo.setName(item[1]);
                        responseStockInfo.setPinYin(item[2]);
                        responseStockInfo.setMarket(item[3]);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return responseStockInfo;
    }

    /**
     * 从解析出来的array中，匹配指定的StockInfo的数据
     * 
     * @param array
     * @param srcStockInfo
     * @return
     */
    private EQBasicStockInfo matchStockInfo(String[] array, EQBasicStockInfo srcStockInfo) {
        EQBasicStockInfo stockInfo = null;
        // Returns null when there is no data or the request has no code.
        if (array != null && array.length != 0 && srcStockInfo != null && srcStockInfo.hasCode()) {
            boolean bnameAvailable = srcStockInfo.hasName();// 检查name是否可用
            boolean bmarkFirst = srcStockInfo.hasMarket();// 是否第一优先考虑的是市场
            // Lines are tried in order and the first accepted one ends the search. A line needs
            // its first field equal to the requested code; it is then taken if a requested market
            // equals its fourth field, or else if a requested name equals its second. So a name
            // match on an earlier line beats a market match on a later one; lines with fewer than
            // four fields are skipped.
            for (int i = 0; i < array.length; i++) {
                String s = array[i];
                String item[] = s.split("\\|");
                if (item.length >= 4) {
                    // 市场优先
                    if (srcStockInfo.getCode().equals(item[0])) {
                        if (bmarkFirst && srcStockInfo.getMarket().equals(item[3])) {
                            stockInfo = new EQBasicStockInfo();
                            stockInfo.setCode(item[0]);
                            stockInfo.setName(item[1]);
                            stockInfo.setPinYin(item[2]);
                            stockInfo.setMarket(item[3]);
                            break;
                        } else if (bnameAvailable && srcStockInfo.getName().equals(item[1])) {
                            stockInfo = new EQBasicStockInfo();
                            stockInfo.setCode(item[0]);
                            stockInfo.setName(item[1]);
                            stockInfo.setPinYin(item[2]);
                            stockInfo.setMarket(item[3]);
                            break;
                        }
                    }
                }
            }
        }
        return stockInfo;
    }

    /**
     * 合并股票信息的数据 将srcCacheStockInfo中的数据更新到targetStockInfo中
     */
    private void mergeStockInfo(EQBasicStockInfo targetStockInfo, EQBasicStockInfo srcCacheStockInfo) {
        // Only a source with both market and name is merged; its market, name and pinyin then
        // overwrite the target's, and the changed target is saved to the database.
        if (srcCacheStockInfo != null && srcCacheStockInfo.hasMarket() && srcCacheStockInfo.hasName()) {
            targetStockInfo.setMarket(srcCacheStockInfo.getMarket());
            targetStockInfo.setName(srcCacheStockInfo.getName());
            targetStockInfo.setPinYin(srcCacheStockInfo.getPinYin());
            //更新到数据库中
            MiddlewareProxy.mergeStockInfoToDB(targetStockInfo);
        }
    }

    /**
     * Gets the result on the main thread when it comes through handler, but directly on the
     * caller's thread for null or code-less requests; the argument may be null.
     */
    public interface StockInfoCallback {
        void dispatchStockInfo(EQBasicStockInfo stockInfo);
    }
}
