/*
 * Themed browser that shows the market overview HTML page and feeds it live data from native
 * requests. Three inner receivers ask the middleware for fund flow, market index and market state
 * data. Each turns its response into a JSON object with a type and a data field and pushes it to
 * the page through sendToWeb. Requests begin only after processMessage has stored a
 * MarketOverviewData; after that, onForeground requests again and onBackground and onRemove
 * cancel. The page is reloaded on foreground until it has finished loading once, and again after
 * setFinishLoadADURL.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.BrowserTheme;
import com.evtanix.android.component.webjs.jsbridge.MarketOverviewData;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.FundFlowFormatter;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;

/**
 * 行情综览html界面
 */
public class ZonglanWebview extends BrowserTheme implements Browser.FailedToLoadUrlListener,
        Browser.OnPageStateListener {

    /**
     * Set by processMessage. A non-null value is the condition that lets foreground, background
     * and removal start or cancel the receivers.
     */
    private MarketOverviewData overviewData;//保存的数据


    private FundFlowReceiver fundReceiver = new FundFlowReceiver();//资金流向的请求
    private MarketIndexReceiver marketIndexReceiver = new MarketIndexReceiver();//市场指数的请求
    private MarketStateReceiver marketStateReceiver = new MarketStateReceiver();//市场状态的请求

    /**
     * Set by onPageFinished; while it is false, every onForeground reloads the overview URL.
     */
    private boolean pageFinished = false;//页面加载结束标志
    /**
     * Set by setFinishLoadADURL and cleared by the next onForeground, which reloads the overview
     * URL once.
     */
    private boolean finishLoadAdUrl = false;

    public ZonglanWebview(Context context) {
        super(context);
    }

    public ZonglanWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZonglanWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void processMessage(MarketOverviewData data) {

        // 数据变化时需要取消上一次的请求
        if (overviewData != null && overviewData != data) {
            fundReceiver.cancelRequest();
            marketIndexReceiver.cancelRequest();
            marketStateReceiver.cancelRequest();
        }
        overviewData = data;
        // While the view is detached the data is only stored, and the requests wait for
        // onForeground.
        if (isAttachedToWindow()) {
            fundReceiver.request();
            marketIndexReceiver.request();
            marketStateReceiver.request();
        }
    }

    @Override
    public void onFinishInflate() {
        // The theme listener added here is removed by HangQingZonglanPage when it replaces this
        // webview for another Activity.
        super.onFinishInflate();
        ThemeManager.addThemeChangeListener(this);
        setFailedToLoadUrlListener(this);
        setOnPageStateListener(this);
        safeLoadUrl(ResourceUrlManager.getStringByIdStatic(R.string.hangqing_zonglan));
    }

    @Override
    public void notifyThemeChanged() {
        // The background and progress drawable are applied before super.notifyThemeChanged. The
        // progress bar is looked up by id and skipped when none is found.
        setBackgroundColor(ThemeManager.getColor(R.color.theme_fg_ffffff_27272c));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setProgressDrawable(getResources().getDrawable(ThemeManager.getDrawableRes(R.drawable.drawable_webview_progress)));
        }
        super.notifyThemeChanged();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // After the superclass's foreground handling, requests resume only if processMessage has
        // supplied data.
        if (overviewData != null) {
            fundReceiver.request();
            marketIndexReceiver.request();
            marketStateReceiver.request();
        }
        // For example, if the first load never finished, every foreground reloads. Once
        // onPageFinished has run, a reload happens only after setFinishLoadADURL, and clearing the
        // flag first limits that to one reload.
        if (!pageFinished || finishLoadAdUrl) {
            finishLoadAdUrl = false;
            safeLoadUrl(ResourceUrlManager.getStringByIdStatic(R.string.hangqing_zonglan));
        }
    }

    @Override
    public void onBackground() {
        super.onBackground();
        if (overviewData != null) {
            fundReceiver.cancelRequest();
            marketIndexReceiver.cancelRequest();
            marketStateReceiver.cancelRequest();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Cancels the same three requests as onBackground, and only when data has been set.
        if (overviewData != null) {
            fundReceiver.cancelRequest();
            marketIndexReceiver.cancelRequest();
            marketStateReceiver.cancelRequest();
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished() {
        pageFinished = true;
    }

    @Override
    public void setFinishLoadADURL(boolean isFinish) {
        // Any call sets the flag, so the next onForeground reloads the overview URL.
        finishLoadAdUrl = true;
    }

    /**
     * 发送数据
     */
    private void sendToWeb(JSONObject jsonData) {
        // Every receiver uses this one event name, and the page tells the messages apart by their
        // type field: marketFund, marketIndex or marketState.
        TaskNativeNotifyWeb.INSTANCE.rspWeb(this, "marketOverviewData", jsonData);
    }


    /**
     * 资金流向请求
     */
    class FundFlowReceiver implements DataReceiver {

        @Override
        public void receive(ResponseData response) {
            if (!(response instanceof StuffCurveStruct)) {
                return;
            }
            String valueStr = null;
            StuffCurveStruct rtnStruct = (StuffCurveStruct) response;
            double[] value = rtnStruct.getCurveData(68);
            float fundFlow = 0;
            if (value != null) {
                // The last element of curve 68 is taken as the value to format.
                fundFlow = (float) value[value.length - 1];
            } else {
                // With no curve data, Integer.MIN_VALUE as a float is passed to the formatter
                // instead.
                fundFlow = -2147483648f;
            }
            valueStr = FundFlowFormatter.getInstance().format(fundFlow);

            // Sent as type marketFund with data holding a single fund key set to the formatted
            // text; a JSONException only prints its stack trace, and nothing is sent.
            JSONObject jsonData = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                //需要传输的内容
                data.put("fund", valueStr);

                jsonData.put("data", data);
                jsonData.put("type", "marketFund");
                sendToWeb(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void request() {
            // The request body is made of CRLF-terminated key=value lines.
            StringBuffer sb = new StringBuffer();
            sb.append("tech=QHZJ\r\n");
            sb.append("fstrend=0").append("\r\n");
            sb.append("marketcode=64\r\n");
            sb.append("stockcode=850001").append("\r\n");
            // The request is first added to the real-data buffer, then sent with
            // MiddlewareProxy.request using the same page id, protocol id and body.
            MiddlewareProxy.justAddRequestToBufferForRealdata(2204,
                    1229, ClientInstanceRegistry.tryAllocateInstanceId(this), sb.toString());

            MiddlewareProxy.request(2204,
                    1229, ClientInstanceRegistry.tryAllocateInstanceId(this), sb.toString());
        }

        public final void cancelRequest() {
            // The request struct is removed using the receiver's instance id before that id is
            // released.
            MiddlewareProxy.removeRequestStruct(2204,
                    1229, ClientInstanceRegistry.tryAllocateInstanceId(this));
            ClientInstanceRegistry.releaseInstanceId(this);
        }

    }

    /**
     * 市场指数
     */
    class MarketIndexReceiver implements DataReceiver {

        @Override
        public void request() {
            // The body is empty; as with the fund flow request, it is buffered for real-data
            // updates and then sent.
            MiddlewareProxy.justAddRequestToBufferForRealdata(2204,
                    4064,
                    ClientInstanceRegistry.tryAllocateInstanceId(this), "");
            MiddlewareProxy.request(2204,
                    4064,
                    ClientInstanceRegistry.tryAllocateInstanceId(this), "");

        }

        @Override
        public void receive(ResponseData response) {
            if (response instanceof StuffTableStruct) {
                try {
                    int[] keys = ((StuffTableStruct) response).getColumnIds();
                    // Without column ids nothing is sent to the page.
                    if (keys == null) {
                        return;
                    }
                    JSONObject jsonData = new JSONObject();
                    JSONObject data = new JSONObject();
                    // Each column that has rows becomes a key equal to its id, mapped to an array
                    // of its strings. For example, if the ids are 10 and 55 and only 10 has the
                    // rows a and b, data becomes {"10":["a","b"]}.
                    for (int i = 0; i < keys.length; i++) {
                        int k = keys[i];
                        String[] r = ((StuffTableStruct) response).getColumnData(k);
                        if (r != null) {
                            JSONArray array = new JSONArray();
                            for (int j = 0; j < r.length; j++) {
                                array.put(r[j]);
                            }
                            data.put(String.valueOf(k), array);
                        }

                    }
                    jsonData.put("data", data);
                    jsonData.put("type", "marketIndex");
                    sendToWeb(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public final void cancelRequest() {
            MiddlewareProxy.removeRequestStruct(2204,
                    4064,
                    ClientInstanceRegistry.tryAllocateInstanceId(this));
            ClientInstanceRegistry.releaseInstanceId(this);
        }

    }


    /**
     * 市场状态
     */
    class MarketStateReceiver implements DataReceiver {
        @Override
        public void request() {
            String content = "marketcode=64\r\n";
            // Unlike the other two receivers, this request is only sent and is not added to the
            // real-data buffer.
            MiddlewareProxy.request(2204,
                    4051,
                    ClientInstanceRegistry.tryAllocateInstanceId(this), content
            );

        }

        @Override
        public void receive(ResponseData response) {
            if (!(response instanceof StuffTableStruct)) {
                return;
            }

            String[] state = ((StuffTableStruct) response).getColumnData(34834);//市场状态
            String[] date = ((StuffTableStruct) response).getColumnData(1);//时间

            // Both the state column and the time column must hold at least one row, or nothing is
            // sent.
            if (state == null || state.length == 0
                    || date == null || date.length == 0) {
                return;
            }

            try {
                // Only the first row is used. The time text must parse as a long; a parse failure
                // is caught below, so nothing is sent.
                String marketState = state[0];
                long time = Long.parseLong(date[0]);
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("state", marketState);
                data.put("time", time);
                json.put("data", data);
                json.put("type", "marketState");
                sendToWeb(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void cancelRequest() {
            ClientInstanceRegistry.releaseInstanceId(this);
        }
    }


}
