/*
 * Text view that always has font padding turned off. Every constructor turns it off, and
 * onFinishInflate does so again after inflation so the extra top and bottom padding never comes
 * back.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnincludepadTextview extends TextView {

	public UnincludepadTextview(Context context) {
		super(context);
		setIncludeFontPadding(false);
	}

	public UnincludepadTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIncludeFontPadding(false);
	}

	public UnincludepadTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIncludeFontPadding(false);
	}
	
	public UnincludepadTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setIncludeFontPadding(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Applied again after inflation so no value set during inflation turns the padding back
		// on.
		setIncludeFontPadding(false);
	}
}
