/*
 * Minimal tab item that only shows a name in one text view. Selection, background and new-tip
 * calls are accepted and do nothing, so it looks the same whether selected or not.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.android.futures.R;

public class SingleTabItem extends BaseTabItem {
	private TextView textView;

	public SingleTabItem(Context context) {
		super(context);
	}

	public SingleTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView) findViewById(R.id.textview);
	}

	@Override
	public void setDefaultBg() {
	}

	@Override
	public void setSelectedBg() {
	}

	@Override
	public void showNewTip(boolean showTip) {
	}

	@Override
	public void setTabName(String tabName) {
		// Before inflation finishes, the text view is null and the name is dropped; a null name is
		// passed straight to setText.
		if (textView != null) {
			textView.setText(tabName);
		}
	}

}
