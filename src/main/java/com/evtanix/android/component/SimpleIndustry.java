/*
 * Shows a tappable header strip with two data fields for one stock. parseRuntimeParam stores the
 * stock, request() queues a real-data request carrying its code, and receive() reads the response
 * table. receive() keeps the reply's stock code, shortens the first field and posts both values
 * with their colours to the two column views. A tap opens another frame for the stock code from
 * the last reply, onActivity resets both columns to "--", and onRemove releases the instance id.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.ResponseData;

public class SimpleIndustry extends RelativeLayout implements View.OnClickListener,
        ComponentLifecycle, DataReceiver {

    /**
     * 请求的数据项 id
     */
    private static final int[] stuffIds = new int[] { 0x0037, 0x8802 };

    private EQBasicStockInfo stockInfo;

    private String stockCode;

    /**
     * Column views matched by position with stuffIds; showValues indexes this array by the length
     * of the values array it receives.
     */
    private final int[] columnIds = new int[] { R.id.col_0, R.id.col_1 };

    public SimpleIndustry(Context context) {
        super(context);
    }

    public SimpleIndustry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleIndustry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOnClickListener(this);
    }

    /**
     * Asks the registry for an id on each call. If the registry throws QueueFullException, the
     * method returns 0 instead.
     */
    public int getinstanceid() {
        int id = 0;
        try {
            id = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void receive(ResponseData data) {
        if (data instanceof StuffTableStruct) {
            StuffTableStruct stuffStruct = (StuffTableStruct) data;
            final int length = stuffIds.length;
            final String[][] values = new String[length][];
            final int[][] colors = new int[length][];

            // for stockCode
            {
                // The reply's stock code is saved for onClick. A missing field sets it to null, so
                // a later tap passes a null code.
                String[] s = stuffStruct.getData(0x0004);
                if (s != null && s.length > 0) {
                    stockCode = s[0];
                } else {
                    stockCode = null;
                }
            }

            for (int i = 0; i < length; i++) {
                // Only the first field is shortened, and only its first string is kept. If it is
                // absent, both values[0] and colors[0] stay null, and showValues leaves that
                // column's old text in place.
                if (i == 0) {
                    String[] temp = stuffStruct.getData(stuffIds[i]);
                    if (temp != null && temp.length > 0) {
                        values[i] = new String[] { abbreviate(temp[0]) };
                        colors[i] = stuffStruct.getDataColor(stuffIds[i]);
                    }
                } else {
                    // The second field is stored exactly as returned, which may be null; a null
                    // skips its column in showValues.
                    values[i] = stuffStruct.getData(stuffIds[i]);
                    colors[i] = stuffStruct.getDataColor(stuffIds[i]);
                }
            }
            // The filled arrays are handed to the view queue, so the column views are updated
            // there rather than on the thread that called receive.
            this.post(new Runnable() {

                @Override
                public void run() {
                    showValues(values, colors);
                }
            });

            AppLog.logSpeed(2205, 1213, data.getInstanceId(), 10, "COMPONENT_SHOW_ENTILY");
        }
    }

    private String abbreviate(String src) {
        // Strings of up to 7 characters are returned unchanged. Longer ones keep 6 characters plus
        // "...", so "ABCDEFGHIJ" becomes "ABCDEF...". A null returns "--".
        if (src != null) {
            if (src.length() <= 7) {
                return src;
            }
            return src.substring(0, 6) + "...";
        }
        return "--";
    }

    private void showValues(String[][] values, int[][] colors) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            TextView col = (TextView) findViewById(columnIds[i]);
            // Only the first string and first colour of each column are used. The colour value is
            // passed through HexinUtils.getTransformedColor before it is applied.
            if (col != null && values[i] != null && values[i].length > 0
                    && colors != null && colors.length > 0) {
                col.setText(values[i][0]);
                col.setTextColor(HexinUtils.getTransformedColor(colors[i][0], getContext()));
            }
        }
    }

    @Override
    public void request() {
        if (stockInfo != null) {
            String stockcode = stockInfo.getCode();
            // Nothing is sent when there is no stock or its code is null or empty.
            if (stockcode != null && !"".equals(stockcode)) {
                // The request body is a single line, for example "\r\nstockcode=600000" for code
                // 600000.
                String request = "\r\nstockcode=" + stockcode;

                MiddlewareProxy.justAddRequestToBufferForRealdata(2205,
                        1213, getinstanceid(), request);
            }
        }
    }

    @Override
    public void onForeground() {
        setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.stockprice_head));
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
        // Releases the id handed out by getinstanceid.
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    @Override
    public void onActivity() {
        // Each activity call resets both columns to the placeholder state until new data arrives.
        this.clear();
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        if (args == null) {
            return;
        }
        Object value = args.getPayload();
        if (value instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) value;
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    /**
     * 重置相关的内容
     */
    public void clear() {
        this.resetViews();
    }

    private void resetViews() {
        // Both columns are set to "--" with colour value -1, which goes through the same colour
        // transform as live data.
        showValues(new String[][] { { "--" }, { "--" } }, new int[][] { { -1 },
                { -1 } });
    }

    @Override
    public void onClick(View v) {
        // The action carries a stock with a null name and the code from the last reply, wrapped in
        // a pending action for the target frame.
        GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2210,
                (byte) 1, null);
        EQBasicStockInfo info = new EQBasicStockInfo(null, stockCode);
        PendingAction ppp = new PendingAction(1, info);
        action.setPendingAction(ppp);
        MiddlewareProxy.executorAction(action);

    }

    public int OnNotifyProcess(String str) {
        return 0;
    }
}
