/*
 * Displays one stock's name and code in a settings list row, using theme colours for both text
 * views. onFinishInflate applies the colours and the add-view background once the layout is
 * inflated, and setEqModel later fills in the text. setEqModel must run after inflation, because
 * it looks up the child views by id.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;

public class SelfstockSettingCommonItemView extends RelativeLayout {
    private RelativeLayout addView; // 仅为添加处使用
    protected String description = "SelfstockSettingItem";

    private EQBasicStockInfo eqModel;

    public SelfstockSettingCommonItemView(Context context) {
        super(context);
    }

    public SelfstockSettingCommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // 仅为添加处使用
        addView = (RelativeLayout) findViewById(R.id.hangqing_selfstock_add_view);
        // The add-view background is fixed here at inflate time, so later theme changes do not
        // reach it unless something sets it again.
        addView.setBackgroundResource(R.drawable.hangqing_selfstock_add_btn_bg);
        ((TextView) findViewById(R.id.view_touchinterceptor_stockname))
                .setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        ((TextView) findViewById(R.id.view_touchinterceptor_stockcode))
                .setTextColor(ThemeManager.getColor(getContext(), R.color.color_888888));
        // The parent's onFinishInflate runs only after the child views have been looked up and
        // styled.
        super.onFinishInflate();
    }

    /**
     * Always 0 for this row type.
     */
    public int getClassType() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public EQBasicStockInfo getEqModel() {
        return eqModel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null stock is ignored, so the previous model and texts stay. The content descriptions
     * repeat the visible name and code, so accessibility services read the same text.
     */
    public void setEqModel(EQBasicStockInfo stock) {
        if (stock != null) {
            eqModel = stock;
            TextView tx = ((TextView) findViewById(R.id.view_touchinterceptor_stockname));
            tx.setText(stock.getName());
            tx.setContentDescription(stock.getName());
            TextView tCode = ((TextView) findViewById(R.id.view_touchinterceptor_stockcode));
            tCode.setText(stock.getCode());
            tCode.setContentDescription(stock.getCode());
        }
    }
}
