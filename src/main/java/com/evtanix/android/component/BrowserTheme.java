/*
 * A Browser whose background is fixed by theme: theme 0 gives the day color resource and any other
 * value gives the night one. Colors passed to setBackgroundColor are ignored. onAttachedToWindow
 * reapplies the theme color on each attach, and the user-agent string comes from
 * HexinUtils.getHexinUA.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

public class BrowserTheme extends Browser {
	public BrowserTheme(Context context) {
		super(context);
	}

	public BrowserTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrowserTheme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundColor(int color) {
		int theme = ThemeManager.getCurrentTheme();
		if (theme == 0) {
			super.setBackgroundColor(getResources().getColor(
					R.color.theme_bg_f8f8f8_212125));
		} else {
			super.setBackgroundColor(getResources().getColor(
					R.color.theme_bg_f8f8f8_212125_night));
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		int theme = ThemeManager.getCurrentTheme();
		if (theme == 0) {
			setBackgroundColor(getResources().getColor(
					R.color.theme_bg_f8f8f8_212125));
		} else {
			setBackgroundColor(getResources().getColor(
					R.color.theme_bg_f8f8f8_212125_night));
		}
	}

	@Override
	public String getUAString() {
		return HexinUtils.getHexinUA(getContext());
	}

}
