/*
 * A search button that skins its right image with the search drawable. When tapped, it logs a
 * "sousuo" behavior and then calls StockSearch.pageJump to open stock search.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.component.stocksearch.StockSearch;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import unnamed.SkinThemeManager;
import unnamed.BehaviorTracker;

public class ViewSearch extends LinearLayout {

	private EQBasicStockInfo stockInfocbas;
	private String cbasobjPrefix = "";
	
	public ViewSearch(Context context) {
		super(context);
	}

	public ViewSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View imageView = findViewById(R.id.right_img);
		SkinThemeManager.getInstance().applySkin(imageView, SkinAttrType.drawble_src, R.drawable.theme_search);
		// The listener is on the whole layout, not only the image, and tracking runs before the
		// jump.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				trackSearchClick();
				StockSearch.pageJump();
			}
		});
	}

	private void trackSearchClick() {
		BehaviorTracker.logStockAction(1, "sousuo", null, true);
	}
	
	/**
	 * The prefix starts as an empty string rather than null until this setter is called.
	 */
	public void setCbasobjPrefix(String cbasobjPrefix) {
		this.cbasobjPrefix = cbasobjPrefix;
	}

	public void setStockInfocbas(EQBasicStockInfo stockInfo) {
		this.stockInfocbas = stockInfo;
	}

}
