/*
 * A scroll view that stretches its child with id fenshi to nearly the height it is measured with.
 * After the normal measure pass, onMeasure sets the child's height to the given height minus 3
 * density-scaled pixels. When character 12 of the user's sid is '1', it subtracts 40 pixels
 * instead.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.Density;
import unnamed.UserInfoManager2;

public class FenShiInit extends ScrollView
{

	private View fenshiView = null;

	public FenShiInit(Context context)
	{
		super(context);
	}

	public FenShiInit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FenShiInit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		fenshiView = findViewById(R.id.fenshi);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fenshiView
				.getLayoutParams();
		// The layout parameters change after the request, and the new height applies when that
		// requested layout runs.
		fenshiView.requestLayout();

		if (!isFeatureEnabled(12))
		{
			lp.height = height - (int) (3 * Density.density);
		}
		else
		{
			lp.height = height - 40;
		}
	}

	/**
	 * Reads one character of the sid. It returns false for a negative index, missing user info or
	 * sid, or a sid no longer than the index. A sid of 13 characters ending in '1' gives true for
	 * index 12.
	 */
	private boolean isFeatureEnabled(int index)
	{
		boolean bFlag = false;
		if (index < 0)
			return false;
		else
		{

			UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();

			String sid = null;

			if (userInfo != null)
			{
				sid = userInfo.getSid();
			}

			int length = sid != null ? sid.length() : 0;
			if (length <= index)
			{
				return false;
			}

			bFlag = sid.charAt(index) == '1' ? true : false;

		}
		return bFlag;
	}

}
