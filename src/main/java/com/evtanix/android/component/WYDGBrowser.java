/*
 * Browser subclass whose closeWindow runs PageAction(1) through MiddlewareProxy without calling
 * the superclass, so closing the H5 page goes through the app's page action.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PageAction;

/**
 * 自定义继承于Browser类，主要用于重写关掉当前H5页面部分的业务。
 */
public class WYDGBrowser extends Browser {

	public WYDGBrowser(Context context) {
		super(context);
	}

	public WYDGBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WYDGBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void closeWindow() {
		MiddlewareProxy.executorAction(new PageAction(1));
	}

}
