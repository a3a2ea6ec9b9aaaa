/*
 * Builds the help text once the layout is inflated. For each title and body string pair in
 * helpItems, it appends the title (bold, 18dp) to the help_content TextView, then a newline and
 * the body. Pairs are separated by a blank line, and the TextView is then made scrollable.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

public class PriceComparisonHelpPage extends RelativeLayout {
	/**
	 * Each row is {title string id, body string id}; fillContent reads index 0 as the title and
	 * index 1 as the body, in row order.
	 */
	private static final int[][] helpItems = {
			{ R.string.price_comparsion_help_title,
					R.string.price_comparsion_help },
			{ R.string.price_comparsion_help_title1,
					R.string.price_comparsion_help1 },
			{ R.string.price_comparsion_help_title2,
					R.string.price_comparsion_help2 },
			{ R.string.price_comparsion_help_title3,
					R.string.price_comparsion_help3 } };

	public PriceComparisonHelpPage(Context context) {
		super(context);
	}

	public PriceComparisonHelpPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceComparisonHelpPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		fillContent();
	}

	private void fillContent() {
		int length = helpItems.length;
		TextView helpContent = (TextView) findViewById(R.id.help_content);
		for ( int i = 0; i < length; i++) {
			SpannableString title = new SpannableString(
					getContext().getString(helpItems[i][0]));
			// The spans cover the title text only, so the body appended afterwards keeps the
			// TextView's own size and style; false means the size is in pixels, which
			// getDimensionPixelSize already supplies.
			title.setSpan(
					new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
							R.dimen.dimen_18dp), false), 0, title.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			title.setSpan(
					new StyleSpan(Typeface.BOLD),
					0, title.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			helpContent.append(title);

			helpContent.append("\n");
			helpContent.append(getContext().getResources().getString(helpItems[i][1]));
			// Two newlines follow every pair except the last, giving a blank line between
			// sections; with four pairs that is three separators and no trailing blank line.
			if ( i != length - 1){
				helpContent.append("\n");
				helpContent.append("\n");
			}
		}
		// Lets the TextView scroll through text taller than itself.
		helpContent.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
