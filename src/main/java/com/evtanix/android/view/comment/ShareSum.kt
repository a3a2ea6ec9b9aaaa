/*
 * Share button for the comment bar: a click asks ShareManager to build a share model from
 * shareMessage, then opens a share pop-up on the UI thread, and the channel picked there comes
 * back through onShare and goes to the web page when it is one of four known channels. Attached
 * instances are kept in a shared list so that the persistence change listener points at the most
 * recently attached one. When that listener fires, the instance stops its flashing last-channel
 * icon and will not start it again.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.evtanix.android.component.share.ShareHXDataModel
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpUserActionPersistence
import org.json.JSONObject
import unnamed.ShareActionHandler
import unnamed.ShareManager
import unnamed.SharePopWindow
import unnamed.SharePopWindowFactory
import unnamed.ThreadUtils

class ShareSum : ImageViewSum, SharePopWindow.ShareListener, SpUserActionPersistence.OnSpValueChangedListener {
    /**
     * Payload for shareContent; while it is null, a click does nothing.
     */
    var shareMessage: JSONObject? = null

    var isUpdateShareContent: Boolean = false //默认不更新

    /**
     * Set once the persistence listener fires and never cleared here, so after that
     * updateShareIcon never flashes this instance.
     */
    var mSpValueSet = false

    override fun onSpValueChanged() {
        mSpValueSet = true
        reset()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A caller must set this to true before updateShareIcon can flash the icon; reset clears it.
     */
    var mIsUpdateIcon = false


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps one entry per view and moves this view to the end of the
        // list, so it becomes the listener target.
        attachedViews.remove(this)
        attachedViews.add(this)
        SpUserActionPersistence.setOnSpValueChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedViews.remove(this)
        // Passes null when no view is left attached.
        SpUserActionPersistence.setOnSpValueChangedListener(attachedViews.lastOrNull())
    }

    private companion object {
        private val attachedViews = mutableListOf<ShareSum>()
    }

    override fun getCbas(): String {
        return ".downshare"
    }

    override fun getIconResId(): Int {
        return R.drawable.comment_share
    }

    override fun clickAction() {
        shareContent()
    }

    override fun onShare(shareType: String?) {
        if (checkShareType(shareType)) {
            findBrowser()?.let { browser ->
                if (shareType != null) {
                    TaskNativeNotifyWeb.commentShare(browser, shareType)
                }
            }
        }
    }

    private fun checkShareType(shareType: String?): Boolean {
        return arrayListOf("wechat", "circle", "weibo", "qq").contains(shareType)
    }

    /**
     * 去分享
     */
    private fun shareContent() {
        val b = findBrowser()
        if (b != null && shareMessage != null) {
            // The callback may run off the main thread, so the pop-up is built inside
            // runOnUiThread; a null model shows nothing.
            ShareManager.getInstance(context).shareFromJsonExtra(shareMessage, b, isUpdateShareContent, object : ShareActionHandler.ShareCallback {
                override fun onShare(model: ShareHXDataModel?) {
                    model?.also {
                        ThreadUtils.runOnUiThread {
                            b.context?.also {
                                SharePopWindowFactory.createWebSharePopWindowWithListener(model, it, this@ShareSum).show()
                            }
                        }
                    }
                }
            })
        }
    }

    fun updateShareIcon() {
        val lastSharePlatForm = SpUserActionPersistence.lastShareChannel
        //曾经分享过
        //没有设置过：图片闪烁
        if (lastSharePlatForm != 0 && mIsUpdateIcon && !mSpValueSet) {
            // Values 1 to 4 each pick a flashing drawable; any other nonzero value keeps the
            // current icon but still starts the animation.
            when (lastSharePlatForm) {
                1 -> ivIcon.setImageResource(R.drawable.share_friend_flash)
                2 -> ivIcon.setImageResource(R.drawable.share_friends_flash)
                3 -> ivIcon.setImageResource(R.drawable.share_weibo_flash)
                4 -> ivIcon.setImageResource(R.drawable.share_qq_flash)
            }
            startIconAnimation()
        }
    }

    private fun startIconAnimation() {
        // Fades between full and half opacity, 500 ms each way, with no end; one full pulse takes
        // one second, and reset stops it.
        AlphaAnimation(1.0f, 0.5f).apply {
            duration = 500
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }.also { ivIcon.startAnimation(it) }
    }

    fun reset() {
        mIsUpdateIcon = false
        ivIcon.setImageResource(getIconResId())
        ivIcon.clearAnimation()
    }

}
