/*
 * Builds the trigger-price key header that sits above a soft keyboard. After XML inflation, each
 * of four key views gets a KeyInfo tag with its key code and a click handler. The handler forwards
 * the tag's code, hint and label to the HexinKeyListener that was set most recently. It reads that
 * listener only at click time, so the listener may be set before or after inflation. initTheme
 * recolors the background, the three text keys and the hide icon.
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
 * @Description 触发价的键盘头信息
 */
class ConditionPriceHeaderKeyboardFrame : LinearLayout, ThemedKeyboard {

    /**
     * Null until a listener is set, and clicks that come before then are dropped.
     */
    private var keyListener: SoftKeyboard.HexinKeyListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)


    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs only when the frame is inflated from a layout, so a frame built in code
        // through these constructors gets no key bindings.
        bindKeys()
    }

    /*绑定所有的键*/
    private fun bindKeys() {
        // The !! makes inflation throw if the layout lacks any of these ids.
        bindKey(findViewById<TextView>(R.id.key_duishoujia)!!, -60005)
        bindKey(findViewById<TextView>(R.id.tvTriggerPriceKb)!!, -60007)
        bindKey(findViewById<TextView>(R.id.key_shijia)!!, -60013)
        bindKey(findViewById<LinearLayout>(R.id.key_hide)!!, -3)
    }

    private fun bindKey(view: View, code: Int) {
        view.apply {
            tag = KeyInfo(code)
            // This calls the private View overload below, because the view is not a
            // HexinKeyListener.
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
        findViewById<TextView>(R.id.key_shijia)!!.setTextColor(blue)
        findViewById<TextView>(R.id.tvTriggerPriceKb)!!.setTextColor(blue)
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
