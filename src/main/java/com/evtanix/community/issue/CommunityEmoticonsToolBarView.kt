/*
 * Adds a reset to the keyboard library's emoticon toolbar.
 */
package com.evtanix.community.issue

import android.content.Context
import android.util.AttributeSet
import sj.keyboard.widget.EmoticonsToolBarView

class CommunityEmoticonsToolBarView : EmoticonsToolBarView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Clears the button list and its views together, keeping both in step.
     */
    fun clear(){
        mToolBtnList.clear()
        ly_tool.removeAllViews()
    }
}
