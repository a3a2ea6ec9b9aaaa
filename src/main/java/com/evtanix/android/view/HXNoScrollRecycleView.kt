/*
 * Lays out every item inside a scrolling parent: nested scrolling is off and the height limit is
 * lifted, so the list itself never scrolls.
 */
package com.evtanix.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 可以不滑动的RecyclerView
 */
class HXNoScrollRecycleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHasFixedSize(true)
        isNestedScrollingEnabled = false
    }
    /**
     * Shifting by 2 keeps the size within the bits a MeasureSpec leaves beside its mode, while
     * still fitting all items.
     */
    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // 高度不限制, 让内容全部展开
        val expandSpec = MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST
        )
        super.onMeasure(widthSpec, expandSpec)
    }

}
