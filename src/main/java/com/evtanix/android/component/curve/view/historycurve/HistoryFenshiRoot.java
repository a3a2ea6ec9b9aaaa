/*
 * A frame that, once inflated, finds the no-data text and the HistoryFenshiPage among its
 * children, gives the text to the page as its empty view, and applies the theme color to it. The
 * layout must contain both ids, and HistoryFenshiContainer casts its parent to this type when
 * closing.
 */
package com.evtanix.android.component.curve.view.historycurve;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class HistoryFenshiRoot extends FrameLayout {

    public HistoryFenshiRoot(Context context) {
        super(context);
    }

    public HistoryFenshiRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryFenshiRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textView = (TextView) findViewById(R.id.history_no_data);
        HistoryFenshiPage historyPage =  (HistoryFenshiPage) findViewById(R.id.curveview);
        historyPage.setNoDataTextView(textView);
        textView.setTextColor(ThemeManager.getColor(getContext(),R.color.theme_text_bbbbbb_666666));
    }

}
