/*
 * Serves quote table data to a web page. The page sends a JSON message naming stocks, markets and
 * columns, processMessage turns it into a line-based request string, and the string is issued
 * through MiddlewareProxy under this tab's id. receive converts the returned StuffTableStruct into
 * per-column arrays and sends them back as a getHQ response. Lifecycle callbacks clear the pending
 * request on activity, background and destroy, and resend it on foreground while a web interface
 * is held; requestParams and columnIds carry state from request to reply.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.component.webjs.RelatedVarietiesJsInterface;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DataRequester;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.AppLog;
import unnamed.Logger2;

/**
 * 向网页提供行情表格数据的tab页
 */
public class HQTabBrower extends TabBrower implements DataRequester {
    /**
     * Column ids in the order the page asked for; set by buildRequestParams and used by receive to
     * read and key the columns.
     */
    private int[] columnIds;
    /**
     * Empty when no valid request exists, in which case unregisterChartLocationWatcher sends
     * nothing.
     */
    private String requestParams;
    /**
     * Set only after a successful build, and a non-null value makes onForeground resend the
     * request.
     */
    private RelatedVarietiesJsInterface jsInterface;

    public HQTabBrower(Context context) {
        super(context);
    }

    public HQTabBrower(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HQTabBrower(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    private void registerChartLocationWatcher() {
        // Clears this id's temporary request list for the current page and passes the id to
        // ClientInstanceRegistry; runs on activity, background and destroy, and before each new
        // request.
        MiddlewareProxy.justClearTempRequestList(MiddlewareProxy.getCurrentPageId(), resolveId());
        ClientInstanceRegistry.takeClientByInstanceId(resolveId());
    }

    @Override
    public void onActivity() {
        super.onActivity();
        registerChartLocationWatcher();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        if (jsInterface != null) {
            unregisterChartLocationWatcher();
        }
    }

    @Override
    public void onBackground() {
        super.onBackground();
        registerChartLocationWatcher();
    }

    @Override
    public void destroy() {
        registerChartLocationWatcher();
        super.destroy();
    }

    @Override
    public void request() {

    }

    /**
     * Lines are joined with CRLF and values with '|'. Example: stocks [a,b], markets [m] and
     * columns [10,55] give stocklist=a|b, marketlist=m, fixed sortid, sortorder, rowcount and
     * startrow lines, columnorder=10|55| with a trailing separator, and selfstockcustom=1.
     */
    private String buildRequestParams(JSONObject data) {
        StringBuilder requestParams = new StringBuilder();

        // A missing array aborts the whole build and returns an empty string, which processMessage
        // treats as no request.
        try {
            // columnIds
            JSONArray jsonColumnIds = data.getJSONArray("columnorder");
            // market
            JSONArray jsonMarkets = data.getJSONArray("marketlist");
            // stocks
            JSONArray jsonStocks = data.getJSONArray("stocklist");
            int stockLen = jsonStocks.length();


            requestParams.append("stocklist").append("=");
            for (int j = 0; j < jsonStocks.length(); j++) {
                requestParams.append(jsonStocks.getString(j));
                if (j != stockLen - 1)
                    requestParams.append("|");
            }

            requestParams.append("\r\n");
            requestParams.append("marketlist").append("=");
            for (int j = 0; j < jsonMarkets.length(); j++) {
                requestParams.append(jsonMarkets.getString(j));
                if (j != jsonMarkets.length() - 1)
                    requestParams.append("|");
            }
            requestParams.append("\r\n" + "sortid=10");
            requestParams.append("\r\n" + "sortorder=0");
            requestParams.append("\r\n" + "rowcount=25");
            requestParams.append("\r\n" + "startrow=0");
            requestParams.append("\r\n" + "columnorder").append("=");
            columnIds = new int[jsonColumnIds.length()];
            for (int i = 0; i < columnIds.length; i++) {
                columnIds[i] = Integer.valueOf(jsonColumnIds.getString(i));
                requestParams.append(columnIds[i]);
                requestParams.append("|");
            }
            requestParams.append("\r\n" + "selfstockcustom=1");
        } catch (JSONException e) {
            return "";
        }

        return requestParams.toString();
    }

    public void processMessage(String jsonStr, RelatedVarietiesJsInterface js) {
        try {
            JSONObject data = new JSONObject(jsonStr);

            // Only messages without a method key start a new request. The old interface and
            // request are dropped and the pending request cleared before the new string is built;
            // the interface is kept and the request sent only if the build succeeds. Messages with
            // a method key are ignored.
            if (data.opt("method") == null) {
                jsInterface = null;
                requestParams = "";
                registerChartLocationWatcher();
                requestParams = buildRequestParams(data);
                if (!TextUtils.isEmpty(requestParams)) {
                    jsInterface = js;
                    unregisterChartLocationWatcher();
                }
            }
        } catch (JSONException e) {
            AppLog.logInfo("HQTabBrower", "json error: " + e.getMessage());
        }
    }

    private void unregisterChartLocationWatcher() {
        if (!TextUtils.isEmpty(requestParams)) {
            int id = resolveId();
            // The same string is put in the real-data temporary buffer and then requested, under
            // request type 1264 and this tab's id.
            MiddlewareProxy.justAddRequestToTempBufferForRealdata(MiddlewareProxy.getCurrentPageId(), 1264, id, requestParams);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1264, id, requestParams);
        }
    }

    @Override
    public void receive(ResponseData struct) {
        // Replies of any other type are logged and dropped.
        if (!(struct instanceof StuffTableStruct)) {

            AppLog.logDebug("HQTabBrower", "receive data is not   StuffTableStruct ");
            return;
        }

        StuffTableStruct tableStruct = (StuffTableStruct) struct;
        int rows = tableStruct.getRowCount(); // row
        int columns = tableStruct.getColumnCount(); // column

        // A reply whose column count differs from the requested columns is ignored, because values
        // are placed by requested position.
        if (columns != columnIds.length) {
            return;
        }

        String[][] dataBuffer = new String[rows][columns];

        // 填充buffer数组
        for (int i = 0; i < columns; i++) {

            int columnId = Integer.valueOf(String.valueOf(columnIds[i]));

            String[] columnValues = tableStruct.getColumnData(columnId);

            int[] flags = tableStruct.getColumnFlags(columnId);
            // Columns without values or flags are skipped and stay null in the buffer.
            if (columnValues == null || flags == null) {
                continue;
            }

            for (int j = 0; j < rows; j++) {
                dataBuffer[j][i] = columnValues[j];
            }
        }

        // The reply maps each column id, as a string, to its values in row order under method
        // normal. Example: columns [10,55] with two rows give data {"10":[r0,r1],"55":[r0,r1]}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "normal");
            JSONObject rspData = new JSONObject();
            for (int i = 0; i < columns; i++) {
                JSONArray array = new JSONArray();
                for (int j = 0; j < rows; j++) {
                    array.put(dataBuffer[j][i]);
                }

                rspData.put(String.valueOf(columnIds[i]), array);
            }
            jsonObject.put("data", rspData);
        } catch (JSONException e) {
            AppLog.logInfo("HQTabBrower", e.getMessage());
        }

        // Sent even if building the JSON failed partway, carrying whatever was added before the
        // failure.
        TaskNativeNotifyWeb.INSTANCE.rspWeb(this, "getHQ", jsonObject);
    }
}
