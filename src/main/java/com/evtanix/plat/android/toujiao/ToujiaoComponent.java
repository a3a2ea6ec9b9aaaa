/*
 * Hosts a full-screen question page inside the app's component container system. After inflation
 * it adds a ToujiaoFirstpage filling the layout. When that page reports it is hidden, it
 * dispatches StockAction(1, 2790) through MiddlewareProxy. It hides the header title and the
 * bottom bar, handles no menu items, and leaves its foreground, background and remove hooks empty.
 */
package com.evtanix.plat.android.toujiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.OnHideListener;
import unnamed.PageHeaderConfig;
import unnamed.ComponentContainer;

public class ToujiaoComponent extends FrameLayout implements ComponentContainer {


	public ToujiaoComponent(Context context) {
		super(context);
	}

	public ToujiaoComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToujiaoComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The view is inflated with no parent, so the XML root's layout params are ignored;
		// match-parent params are supplied in addView. The cast fails if the layout's root is not
		// a ToujiaoFirstpage.
		ToujiaoFirstpage view = (ToujiaoFirstpage) LayoutInflater.from(getContext()).inflate(R.layout.launch_toujiao_question_layout, null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		view.setOnHideListener(new OnHideListener() {
			@Override
			public void onHide() {
				MiddlewareProxy.executorAction(new StockAction(1, 2790));
			}
		});
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig ts = new PageHeaderConfig();
		ts.setShowTitle(false);
		return ts;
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
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}



}
