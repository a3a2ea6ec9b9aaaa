/*
 * Comment icon with a count. A click asks the enclosing web page to scroll to its comments, if a
 * browser is found, and then always notifies the listener. Clicks are reported as buryingPoint
 * followed by ".qiehuan".
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.util.AttributeSet
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.futures.R

class CommentSum : ImageViewSum {
    private var listener: CommentClickListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun clickAction() {
        findBrowser()?.let { TaskNativeNotifyWeb.scrollToComments(it) }
        listener?.apply { commentIconClick() }
    }


    fun setOnCommentClickListener(listener: CommentClickListener) {
        this.listener = listener
    }

    override fun getCbas(): String {
        return ".qiehuan"
    }

    override fun getIconResId(): Int {
        return R.drawable.comment
    }

    interface CommentClickListener {
        fun commentIconClick()
    }
}
