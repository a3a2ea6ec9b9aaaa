/*
 * A switch that calls every added extra listener each time toggle() runs.
 */
package com.evtanix.android.weituo.setting.view

import android.content.Context
import android.util.AttributeSet
import com.common.library.view.HXSwitchCompat
import unnamed.ExtraClickListener

class MultiListenerSwitchButton @JvmOverloads constructor(
    ct: Context, attrs: AttributeSet? = null, def: Int = 0
) : HXSwitchCompat(ct, attrs, def) {

    private var extraClickListeners: MutableList<ExtraClickListener> = ArrayList()

    override fun toggle() {
        // The state flips first, so listeners run after the checked state has changed and can read
        // the new value.
        super.toggle()
        extraClickListeners.forEach {
            it.onExtraClick()
        }
    }

    fun addExtraClickListener(extraClickListener: ExtraClickListener) {
        extraClickListeners.add(extraClickListener)
    }
}
