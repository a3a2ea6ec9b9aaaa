/*
 * Builds the take-profit and stop-loss price key header that sits above a soft keyboard. It has
 * two keys: the key_duishoujia text key and the hide key. When the layout is inflated, each key is
 * tagged with a KeyInfo that holds its code. Its click handler passes that code, hint and label to
 * the current HexinKeyListener. initTheme sets the background, the color of the one text key and
 * the hide icon.
 */
package com.evtanix.android.view.inputmethod

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import unnamed.CustomKeyboard.KeyInfo
import unnamed.SoftKeyboard
import unnamed.ThemedKeyboard

/**
 * @Description 止盈、止损 价格的键盘头布局信息
 */
class ProfitlossPriceHeaderKeyboardFrame : LinearLayout, ThemedKeyboard {

    /**
     * Read at click time, so any click that arrives before setOnHexinKeyListener is called is
     * dropped.
     */
    private var keyListener: SoftKeyboard.HexinKeyListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped when the frame is created in code, since onFinishInflate runs only after XML
        // inflation.
        bindKeys()
    }

    /*绑定所有的键*/
    private fun bindKeys() {
        bindKey(findViewById<TextView>(R.id.key_duishoujia)!!, -60005)
        bindKey(findViewById<LinearLayout>(R.id.key_hide)!!, -3)
    }

    private fun bindKey(view: View, code: Int) {
        view.apply {
            tag = KeyInfo(code)
            // This calls the private View overload, because the View receiver of apply has no such
            // method and the view is not a HexinKeyListener.
            setOnHexinKeyListener(view)
        }
    }

    override fun setOnHexinKeyListener(listener: SoftKeyboard.HexinKeyListener) {
        this.keyListener = listener
    }

    override fun initTheme() {
        setBackgroundColor(ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c))
        val blue = ThemeManager.getColor(context, R.color.theme_general_4765c4_4765c4)
        findViewById<TextView>(R.id.key_duishoujia)!!.setTextColor(blue)
        (findViewById<ImageView>(R.id.key_hide_img)!! as ImageView).setImageResource(
            ThemeManager.getDrawableRes(
                context,
                R.drawable.theme_keyboard_hide
            )
        )
    }


    private fun setOnHexinKeyListener(btn: View?) {
        if (btn == null)
            return
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tag = view.tag
                if (tag is KeyInfo) {
                    keyListener?.onHexinKey(tag.code, tag.hint, tag.label)
                }
            }

        })
    }
}
