/*
 * A LinearLayout page that, as a ThemeAware ancestor, sets its background to the themed color
 * whenever initTheme is called, for example by PanKouHangQingComponent on foreground.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ThemeAware;

public class PanKouPage extends LinearLayout implements ThemeAware{
	public PanKouPage(Context context) {
		super(context);
	}

	public PanKouPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initTheme() {
		setBackgroundColor(ThemeManager.getColor(R.color.color_fafafa_242428));
	}


}
