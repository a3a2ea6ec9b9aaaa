/*
 * setPingDuoData and setPingKongData each fill one side's views and keep that side's price, raw
 * count string and position. A tap on a side only goes through when a listener is set and that
 * side's count is all digits. It then passes action 4043 for duo or 4044 for kong, together with
 * the parsed count, and logs the choice. Views are looked up and themed once, on inflation.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ChiCangListModel;
import unnamed.NumberUtils;
import unnamed.BehaviorTracker;

/**
 * Two tappable sides, duo and kong, each show one ChiCangListModel. A tap reports that side's
 * position, price and count to the listener.
 */
public class PingCangSelectorView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;

    private LinearLayout duoContainer;
    private LinearLayout kongContainer;

    private TextView duoNameView;
    private ImageView duoImageView;
    private TextView duoPriceLabel;
    private TextView duoCountLabel;
    private TextView duoTypeLabel;

    private TextView duoPriceValue;
    private TextView duoCountValue;
    private TextView duoTypeValue;

    private TextView kongNameView;
    private ImageView kongImageView;
    private TextView kongPriceLabel;
    private TextView kongCountLabel;
    private TextView kongTypeLabel;

    private TextView kongPriceValue;
    private TextView kongCountValue;
    private TextView kongTypeValue;

    /**
     * Counts are kept as the caller's strings and parsed only when a side is tapped.
     */
    private String duoCount;
    private String duoPrice;
    private String kongPrice;
    private String kongCount;
    private ChiCangListModel duoPosition;
    private ChiCangListModel kongPosition;

    /**
     * Stays null until setmOnPingcangSelectListener is called, and while it is null taps do
     * nothing.
     */
    private OnPingcangSelectListener selectListener;

    public interface OnPingcangSelectListener {
        /**
         * action is 4043 from the duo side and 4044 from the kong side, and count is the side's
         * stored count parsed as an int.
         */
        void onSelect(ChiCangListModel holdingPosition, int action, String price, int count);
    }

    public PingCangSelectorView(Context context) {
        super(context);
    }

    public PingCangSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PingCangSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        applyTheme();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.pingcang_selector_title);

        duoContainer = (LinearLayout) findViewById(R.id.pingcang_duo);
        // Both containers share this view as their click listener, and onClick tells them apart by
        // identity.
        duoContainer.setOnClickListener(this);
        kongContainer = (LinearLayout) findViewById(R.id.pingcang_kong);
        kongContainer.setOnClickListener(this);

        // Both sides use the same child ids, so each lookup is scoped to its own container to get
        // separate views.
        duoNameView = (TextView) duoContainer.findViewById(R.id.pingcang_name);
        duoImageView = (ImageView) duoContainer.findViewById(R.id.pingcang_img);
        duoPriceLabel = (TextView) duoContainer.findViewById(R.id.pingcang_price);
        duoCountLabel = (TextView) duoContainer.findViewById(R.id.pingcang_count);
        duoTypeLabel = (TextView) duoContainer.findViewById(R.id.pingcang_type);

        duoPriceValue = (TextView) duoContainer.findViewById(R.id.pingcang_price_value);
        duoCountValue = (TextView) duoContainer.findViewById(R.id.pingcang_count_value);
        duoTypeValue = (TextView) duoContainer.findViewById(R.id.pingcang_type_value);

        kongNameView = (TextView) kongContainer.findViewById(R.id.pingcang_name);
        kongImageView = (ImageView) kongContainer.findViewById(R.id.pingcang_img);
        kongPriceLabel = (TextView) kongContainer.findViewById(R.id.pingcang_price);
        kongCountLabel = (TextView) kongContainer.findViewById(R.id.pingcang_count);
        kongTypeLabel = (TextView) kongContainer.findViewById(R.id.pingcang_type);

        kongPriceValue = (TextView) kongContainer.findViewById(R.id.pingcang_price_value);
        kongCountValue = (TextView) kongContainer.findViewById(R.id.pingcang_count_value);
        kongTypeValue = (TextView) kongContainer.findViewById(R.id.pingcang_type_value);
    }

    private void applyTheme() {
        // A single theme text color covers the title, labels and values on both sides.
        int textColor = ThemeManager.getColor(R.color.theme_text_000000_eeeeee);

        titleView.setTextColor(textColor);
        duoNameView.setTextColor(textColor);
        duoPriceValue.setTextColor(textColor);
        duoCountValue.setTextColor(textColor);
        duoTypeValue.setTextColor(textColor);
        duoPriceLabel.setTextColor(textColor);
        duoCountLabel.setTextColor(textColor);
        duoTypeLabel.setTextColor(textColor);

        kongNameView.setTextColor(textColor);
        kongPriceValue.setTextColor(textColor);
        kongCountValue.setTextColor(textColor);
        kongTypeValue.setTextColor(textColor);
        kongPriceLabel.setTextColor(textColor);
        kongCountLabel.setTextColor(textColor);
        kongTypeLabel.setTextColor(textColor);

        duoContainer.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_pingduo_selector_bg));
        kongContainer.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_pingkong_selector_bg));

        duoImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maiduo_icon));
        kongImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maikong_icon));
    }

    public void setPingDuoData(ChiCangListModel holdingPosition, String price, String count) {
        // A null position leaves this side, and its stored price and count, exactly as they were.
        if (holdingPosition == null) return;
        // Market "129" shows the code instead of the name; a null market id throws
        // NullPointerException here.
        if (holdingPosition.getMarketId().equals("129")) {
            duoNameView.setText(holdingPosition.getCode());
        } else {
            duoNameView.setText(holdingPosition.getName());
        }
        duoPriceValue.setText(price);
        // The suffix is only for display, e.g. "3" is shown as "3手", while the stored count stays
        // "3".
        duoCountValue.setText(count+"手");
        duoTypeValue.setText(getResources().getString(R.string.pingcang_selector_pingduoType));
        this.duoPrice = price;
        this.duoCount = count;
        this.duoPosition = holdingPosition;
    }

    public void setPingKongData(ChiCangListModel holdingPosition, String price, String count) {
        if (holdingPosition == null) return;
        if (holdingPosition.getMarketId().equals("129")) {
            kongNameView.setText(holdingPosition.getCode());
        } else {
            kongNameView.setText(holdingPosition.getName());
        }

        kongPriceValue.setText(price);
        kongCountValue.setText(count+"手");
        kongTypeValue.setText(getResources().getString(R.string.pingcang_selector_pingkongType));
        this.kongPrice = price;
        this.kongCount = count;
        this.kongPosition = holdingPosition;
    }

    @Override
    public void onClick(View view) {
        if (view == duoContainer){
            // isDigits rejects counts such as "3.5" or an unset count, so the tap is ignored; "12"
            // passes as 12.
            if(selectListener != null && NumberUtils.isDigits(duoCount)){
                selectListener.onSelect(duoPosition, 4043, duoPrice,
                        Integer.valueOf(duoCount));
                // The tap is logged only after the listener has been called.
                BehaviorTracker.logPageToggle("pcxuanze.duo", true);
            }
        } else if(view == kongContainer){
            if(selectListener != null && NumberUtils.isDigits(kongCount)){
                selectListener.onSelect(kongPosition, 4044, kongPrice,
                        Integer.valueOf(kongCount));
                BehaviorTracker.logPageToggle("pcxuanze.kong", true);
            }
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns tap handling off.
     */
    public void setmOnPingcangSelectListener(OnPingcangSelectListener listener) {
        this.selectListener = listener;
    }


}
