/*
 * Key header for the minimum price change field. Along with the hide key, initViews binds three
 * text shortcuts, key_zuixinjia_tip, key_zhangting_tip and key_dieting_tip, each with its own key
 * code, through the inherited bindKey. initTheme gives those three one shared theme color, sets
 * the background and loads the theme's hide drawable into the icon.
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
 * @Description 最小变动价位
 */
class TradeMinChangePricelayout : BaseKeyboardHeadLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initTheme() {
        setBackgroundColor(ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c))
        val textColor = ThemeManager.getColor(context, R.color.theme_general_4765c4_4765c4)
        findViewById<TextView>(R.id.key_zhangting_tip)!!.setTextColor(textColor)
        findViewById<TextView>(R.id.key_zuixinjia_tip)!!.setTextColor(textColor)
        findViewById<TextView>(R.id.key_dieting_tip)!!.setTextColor(textColor)

        val image = findViewById<ImageView>(R.id.key_hide_img)!!
        image.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.theme_keyboard_hide))
    }


    override fun initViews() {
        // The hide key uses -3, the same code every other header in this package gives its hide
        // key.
        bindKey(findViewById<LinearLayout>(R.id.key_hide)!!,
            -3)


        // -60007 is also the code of the trigger-price key in the condition header, so a listener
        // cannot tell these two keys apart by code alone.
        bindKey(findViewById<TextView>(R.id.key_zuixinjia_tip)!!, -60007)


        bindKey(findViewById<TextView>(R.id.key_zhangting_tip)!!, -60016)

        bindKey(findViewById<TextView>(R.id.key_dieting_tip)!!, -60017)
    }
}
