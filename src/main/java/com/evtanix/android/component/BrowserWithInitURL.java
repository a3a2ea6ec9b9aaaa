/*
 * A Browser that loads the URL from getCustomerUrl once inflation finishes and fills
 * ComponentContainer with empty callbacks: a null title config, no bottom bar, and menu items left
 * unhandled.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

public class BrowserWithInitURL extends Browser implements ComponentContainer
{
	public BrowserWithInitURL(Context context) {
		super(context);
	}

	public BrowserWithInitURL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrowserWithInitURL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super.onFinishInflate so the base Browser has finished its own inflation step
		// before the load starts.
		loadCustomerUrl(getCustomerUrl());
	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		return null;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}
}
