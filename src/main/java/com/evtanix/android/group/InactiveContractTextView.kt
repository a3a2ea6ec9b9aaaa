/*
 * Shows either the name or the code of an instrument. When InactiveContractChecker flags the name,
 * it adds a 15dp warning icon at drawable index 2, and tapping that icon opens the
 * inactive-contract notice with the current text; otherwise that slot is cleared.
 */
package com.evtanix.android.group

import android.content.Context
import android.util.AttributeSet
import com.common.library.DrawableTextView
import com.evtanix.android.floatwindow.AutoScaleTextViewCompat
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpInactiveContract
import unnamed.InactiveContractChecker
import unnamed.SuffixAction

open class InactiveContractTextView : AutoScaleTextViewCompat {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Set after inflation so the view takes the taps that the drawable click listener relies
        // on.
        isClickable = true
    }

    fun showStockName(
        marketId: String?,
        stockCode: String?,
        stockName: String?,
        action: SuffixAction?
    ) {
        // Market id "129" shows the name, and any other id, null included, shows the code.
        text = when (marketId) {
            "129" -> {
                stockName
            }
            else -> {
                stockCode
            }
        }
        // The warning check tests stockName even when the code is shown, and an empty text never
        // gets the icon.
        if (!text.isNullOrEmpty() &&
            InactiveContractChecker.containsContract(stockName)
        ) {
            setRheight(resources.getDimensionPixelOffset(R.dimen.dimen_15dp))
            setRwidth(resources.getDimensionPixelOffset(R.dimen.dimen_15dp))
            // 2: 右侧图标
            setDrawable(2, R.drawable.heyue_warn)
            setCompoundDrawableClickListener(object : DrawableTextView.OnCompoundDrawableClickListener {
                override fun onCompoundDrawableClick(index: Int) {
                    when (index) {
                        2 -> {
                            SpInactiveContract.showInactiveNotice(
                                context,
                                text.toString(),
                                action
                            )
                        }
                    }
                }
            })
        } else {
            // Keeps drawables 0, 1 and 3 and drops only index 2, so a reused view loses an earlier
            // warning icon.
            setCompoundDrawables(
                compoundDrawables[0],
                compoundDrawables[1],
                null,
                compoundDrawables[3]
            )
        }
    }
}
