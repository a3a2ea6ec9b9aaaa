/*
 * A relative layout that calls a list of extra listeners on a click before the normal click
 * handling runs. Listeners are called in the order they were added, and none can be removed.
 */
package com.evtanix.android.weituo.setting.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import unnamed.ExtraClickListener

class MultiListenerLayout @JvmOverloads constructor(
    ct: Context, attrs: AttributeSet? = null, def: Int = 0
) : RelativeLayout(ct, attrs, def) {

    private var extraClickListeners: MutableList<ExtraClickListener> = ArrayList()

    override fun performClick(): Boolean {
        // extra listeners only fire when a regular click listener is set
        if (hasOnClickListeners()) {
            extraClickListeners.forEach {
                it.onExtraClick()
            }
        }
        // Runs after the extra listeners, so they see the click before the regular OnClickListener
        // does.
        return super.performClick()
    }

    fun addExtraClickListener(extraClickListener: ExtraClickListener) {
        extraClickListeners.add(extraClickListener)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

}
