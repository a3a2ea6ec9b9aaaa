/*
 * Key header for the maximum-quantity field of conditional orders, made of a text label and one
 * hide key. initViews passes the hide view and code -3 to the inherited bindKey. initTheme colors
 * the background, the label and the hide icon.
 */
package com.evtanix.android.view.inputmethod.head

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager

/**
 * @Description 条件委托 最大份数
 */
class ConditionMaxNumLayout :BaseKeyboardHeadLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initTheme() {
        val backgroundColor = ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c)
        val textColor1 = ThemeManager.getColor(context, R.color.theme_general_4765c4_4765c4)
        setBackgroundColor(backgroundColor)
        // The label is themed here but never passed to bindKey.
        findViewById<TextView>(R.id.tvMaxNumKbHead)!!.setTextColor(textColor1)
        // Each lookup uses !!, so these calls throw if the layout lacks key_hide, tvMaxNumKbHead
        // or key_hide_img.
        val image = findViewById<ImageView>(R.id.key_hide_img)!!
        image.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.theme_keyboard_hide))
    }

    override fun initViews() {
        bindKey(findViewById<LinearLayout>(R.id.key_hide)!!,
            -3)
    }
}
