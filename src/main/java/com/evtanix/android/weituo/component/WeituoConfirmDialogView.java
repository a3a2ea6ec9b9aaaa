/*
 * Fills an order confirmation dialog from an OrderConfirmModel: contract name, type detail, price,
 * volume and a question line, plus an icon chosen from the detail text. The views are looked up
 * once in onFinishInflate, so setDataView works only after inflation. Each setDataView call first
 * resets the label texts and the text colors for the current theme, then fills in the values.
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

import unnamed.OrderConfirmModel;

public class WeituoConfirmDialogView extends LinearLayout {
    public static final String TYPE_CHEDAN_DIALOG = "chedan";
    public static final String TYPE_XIADAN_DIALOG = "xiadan";
    private TextView accountView;
    private TextView priceView;
    private TextView stockNameView;
    private TextView tipsView;
    private TextView transactionTypeView;
    private ImageView typeIconView;

    public WeituoConfirmDialogView(Context context) {
        super(context);
    }

    public WeituoConfirmDialogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WeituoConfirmDialogView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The view ids come from the inflated layout; a missing id leaves the matching field null, and
     * later setText calls on it would fail.
     */
    private void bindViews() {
        this.stockNameView = (TextView) findViewById(R.id.stock_name_value);
        this.transactionTypeView = (TextView) findViewById(R.id.transation_type_value);
        this.priceView = (TextView) findViewById(R.id.transation_price_value);
        this.accountView = (TextView) findViewById(R.id.transation_account_value);
        this.tipsView = (TextView) findViewById(R.id.confirm_tips);
        this.typeIconView = (ImageView) findViewById(R.id.moni_weituo_type);
    }

    /**
     * The four title labels are set to fixed text on every call, and every text takes the theme's
     * main or gray color, so a theme change shows on the next setDataView.
     */
    private void applyTextColors() {
        int textColor = ThemeManager.getColor(R.color.theme_text_000000_eeeeee);
        int textGrayColor = ThemeManager.getColor(R.color.theme_text_666666_aaaaaa);
        TextView stockNametitle = (TextView) findViewById(R.id.stock_name);
        stockNametitle.setText("合约");
        stockNametitle.setTextColor(textColor);
        TextView transactionTypetitle = (TextView) findViewById(R.id.transation_type);
        transactionTypetitle.setText("类型");
        transactionTypetitle.setTextColor(textColor);
        TextView priceTitle = (TextView) findViewById(R.id.transation_price);
        priceTitle.setText("价格");
        priceTitle.setTextColor(textColor);
        TextView accountTitle = (TextView) findViewById(R.id.transation_account);
        accountTitle.setText("手数");
        accountTitle.setTextColor(textColor);
        this.tipsView.setTextColor(textGrayColor);
        this.stockNameView.setTextColor(textColor);
        this.transactionTypeView.setTextColor(textColor);
        this.priceView.setTextColor(textColor);
        this.accountView.setTextColor(textColor);
    }

    public void setDataView(OrderConfirmModel model) {
        // Colors are applied even when the model is null. A null model leaves the earlier values
        // and icon in place.
        applyTextColors();
        if (model != null) {
            this.stockNameView.setText(model.getStockName());
            this.transactionTypeView.setText(model.getDetail());
            this.accountView.setText(model.getVolume());
            this.priceView.setText(model.getPrice());
            this.tipsView.setText(model.getQuestion());
            // The icon depends on the detail text. "多" is checked before "空". When neither
            // appears, the icon is set to GONE.
            this.typeIconView.setVisibility(View.VISIBLE);
            // The VISIBLE call just above brings back an icon hidden by an earlier model before
            // the detail text is checked.
            if (model.getDetail() != null && model.getDetail().contains("多")) {
                this.typeIconView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maiduo_icon));
            } else if (model.getDetail() != null && model.getDetail().contains("空")) {
                this.typeIconView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maikong_icon));
            } else {
                this.typeIconView.setVisibility(View.GONE);
            }
        }
    }
}
