/*
 * Collect toggle for a logged-in user that asks the enclosing web page to collect or uncollect.
 * clickAble acts as the pending flag: clickAction clears it and setSelectStatus restores it. While
 * it is clear, clicks are neither sent nor reported.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.util.AttributeSet
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import unnamed.ToastUtils

class CollectSum : ImageViewSum {

    private var listener: CollectClickListener? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getIconResId(): Int {
        return if (isSelectedState()) R.drawable.collect_select else R.drawable.collect
    }

    /**
     * Runs from the base constructor, before this class's fields exist, and redraws the icon after
     * the base resets selection.
     */
    override fun initSum() {
        super.initSum()
        ivIcon.setImageResource(getIconResId())
    }

    override fun clickAction() {
        if (MiddlewareProxy.isLogin() && clickAble) {
            findBrowser()?.let {
                // Cleared only once a browser is found, so a click without one leaves later clicks
                // enabled.
                clickAble = false
                if (isSelectedState()) {
                    TaskNativeNotifyWeb.commentCancelCollect(it)
                } else {
                    TaskNativeNotifyWeb.commentCollect(it)
                }
            }
        }
        // The listener hears every click that passed the network check, logged in or not.
        listener?.apply { collectIconClick() }
    }


    override fun getCbas(): String {
        // Read by reportClick before the toggle is sent, so it names the action about to happen.
        return if (isSelectedState()) ".quxiaoshoucang" else ".shoucang"
    }

    override fun reportClick() {
        if (clickAble) {
            super.reportClick()
        }
    }

    override fun setSelectStatus(isSelected: Boolean) {
        // Toasts only when the state really changes while a request is pending, e.g. false to true
        // after a collect click.
        if (isSelectedState() != isSelected && !clickAble) {
            if (isSelected) {
                ToastUtils.showResId(R.string.has_collect_tips)
            } else {
                ToastUtils.showResId(R.string.has_cancel_collect)
            }
        }
        super.setSelectStatus(isSelected)
        clickAble = true
    }

    fun setOnCollectClickListener(listener: CollectClickListener) {
        this.listener = listener
    }

    interface CollectClickListener {
        fun collectIconClick()
    }
}
