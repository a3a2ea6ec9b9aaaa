package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An extension to {@link DragSortListView}, which handles dragging and swapping
 * of views within a list. Place this view inside a {@link android.widget.ScrollView}.
 */
public class DragSortNoScrollListView extends DragSortListView {
	
	public DragSortNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * MAX_VALUE >> 2 is the largest size the 30-bit MeasureSpec size field holds; AT_MOST lets the
     * list report its full content height inside a ScrollView.
     */
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so every item is laid out
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
