/*
 * Like button whose icon follows isSelectedState: a logged-in click either shows an already-liked
 * toast or asks the web page, through findBrowser, to record the like, and every click then
 * notifies the registered OnStarClickListener.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.util.AttributeSet
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import unnamed.ToastUtils

/**
 * 点赞
 */
class StarSum : ImageViewSum {

    private var starClickListener: OnStarClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getIconResId():Int {
        return if (isSelectedState()) R.drawable.star_select else R.drawable.star
    }

    override fun getCbas(): String {
        return ".dianzan"
    }

    /**
     * Sets the state-dependent icon right after base initialisation.
     */
    override fun initSum() {
        super.initSum()
        val resId = getIconResId()
        ivIcon.setImageResource(resId)
    }

    override fun clickAction() {
        val login = MiddlewareProxy.isLogin()
        if (login) {
            if (isSelectedState()) {
                ToastUtils.showResId(R.string.comment_has_star)
            } else {
                findBrowser()?.also {
                    TaskNativeNotifyWeb.giveTheThumbsUp(it)
                }
            }
        }
        // Runs on every click, including clicks while logged out and clicks on a star that is
        // already liked.
        starClickListener?.starIconClick()

    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    fun setOnStarClickListener(listener: OnStarClickListener) {
        starClickListener = listener
    }

    interface OnStarClickListener {
        fun starIconClick()
    }

}
