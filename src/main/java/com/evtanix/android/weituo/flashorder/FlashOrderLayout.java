/*
 * Transparent LinearLayout container that, once inflated, finds its child with id flashorderview
 * and exposes it through getFlashOrderView; the cast requires that child to be a
 * FlashOrderBaseView.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class FlashOrderLayout extends LinearLayout {

    private FlashOrderBaseView baseView;

    public FlashOrderLayout(Context context) {
        super(context);
    }

    public FlashOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        baseView = (FlashOrderBaseView) findViewById(R.id.flashorderview);

        applyBackground();
    }

    private void applyBackground() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_transparent_transparent));
    }

    /**
     * Null until onFinishInflate has run.
     */
    public FlashOrderBaseView getFlashOrderView() {
        return baseView;
    }

    public void removeData() {
    }
}
