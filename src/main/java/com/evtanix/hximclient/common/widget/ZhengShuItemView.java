/*
 * One icon cell in the UserInfoView grid; the image view is found in onFinishInflate, so the item
 * must come from an inflated layout before setData is used.
 */
package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

public class ZhengShuItemView extends RelativeLayout {
	
	private ImageView mImageView;

	public ZhengShuItemView(Context context) {
		super(context);
	}
	
	public ZhengShuItemView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.img_zhengshu);
	}

	public void setData(int resId) {
		// An id of 0 or less leaves the current image.
		if (resId>0) {
			mImageView.setImageResource(resId);
		}
	}
	
}
