/*
 * Shows a draggable stock row in a settings list. setEqModel fills the name and code from a stock
 * model, and a touch listener on the drag handle mirrors the touch state onto the drag image. The
 * touch listener never consumes events, so the list container stays in charge of the actual drag.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

public class SelfstockSettingItemView extends RelativeLayout {
    private boolean selected = false;

    private CheckBox removeCheckBox;

    protected String description = "SelfstockSettingItem";

    private EQBasicStockInfo eqModel;

    public SelfstockSettingItemView(Context context) {
        super(context);
    }

    public SelfstockSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        removeCheckBox = (CheckBox) findViewById(R.id.view_touchinterceptor_removeflag);
        // Touching the drag handle only marks the drag image as pressed while held. Returning false leaves
        // the event unconsumed, so whatever handles dragging in the parent list still receives it.
        findViewById(R.id.drag_handle).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer-index bits, so multi-touch actions compare by kind.
                // DOWN, MOVE and pointer-down keep the image pressed; only UP or CANCEL release
                // it.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                ((ImageView) findViewById(R.id.dragImageView)).setPressed(
                        action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                return false;
            }
        });
        super.onFinishInflate();
    }

    /**
     * Always 0 for this row type.
     */
    public int getClassType() {
        return 0;
    }

    /**
     * This row has no separate click target, so it returns null.
     */
    public View getClickView() {
        return null;
    }

    /**
     * No request string is attached to this row, so it returns null.
     */
    public String getReqStr() {
        return null;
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
     * A null stock leaves the previous model and texts unchanged. Each text view's content
     * description matches its text, so screen readers announce the same name and code.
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
