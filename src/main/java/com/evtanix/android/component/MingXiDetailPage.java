/*
 * Hosts the intraday detail table as a page and keeps a price-and-change line in the title bar up
 * to date. getTitleStruct supplies the title view. On each foreground, updateTitleName fills in
 * the stock name with placeholders for the quote, then requestRealData registers this page for
 * real-time data. Each reply is read in receive and posted to the UI thread, where updateTitle
 * writes the text and getPriceColor picks its color. The stock comes from the table's
 * parseRuntimeParam, so the title shows nothing until the table holds one.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.ResponseData;
import unnamed.ComponentContainer;
import unnamed.DataRequester;
import unnamed.ClientInstanceRegistry;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;

public class MingXiDetailPage extends LinearLayout implements ComponentContainer, DataRequester {
    /**
     * Placeholder shown for a missing name, price or change.
     */
    private static final String emptyText = "--";
    private MingXiDetailColumnDragableTable table;

    public MingXiDetailPage(Context context) {
        super(context);
    }

    public MingXiDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        table = (MingXiDetailColumnDragableTable) findViewById(R.id.mingXiDetailColumnDragableTable);
    }

    private void requestRealData() {
        EQBasicStockInfo stockInfo = getStockInfo();
        // Nothing is requested until the table holds a stock with a non-empty code.
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.getCode())) {
            return;
        }
        String param = "\r\n" + "stockcode=" + stockInfo.getCode();
        // Uses this page's own instance id, so replies come to its receive;
        // onComponentContainerRemove releases that id.
        MiddlewareProxy.justAddRequestToBufferForRealdata(2600, 1260, ClientInstanceRegistry.tryAllocateInstanceId(this), param);

    }

    @Override
    public void receive(ResponseData baseStruct) {

        if (baseStruct instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) baseStruct;
            // Only the first value of columns 10 and 34315 is used, as the price text and the
            // change text. An absent or empty column leaves null, which is later shown as the
            // placeholder.
            String[] textList = stuffTableStruct.getData(10);
            String text1 = null;
            if (textList != null && textList.length > 0) {
                text1 = textList[0];
            }
            String[] changeRatelist = stuffTableStruct.getData(34315);
            String changePer = null;
            if (changeRatelist != null && changeRatelist.length > 0) {
                changePer = changeRatelist[0];
            }

            final String price = text1;
            final String change = changePer;
            // The values are copied into finals and posted, so the title views change only on the
            // UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    updateTitle(price, change);
                }
            });
        }
    }
    private void updateTitle(String price, String change) {
        // Returns quietly when there is no UI manager, title bar or inflated title view, for
        // example before the view from getTitleStruct is in place.
        if (MiddlewareProxy.getUiManager() == null) {
            return;
        }
        TitleBar title = MiddlewareProxy.getUiManager().getTitleBar();
        if (title == null) {
            return;
        }
        View contentView = title.findViewById(R.id.view_mingxi_detail_title);
        if (contentView == null) {
            return;
        }
        TextView hangqingTextView = contentView.findViewById(R.id.hangQingTextView);
        if (TextUtils.isEmpty(price)) {
            price = emptyText;
        }
        if (TextUtils.isEmpty(change)) {
            change = emptyText;
        }
        // Two spaces separate the values, as in "12.34  1.25%".
        hangqingTextView.setText(price + "  " + change);
        int colorText = getPriceColor(price, change);
        hangqingTextView.setTextColor(colorText);

    }
    private int getPriceColor(String price, String change) {
        int color = ThemeManager.getColor(R.color.theme_text_222222_dddddd);

        // Only the sign of the change matters. "1.25%" becomes "1.25"; once NumberUtils.isDecimal
        // accepts it, a value above zero picks 0xffff0000 and one below zero picks 0xff00ff00,
        // each passed through getTransformedColor. Zero or a non-numeric value keeps the theme
        // text color.
        String actualChange = change.replace("%", "");
        if (NumberUtils.isDecimal(actualChange)) {
            double value = Double.parseDouble(actualChange);
            if (value > 0) {
                color = HexinUtils.getTransformedColor(0xffff0000, getContext());
            } else if (value < 0) {
                color = HexinUtils.getTransformedColor(0xff00ff00, getContext());
            }
        }

        return color;
    }

    private void updateTitleName() {
        if (MiddlewareProxy.getUiManager() == null) {
            return;
        }
        TitleBar title = MiddlewareProxy.getUiManager().getTitleBar();
        if (title == null) {
            return;
        }
        View contentView = title.findViewById(R.id.view_mingxi_detail_title);
        if (contentView == null) {
            return;
        }
        TextView labelTextView = contentView.findViewById(R.id.stockNameTextView);
        TextView hangqingTextView = contentView.findViewById(R.id.hangQingTextView);
        EQBasicStockInfo stockInfo = getStockInfo();
        if (stockInfo == null) {
            return;
        }
        String stockLable = stockInfo.getName();
        labelTextView.setText((TextUtils.isEmpty(stockLable) ? emptyText : stockLable));

        // The quote line is reset to placeholders until the next real-time reply arrives.
        hangqingTextView.setText(emptyText + "  " + emptyText);
    }
    private EQBasicStockInfo getStockInfo() {
        if (table != null) {
            return table.getStockInfo();
        } else {
            return null;
        }

    }
    @Override
    public void request() {
    }
    @Override
    public void onComponentContainerForeground() {
        updateTitleName();
        requestRealData();
    }
    @Override
    public void onComponentContainerBackground() {

    }
    @Override
    public void onComponentContainerRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }
    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        // Inflated with a null parent so the title bar can place it. updateTitle and
        // updateTitleName later find it again by its id.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_mingxi_detail_title, null);
        headerConfig.setCenterView(contentView);

        return headerConfig;
    }
    @Override
    public boolean getBottomVisiable() {
        return false;
    }
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
