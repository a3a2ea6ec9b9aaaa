/*
 * Shows a sequence of guide overlays. A full-size MaskView is added when the layout is built, and
 * guide views and MaskBean entries are queued in two parallel lists. showGuide puts the bean at
 * the current index on the mask and stacks the matching guide view above it. showNextGuide removes
 * that view and advances, and closeGuide hides and detaches the whole layout.
 */
package com.common.library.view.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evtanix.android.weituo.component.guide.TradeGuideLayout1
import com.evtanix.android.weituo.component.guide.TradeGuideLayout2
import unnamed.MaskBean

class GuideLayout : RelativeLayout {
    constructor(context: Context?) : super(context) {
         addMaskView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        addMaskView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addMaskView()
    }


    private lateinit var maskView: MaskView

    /**
     * Uses a full-size layout when no params are passed. Every constructor calls this before
     * anything else is added, so the mask is the bottom child and later guide views draw over it.
     */
    private fun addMaskView(params: RelativeLayout.LayoutParams? = null) {
        maskView = MaskView(context)
        addView(maskView,params ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private val maskBeans by lazy { arrayListOf<MaskBean>() }

    private val guideViews by lazy { arrayListOf<View>() }


    /**
     * Shared index into both lists; it starts at 0 and only grows, through showNextGuide.
     */
    private var currentGuideIndex = 0


    fun addGuideView(guideView: View) {
        guideViews.add(guideView)
    }

    fun addMaskBean(maskBean: MaskBean) {
        maskBeans.add(maskBean)
    }


    fun showGuide() {
        val size = maskBeans.size
        // nothing left to show once every guide has been shown
        if (currentGuideIndex >= size) {
            return
        } else {
            // Views are matched to beans by index, so both lists must be filled in the same order,
            // and guideViews needs at least as many entries as maskBeans.
            maskView.maskBean = maskBeans[currentGuideIndex]
            addView(guideViews[currentGuideIndex], LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            if(guideViews[currentGuideIndex] is TradeGuideLayout1) {
                (guideViews[currentGuideIndex] as TradeGuideLayout1).start()
            }
            if(guideViews[currentGuideIndex] is TradeGuideLayout2) {
                (guideViews[currentGuideIndex] as TradeGuideLayout2).start()
            }

        }
    }


    fun showNextGuide() {
        removeView(guideViews[currentGuideIndex])
        // With two beans, index 0 moves to 1 and shows the second guide; the next call moves to 2,
        // showGuide returns, and the mask keeps the second bean with no guide view on top.
        currentGuideIndex++
        showGuide()
    }

    fun closeGuide() {
        visibility = View.GONE
        // This also removes the mask view, which is only added in the constructors.
        removeAllViews()
        (parent as? ViewGroup)?.let{ it.removeView(this) }
    }
}
