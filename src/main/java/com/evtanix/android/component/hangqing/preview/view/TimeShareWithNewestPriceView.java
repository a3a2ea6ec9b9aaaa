/*
 * Shows a quote row, inflated from item_newest_price_view, with three parts: a latest price on a
 * rounded coloured background, a rise or fall rate in coloured text, and a time-share chart
 * bitmap. Callers fill it through setNewPrice, setUpDownRate and setTimeSharingView. A riseOrFall
 * of 0 shows "--" in the default colour and swaps the chart for TimeShareCurveView's dash bitmap.
 * Colours come from HexinUtils.getTransformedColor, and results equal to either of two fixed
 * resource colours are replaced by the theme default. setLayoutWidth makes the chart area twice as
 * wide as the price block.
 */
package com.evtanix.android.component.hangqing.preview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.jetbrains.annotations.NotNull;

import unnamed.ColorUtils;
import unnamed.SkinManager;
import unnamed.TimeShareCurveView;

public class TimeShareWithNewestPriceView extends LinearLayout {

    /**
     * These static colours and the typeface are read once, when the class loads, and are never
     * refreshed afterwards.
     */
    private static final int darkTextColor = HexinApplication.getResColor(R.color.color_222222);
    private static final int lightTextColor = HexinApplication.getResColor(R.color.color_dddddd);
    private static final Typeface digitalTypeface = HexinApplication.getHxApplication().getDigitalTypeFace();
    private static final int defaultTextColor = ColorUtils.getColor(HexinApplication.getHxApplication(), SkinManager.getSkinId(R.color.theme_666666_888888));


    // 涨幅视图
    private TextView upDownRateView;
    // 最新价格视图
    private TextView newPriceView;
    // 分时视图
    private ImageView timeShareImageView;

    public TimeShareWithNewestPriceView(Context context) {
        this(context, null);
    }

    public TimeShareWithNewestPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeShareWithNewestPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        // Inflating with this as parent and attach set to true makes the three views children of
        // this layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_newest_price_view, this, true);
        newPriceView = root.findViewById(R.id.new_price);
        upDownRateView = root.findViewById(R.id.up_down_rate);
        timeShareImageView = root.findViewById(R.id.timeShareView);
    }

    /**
     * 设置颜色
     *
     * @param solidColor 填充颜色
     * @param radius     圆角半径
     * @return 圆角矩形背景
     */
    @NotNull
    public static GradientDrawable getShapeColor(int solidColor, float radius) {
        // 绘制圆角矩形并给定背景颜色
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setGradientType(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(solidColor);

        return shape;
    }

    /**
     * 设置涨跌幅信息
     *
     * @param upDownRate 涨跌幅度
     * @param riseOrFall 涨跌类型
     */
    public void setUpDownRate(String upDownRate, int riseOrFall) {
        // A riseOrFall of 0 shows the placeholder and the dash chart and leaves the typeface
        // unchanged.
        if (riseOrFall == 0) {
            upDownRateView.setText("--");
            upDownRateView.setTextColor(defaultTextColor);
            timeShareImageView.setImageBitmap(TimeShareCurveView.getDashBitmap());
        } else {
            upDownRateView.setText(upDownRate);

            // 设置颜色
            int textColor = HexinUtils.getTransformedColor(upDownRate, riseOrFall, getContext());
            // The rate text never takes either of the two fixed resource colours; both fall back
            // to the theme default.
            if (textColor == lightTextColor || textColor == darkTextColor){
                textColor = defaultTextColor;
            }
            upDownRateView.setTextColor(textColor);
            upDownRateView.setTypeface(digitalTypeface);
        }
    }

    public void setTimeSharingView(Bitmap bitmap) {
        timeShareImageView.setImageBitmap(bitmap);
    }


    /**
     * 设置最新价格
     *
     * @param newPrice   最新价格数值
     * @param riseOrFall 涨跌类型
     */
    public void setNewPrice(String newPrice, int riseOrFall) {
        if (riseOrFall == 0) {
            // With no data, the price badge uses the default colour as its fill, with a 3 dp
            // corner radius.
            GradientDrawable shape = getShapeColor(defaultTextColor, getResources().getDimension(R.dimen.dimen_3dp));
            newPriceView.setText("--");
            newPriceView.setBackground(shape);
            timeShareImageView.setImageBitmap(TimeShareCurveView.getDashBitmap());
        } else {
            newPriceView.setText(newPrice);
            int priceColor = HexinUtils.getTransformedColor(newPrice, riseOrFall, getContext());
            // The same colour substitution as for the rate, applied here to the badge background
            // rather than to the text.
            if (priceColor == lightTextColor || priceColor == darkTextColor){
                priceColor = defaultTextColor;
            }
            GradientDrawable shape = getShapeColor(priceColor, getResources().getDimension(R.dimen.dimen_3dp));
            newPriceView.setBackground(shape);
            newPriceView.setTypeface(digitalTypeface);

        }
    }

    /**
     * @param baseWidth 价格区宽度，分时区宽度为其两倍
     */
    public void setLayoutWidth(int baseWidth) {
        // Both ids are looked up and skipped if absent. For example, a baseWidth of 100 gives the
        // chart 200 and the price block 100. The cast needs each view's parent to be a
        // LinearLayout.
        View timeShareLayout = findViewById(R.id.time_share_view_layout);
        if (timeShareLayout != null) {
            LayoutParams timeShareLayoutParams = (LayoutParams) timeShareLayout.getLayoutParams();
            timeShareLayoutParams.width = baseWidth * 2;
            timeShareLayout.setLayoutParams(timeShareLayoutParams);
        }

        View newestPriceWithUpDownRate = findViewById(R.id.newest_price_with_up_down_rate);
        if (newestPriceWithUpDownRate != null) {
            LayoutParams newestPriceUpDownRateLayoutParams = (LayoutParams) newestPriceWithUpDownRate.getLayoutParams();
            newestPriceUpDownRateLayoutParams.width = baseWidth;
            newestPriceWithUpDownRate.setLayoutParams(newestPriceUpDownRateLayoutParams);
        }

    }
}
