/*
 * Shows a price-warning condition in three columns: stock name with upper limit, lower limit, and
 * change percent. display binds the values first, then fits the text sizes to the screen width,
 * then applies the three colors. Sizing comes after binding because it measures the text just set.
 * Views are looked up once in onFinishInflate, so display works only after inflation.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.DigitalTextView;
import com.evtanix.android.futures.R;

import unnamed.PrewarningDisplayer;

/**
 * 预警的公共部分
 * 
 */
public class NormalHangqingWarning extends LinearLayout implements PrewarningDisplayer {

	private TextView stockNameView; // 股票名称
	private DigitalTextView priceValueView; // 价格值

	private TextView zdNameView;
	private DigitalTextView zdValueView; // 下跌 值

	private TextView zdfNameView;
	private DigitalTextView zdfValueView; // 涨跌幅值

	public NormalHangqingWarning(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		init();
		onViewsReady();
	}
	
	private void onViewsReady() {
	}
	
	public void init() {
		// Every id must be present in the inflated layout, or the matching field stays null.
		stockNameView = (TextView) findViewById(R.id.stock_name);
		priceValueView = (DigitalTextView) findViewById(R.id.stock_price_value);
		zdNameView = (TextView) findViewById(R.id.stock_zd_name);
		zdValueView = (DigitalTextView) findViewById(R.id.stock_zd_value);
		zdfNameView = (TextView) findViewById(R.id.stock_zdf_name);
		zdfValueView = (DigitalTextView) findViewById(R.id.stock_zdf_value);
	}

	/**
	 * 设置字体大小
	 */
	private void fitTextSizes() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Usable width is the screen width minus padding on both sides; the three columns share it
		// as 1.4, 1.0 and 1.1 parts of 3.5.
		float maxWidth = dm.widthPixels
				- 2 * getResources().getDimension(R.dimen.stock_add_warning_layout_paddingleft);
		float firstColumnTxtMaxWidth = maxWidth * 1.4f / 3.5f;
		float firstColFristPartWidth = getResources().getDimension(R.dimen.stock_add_warning_type_title_paddingleft);// 名称和标题部分
		firstColumnTxtMaxWidth -= firstColFristPartWidth;
		String stockNameStr = stockNameView.getText().toString();
		String priceValueStr = priceValueView.getText().toString();
		if (!"".equals(stockNameStr) && !"".equals(priceValueStr)) {
			// Each character gets an equal share, with the price counted at half. For a 300 px
			// budget, a 4-char name and price "12.50" (5/2 = 2 by integer division), each gets
			// 300/6 = 50 px, then capped at dimen_15dp.
			float firstCoulmStrWidth = firstColumnTxtMaxWidth
					/ (stockNameStr.length() + priceValueStr.length() / 2);
			float maxTxtWidth = getResources().getDimension(R.dimen.dimen_15dp);
			if (firstCoulmStrWidth > maxTxtWidth) {
				firstCoulmStrWidth = maxTxtWidth;
			}
			stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstCoulmStrWidth);
			priceValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstCoulmStrWidth);
		}

		float secondColumnTxtMaxWidth = maxWidth * 1.0f / 3.5f;
		float secondColFristPartWidth = getResources().getDimension(R.dimen.stock_add_warning_type_title_paddingleft);// 名称和标题部分
		secondColumnTxtMaxWidth -= secondColFristPartWidth;
		String zdNameStr = zdNameView.getText().toString();
		String zdValueStr = zdValueView.getText().toString();
		float maxTxtWidth = getResources().getDimension(R.dimen.dimen_15dp);
		// The second column is not applied directly; it only lowers the cap that the third column
		// starts from.
		float maxTxtSize = maxTxtWidth;
		if (!"".equals(zdNameStr) && !"".equals(zdValueStr)) {
			float secondCoulmWidth = secondColumnTxtMaxWidth
					/ (zdNameStr.length() + zdValueStr.length() / 2);
			if (maxTxtWidth > secondCoulmWidth) {
				maxTxtSize = secondCoulmWidth;
			}
		}

		float thirdColumnTxtMaxWidth = maxWidth * 1.1f / 3.5f;
		float thirdColFristPartWidth = getResources().getDimension(R.dimen.stock_add_warning_type_title_paddingleft);// 名称和标题部分
		thirdColumnTxtMaxWidth -= thirdColFristPartWidth;
		String zdfNameStr = zdfNameView.getText().toString();
		String zdfValueStr = zdfValueView.getText().toString();
		// The final size is the smallest of the 15dp cap and each non-empty column's share, and
		// both the lower-limit and percent columns get it.
		float maxthirdTxtSize = maxTxtSize;
		if (!"".equals(zdfNameStr) && !"".equals(zdfValueStr)) {
			float thirdCoulmWidth = thirdColumnTxtMaxWidth
					/ (zdfNameStr.length() + zdfValueStr.length() / 2);
			if (maxTxtSize > thirdCoulmWidth) {
				maxthirdTxtSize = thirdCoulmWidth;
			}
		}
		zdNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxthirdTxtSize);
		zdValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxthirdTxtSize);
		zdfNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxthirdTxtSize);
		zdfValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxthirdTxtSize);
	}

	/**
	 * 设置界面值
	 * 
	 * @param stockInfo 预警条件
	 */
	private void bindCondition(final PrewarningAddCondition.StockInfo stockInfo) {
		// A null condition leaves the previous texts in place, while display still resizes and
		// recolors them.
		if (stockInfo != null) {
			String stockName = stockInfo.getName(); // 股票名称
			// These are boxed Doubles, so a null value shows as the text "null".
			Double upValue = stockInfo.getUpperLimit(); // 上涨设置值
			Double upPersent = stockInfo.getChangePercent(); // 涨跌幅设置值
			Double downValue = stockInfo.getLowerLimit(); // 下跌设置值

			stockNameView.setText(stockName);

			priceValueView.setText(String.valueOf(upValue));

			zdfValueView.setText(upPersent
					+ getResources().getString(R.string.price_warning_condition_symbol_percent));

			zdValueView.setText(String.valueOf(downValue));

		}
	}

	/*
	 * 设置值，调整字体大小，设置颜色
	 */
	@Override
	public void display(PrewarningAddCondition.StockInfo stockInfo, int stockPriceColor, int stockZDColor,
			int stockZDFColor) {
		bindCondition(stockInfo);
		fitTextSizes();
		setValueColors(stockPriceColor, stockZDColor, stockZDFColor);
	}

	private void setValueColors(int stockPriceColor, int stockZDColor, int stockZDFColor) {
		priceValueView.setTextColor(stockPriceColor);
		zdValueView.setTextColor(stockZDColor);
		zdfValueView.setTextColor(stockZDFColor);
	}
}
