/*
 * Fills a confirmation panel with a count line and a price line. After inflation it looks up both
 * text views and gives them the theme text color, and setDataView then formats each value into its
 * string resource, tinting part of the count line in the accent color.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class FanshouConfirmDialogView extends LinearLayout {

    private TextView countView;
    private TextView priceView;

    public FanshouConfirmDialogView(Context context) {
        super(context);
    }

    public FanshouConfirmDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanshouConfirmDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTextColor();
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.fanshou_confim_count);
        priceView = (TextView) findViewById(R.id.fanshou_confim_price);
    }

    /**
     * The span runs from index 3 to the end, so the first three characters of the formatted text
     * keep the plain color; a 10-character result gets characters 3 to 9 tinted. The formatted
     * text must be at least 3 characters long, or setSpan rejects the range.
     */
    private SpannableString buildCountText(String text) {
        String format = String.format(getResources().getString(R.string.fanshou_count_comfirm), text);
        SpannableString spannableString = new SpannableString(format);
        spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4)), 3, format.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void applyTextColor() {
        int color = ThemeManager.getColor(R.color.theme_text_000000_eeeeee);
        countView.setTextColor(color);
        priceView.setTextColor(color);
    }

    /**
     * Does nothing until both views have been found; the price gets its template but no span.
     */
    public void setDataView(String count,String price) {
        if (priceView != null && countView != null) {
            SpannableString spannableString = buildCountText(count);
            countView.setText(spannableString);
            price = String.format(getResources().getString(R.string.fanshou_price_comfirm), price);
            priceView.setText(price);
        }
    }

}
