/*
 * Lets the user pick two instruments and start a price comparison between them. The current choice
 * lives in selectedPair, a mutable pair that the picker dialog, the swap button and the start
 * button read or change in place; updateStockView refreshes the two name labels after each change.
 * A comparison can start from that pair or from a preset RecommendStock chip. Either way, the pair
 * is stored with setCompareMode on the runtime data manager, and then a URL looked up by resource
 * id is opened. All listeners are wired in onFinishInflate, so the inflated layout must contain
 * every referenced id.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.Flowlayout;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.ClientHtmlJump;
import unnamed.ResourceUrlManager;
import unnamed.StockAction;
import unnamed.ToastUtils;
import unnamed.WheelViewDialog;

public class PriceComparisonPage extends RelativeLayout implements View.OnClickListener {

	private TextView secondStockView;
	private TextView firstStockView;
    /**
     * Default pair shown before any choice; this same instance is mutated by the picker and swap
     * and passed to startComparison.
     */
    private ComparisonPair selectedPair = new ComparisonPair(ComparisonStock.AUTD, ComparisonStock.AGTD);

	public PriceComparisonPage(Context context) {
		super(context);
	}

	public PriceComparisonPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceComparisonPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstStockView = (TextView) findViewById(R.id.first_stock_name);
		secondStockView = (TextView) findViewById(R.id.second_stock_name);
		findViewById(R.id.begin_compare).setOnClickListener(this);
		findViewById(R.id.first_stock).setOnClickListener(this);
		findViewById(R.id.second_stock).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.price_transform).setOnClickListener(this);
        
        // Initial labels get text only; the colour and size set by updateStockView apply once the
        // user picks or swaps a stock.
        firstStockView.setText(selectedPair.firstStock.name);
        secondStockView.setText(selectedPair.secondStock.name);

		populateRecommendStocks();
	}

	private void populateRecommendStocks() {
		Flowlayout recommendLayout = (Flowlayout) findViewById(R.id.recommed_stock);
		RecommendStock[] recommendStocks = RecommendStock.values();
		// One chip per RecommendStock constant, in declaration order; each click builds a fresh
		// ComparisonPair, so presets never change selectedPair or the labels.
		for (final RecommendStock recommend : recommendStocks) {
			TextView recommendView = createRecommendView();
			recommendView.setText(recommend.alias);
			recommendView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		            // Logged id is "tuijian." plus both codes joined, e.g. AUTD_AGTD gives
		            // tuijian.AUTDAGTD.
		            BehaviorTracker.logPageToggle(
		                    String.format("tuijian.%s", recommend.firstStock.code + recommend.secondStock.code),
		                    true
		                    );
					startComparison(new ComparisonPair(recommend.firstStock, recommend.secondStock));
				}
			});
			recommendLayout.addView(recommendView);
		}
	}
	
	private void startComparison(ComparisonPair pair){
		// The pair is stored on the runtime data manager first; the openUrl call below passes no
		// pair itself.
		MiddlewareProxy.getmRuntimeDataManager().setCompareMode(pair);
		String url = ResourceUrlManager.getInstance().getStringById(R.string.price_comparsion_protocol);
		ClientHtmlJump.openUrl(url, getContext().getString(R.string.price_comparsion_title), 2998);
	}

	private TextView createRecommendView() {
		TextView text = new TextView(getContext());
		text.setTextColor(getResources().getColorStateList(R.color.selector_price_comparsion_text));
		// Size is set in raw pixels because getDimension already converts the dp resource.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_14dp));
		int horizontal = getResources().getDimensionPixelOffset(R.dimen.dimen_15dp);
		int vertical = getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
		text.setPadding(horizontal, vertical, horizontal, vertical);
		text.setBackgroundResource(R.drawable.selector_price_comparsion_text);
		return text;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.begin_compare) {
            // Logged before the duplicate check, so a rejected attempt is recorded too; e.g. GC0Y
            // then SI0Y gives xuanze.@GC0Y@SI0Y.
            BehaviorTracker.logPageToggle(
                    String.format("xuanze.%s", selectedPair.firstStock.code + selectedPair.secondStock.code),
                    true
            );
			// isDuplicateStock shows the toast itself when both codes match, so only two different
			// instruments start a comparison.
			if (isDuplicateStock(selectedPair.secondStock, selectedPair.firstStock)) {
			} else {
				startComparison(selectedPair);
			}
		} else if (id == R.id.first_stock) {
			showStockPicker(true);
		} else if (id == R.id.second_stock) {
			showStockPicker(false);
		} else if (id == R.id.help) {
			MiddlewareProxy.executorAction(new StockAction(1, 2426));
		} else if (id == R.id.price_transform) {
			// Swaps the two stocks in place, then refreshes both labels; AUTD/AGTD becomes
			// AGTD/AUTD.
			ComparisonStock secondStock;
			secondStock = selectedPair.firstStock;
			selectedPair.firstStock = selectedPair.secondStock;
			selectedPair.secondStock = secondStock;
			updateStockView(firstStockView, selectedPair.firstStock);
			updateStockView(secondStockView, selectedPair.secondStock);
		}
	}

	private void showStockPicker(final boolean isFirst) {
        // The wheel starts on the row whose code matches the current stock on the chosen side; if
        // none matches it stays at row 0.
        ComparisonStock selectedStock = null;
		if (selectedPair != null) {
            selectedStock = isFirst ?
                    selectedPair.firstStock : selectedPair.secondStock;
		}
		final ComparisonStock[] stocks = ComparisonStock.values();
		int length = stocks.length;
		List<String> items = new ArrayList<String>(length);
		int defaultPosition = 0;
		for (int i = 0; i < length; i++) {
			items.add(stocks[i].name);
			if (selectedStock != null) {
				if (selectedStock.code.equals(stocks[i].code)) {
					defaultPosition = i;
				}
			}
		}
		final WheelViewDialog dialog = new WheelViewDialog(getContext(), R.style.JiaoYiDialog);
		dialog.setCenterItems(items, defaultPosition);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// stocks and items share the same order, so the wheel's centre index maps straight
				// back to the enum constant.
				ComparisonStock stock = stocks[dialog.getCenterIndex()];
				if (isFirst) {
					// Only the chosen side changes; both sides may end up equal here, which the
					// start button later rejects.
					selectedPair.firstStock = stock;
					updateStockView(firstStockView, stock);
				} else {
					selectedPair.secondStock = stock;
					updateStockView(secondStockView, stock);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Besides the text, sets the colour to color_000000 and the size to dimen_15dp in pixels.
	 */
	private void updateStockView(TextView view ,ComparisonStock stock) {
    	view.setText(stock.name);
    	view.setTextColor(getResources().getColor(R.color.color_000000));
    	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_15dp));
	}

	/**
	 * @return true if duplicate
	 */
	private boolean isDuplicateStock(ComparisonStock second, ComparisonStock first) {
		// Compares codes; every ComparisonStock has a distinct code, so this matches only when
		// both are the same constant.
		if ( second.code.equals(first.code)) {
			ToastUtils.showWithContextDuration(HexinApplication.getHxApplication(),
					getContext().getString(R.string.price_comparsion_duplicate), 2000);
			return true;
		} 
		return false;
	}

	/**
	 * Preset pairs shown as chips; alias is the chip label, and the stocks are compared in the
	 * order first, then second.
	 */
	public enum RecommendStock {
		GC0Y_SI0Y("\u91d1\u94f6\u6bd4", ComparisonStock.GC0Y, ComparisonStock.SI0Y),
		AUTD_AGTD("\u56fd\u5185\u91d1\u94f6\u6bd4", ComparisonStock.AUTD, ComparisonStock.AGTD),
		GC0Y_CL0Y("\u91d1\u6cb9\u6bd4", ComparisonStock.GC0Y, ComparisonStock.CL0Y),
		GC0Y_LME03CAD("\u94dc\u94f6\u6bd4", ComparisonStock.LME03CAD, ComparisonStock.SI0Y),
		;
		public final ComparisonStock firstStock;
		public final ComparisonStock secondStock;
		public final String alias;

		RecommendStock(String alias ,ComparisonStock code1, ComparisonStock code2) {
            this.firstStock = code1;
            this.secondStock = code2;
			this.alias = alias;
		}
	}

	/**
	 * Instruments offered by the picker, in picker order; name is the label shown and code is used
	 * for matching and in logged ids.
	 */
	public enum ComparisonStock {
		AUTD("\u9ec4\u91d1T+D", "AUTD"),
        AGTD("\u767d\u94f6T+D", "AGTD"),
		MAUTD("mAu(T+D)", "mAUTD"),
		AUUSDO("\u4f26\u6566\u91d1", "AUUSDO"),
		AGUSDO("\u4f26\u6566\u94f6", "AGUSDO"),
		USDIND("\u7f8e\u5143\u6307\u6570", "USDIND"),
		CL0Y("\u8f7b\u8d28\u539f\u6cb9\u8fde\u7eed", "@CL0Y"),
		GC0Y("\u7ebd\u7ea6\u91d1\u8fde\u7eed", "@GC0Y"),
        SI0Y("\u7ebd\u7ea6\u94f6\u8fde\u7eed", "@SI0Y"),
        USDCNH("\u79bb\u5cb8\u4eba\u6c11\u5e01", "USDCNH"),
        LME03CAD("LME\u94dc3\u4e2a\u6708", "03CAD"),
        LME03AHD("LME\u94dd3\u4e2a\u6708", "03AHD"),
        LME03NID("LME\u954d3\u4e2a\u6708", "03NID"),
		;

		public final String code;
		public final String name;

		/**
		 * Takes name first, then code.
		 */
		ComparisonStock(String name, String code) {
			this.code = code;
			this.name = name;
		}

	}
	
	/**
	 * Mutable holder passed to setCompareMode; the page changes its public fields in place.
	 */
	public static class ComparisonPair {
        public ComparisonStock firstStock;
        public ComparisonStock secondStock;

        public ComparisonPair(ComparisonStock firstStock,
                ComparisonStock secondStock) {
			super();
			this.firstStock = firstStock;
			this.secondStock = secondStock;
		}
	}
}
