package com.common.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evtanix.android.futures.R;

/**
 * 有限制高度的scrollviewView.
 */
public class ScrollViewMaxHeight extends ScrollView {

    private int maxHeight = 0;

    public ScrollViewMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Index 2 gives the limit in pixels. 0, the default, means no limit.
        maxHeight = ta.getDimensionPixelSize(2,0);
        ta.recycle();
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.View);
        maxHeight = ta.getDimensionPixelSize(2,0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY heights are honoured. Any other spec, including UNSPECIFIED, is replaced by
        // AT_MOST maxHeight, or the parent's AT_MOST bound when that is smaller. With a 300 px
        // limit, 500 px of content measures 300 and 200 px measures 200.
        if(maxHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY){
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)) : maxHeight;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
