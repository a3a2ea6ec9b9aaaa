/*
 * Search button that themes its right-hand icon through SkinManager. When the layout is tapped, it
 * logs a search action and then calls HexinUtils.pageJump. The prefix and stock info passed in by
 * callers are stored in fields.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.SkinManager;

public class ViewSearch extends LinearLayout {
	private String cbasobjPrefix = "";// 埋点前缀
	private EQBasicStockInfo stockInfo;

	public ViewSearch(Context context) {
		super(context);
	}

	public ViewSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View v = findViewById(R.id.right_img);
		SkinManager.getInstance().setSkinAttr(v, SkinAttrType.drawble_src, R.drawable.theme_search);
		// The click is handled on the whole layout, not only on the icon. The search action is
		// logged before pageJump is called.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick();
				HexinUtils.pageJump();
			}
		});
	}

	private void onSearchClick() {
		BehaviorTracker.logStockAction(1, "sousuo", null, true);
	}

	public void setCbasobjPrefix(String cbasobjPrefix) {
		this.cbasobjPrefix = cbasobjPrefix;
	}

	public void setStockInfocbas(EQBasicStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}

}
