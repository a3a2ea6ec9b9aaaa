/*
 * Shows or hides a themed icon-and-label row, based on the stock passed in at runtime and on a
 * permission check. onFinishInflate finds the two child views. onForeground applies theme colors
 * to the background, the text and the icon. parseRuntimeParam keeps the stock from the payload and
 * decides whether the row is visible. The other lifecycle callbacks do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ComponentLifecycle;
import unnamed.NumberUtils;
import unnamed.ActionArgs;

public class Level2Grade500Entry extends RelativeLayout implements ComponentLifecycle {

    private ImageView gradeImageView;
    private TextView gradeTextView;
    /**
     * Holds the last stock received through parseRuntimeParam. A later call whose payload is not
     * an EQBasicStockInfo keeps this value instead of clearing it.
     */
    public EQBasicStockInfo stockInfo;

    public Level2Grade500Entry(Context context) {
        super(context);
    }

    public Level2Grade500Entry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Level2Grade500Entry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is called when the view is completely inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.gradeTextView = (TextView) this.findViewById(R.id.grade500entry_tv);
        this.gradeImageView = (ImageView) this.findViewById(R.id.grade500entry_iv);
    }

    /**
     * Apply current theme
     */
    private void applyTheme() {
        this.setBackgroundColor(ThemeManager.getColor(this.getContext(), R.color.wd_divider));
        // Each child is null-checked because findViewById gives null when the layout lacks the id
        // or when inflation has not finished yet.
        if (null != gradeTextView) {
            gradeTextView.setTextColor(ThemeManager.getColor(this
                    .getContext(), R.color.curve_button_text_color));
        }
        if (null != gradeImageView) {
            gradeImageView.setBackgroundResource(ThemeManager.getDrawableRes(this.getContext(), R.drawable.grade500icon));
        }
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onForeground() {
        applyTheme();
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs requestParams) {
        if (null != requestParams) {
            Object obj = requestParams.getPayload();
            if (obj instanceof EQBasicStockInfo) {
                this.stockInfo = (EQBasicStockInfo) obj;
            }
        }
        // With no stock at all, the entry is hidden and the market check is skipped.
        if(null == this.stockInfo){
            this.setVisibility(View.GONE);
            return;
        }

        // The market string becomes a number only when it is all digits. Otherwise marketType
        // stays 0, which matches neither allowed value, so the entry is hidden. For example,
        // market "33" with permission 12 granted shows the view, while "33" without the
        // permission, or a non-digit market, hides it.
        String stockMarket = MiddlewareProxy.getStockMarket(this.stockInfo.getCode());
        short marketType = 0;
        if(NumberUtils.isDigits(stockMarket)){
            marketType = Short.valueOf(stockMarket);
        }
        if( HexinUtils.hasPermission(12) && (33 == marketType ||
                34 == marketType ) ){
            this.setVisibility(View.VISIBLE);
        }else{
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the message and always reports 0.
     */
    public int OnNotifyProcess(String message) {
        return 0;
    }

    /**
     * Handler of the view is inflated
     */
    @Override
    public void onPageFinishInflate() {

    }
}
