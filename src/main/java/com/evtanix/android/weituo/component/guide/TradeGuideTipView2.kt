/*
 * Inflates the guide_trade_tip_2 layout into this constraint layout and hands out its one text
 * view for callers to fill.
 */
package com.evtanix.android.weituo.component.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evtanix.android.futures.R

class TradeGuideTipView2 : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Attaching with true makes the inflated views children of this view, so the lookup below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.guide_trade_tip_2, this, true)

    }

    fun getTipView(): TextView {
        // Throws if the inflated layout has no view with this id.
        return findViewById<TextView>(R.id.tvTradeGuide)!!
    }

}
