/*
 * Inflates the guide_trade_tip_1 layout into this constraint layout and hands out two of its text
 * views, so callers can set the guide text and its explanation.
 */
package com.evtanix.android.weituo.component.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evtanix.android.futures.R

class TradeGuideTipView1 : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Passing true attaches the inflated views as children of this view, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.guide_trade_tip_1, this, true)

    }

    fun getTipView(): TextView {
        // The non-null assertion throws if the layout has no view with this id.
        return findViewById<TextView>(R.id.tvTradeGuide)!!
    }

    fun getTipExplainView(): TextView {
        return findViewById<TextView>(R.id.tvTradeGuideExplain)!!
    }

}
