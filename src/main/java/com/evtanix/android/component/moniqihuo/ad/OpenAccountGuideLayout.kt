/*
 * A draggable overlay that puts an open-account advertisement image into the simulated trading
 * screen. It starts gone and is hidden again on each onForeground, which then runs a chain of
 * checks before Glide loads the image and showRule runs. Those checks are: a last-login account,
 * TradeCalcUtil accepting it, ad beans for the user, a bean for the current game, no close record
 * still valid today, and the server time inside the ad's window. Tapping the image opens the ad's
 * jump URL, and the close button hides the view and writes a close record. Touches move the view
 * vertically by rewriting its margins.
 */
package com.evtanix.android.component.moniqihuo.ad

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpSimulateAdCache
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import unnamed.ActionArgs
import unnamed.AppLog
import unnamed.BannerItem
import unnamed.BehaviorTracker
import unnamed.ClientHtmlJump
import unnamed.ComponentLifecycle
import unnamed.DateUtils2
import unnamed.MoniGameAccountManager
import unnamed.ServerTimeManager
import unnamed.SimulateAdOpenAccountBean
import unnamed.TradeInfo
import unnamed.TradeCalcUtil
import unnamed.WeituoAccountManager

/**
 * Of the ComponentLifecycle hooks, only onForeground does any work; the others have empty bodies.
 */
class OpenAccountGuideLayout : RelativeLayout, View.OnClickListener, ComponentLifecycle {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    private lateinit var ivOpenAccount: ImageView

    private lateinit var ivOpenAccountClose: ImageView

    /**
     * Becomes true once a move strays past the touch slop from the down point, and is read and
     * reset on ACTION_UP.
     */
    private var isDragging = false // 是否拖动

    // 点击时y坐标
    private var downY = 0f

    // 上一次y坐标
    private var lastY = 0f

    /**
     * Assigned only in onForeground when a matching ad is found, so it must be set before onClick
     * or the image load reads it.
     */
    private lateinit var mSimulateAdOpenAccountBean: SimulateAdOpenAccountBean

    /**
     * Holds the trade account's name, or "0" when none is found; it feeds the log event ids and
     * the close records.
     */
    private var currentGameId: String = ""

    override fun onFinishInflate() {
        super.onFinishInflate()
        visibility = View.GONE
        initViews()

    }

    private fun initViews() {
        // The !! means the inflated layout must contain both ids, or inflation fails with a
        // NullPointerException.
        ivOpenAccount = findViewById<ImageView>(R.id.ivOpenAccount)!!
        ivOpenAccount.setOnClickListener(this)
        ivOpenAccountClose = findViewById<ImageView>(R.id.ivOpenAccountClose)!!
        ivOpenAccountClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.ivOpenAccount -> {
                    BehaviorTracker.logPageToggle("monijiaoyi_xiadan.icon.${currentGameId}", false)
                    val jumpUrl = mSimulateAdOpenAccountBean.jumpUrl
                    AppLog.logInfo(TAG, "跳转url：${jumpUrl} ")
                    // Only the exact string "1" opens the in-app web page with the bean's webId
                    // and 12033; any other value goes to an external browser.
                    if (mSimulateAdOpenAccountBean.openInnerWebview == "1") {
                        ClientHtmlJump.openUrl(jumpUrl, mSimulateAdOpenAccountBean.webId, 12033)
                    } else {
                        HexinUtils.openWithExternalWebView(jumpUrl)
                    }
                }
                R.id.ivOpenAccountClose -> {
                    BehaviorTracker.logPageToggle("monijiaoyi_xiadan.icon.${currentGameId}.quxiao", false)
                    visibility = View.GONE
                    // The three close lists are appended in step, and onForeground pairs them by
                    // index, so one id, user and time must always be added together.
                    SpSimulateAdCache.addCloseId(currentGameId)
                    val userId = MiddlewareProxy.getUserId()
                    SpSimulateAdCache.addCloseUserId(userId)
                    SpSimulateAdCache.addCloseTime(ServerTimeManager.getServerTimeMillis().toString())
                }
            }
        }
    }

    /**
     * 根据不同频率显示
     */
    fun showRule(frequency: String) {
        when (frequency) {
            BannerItem.TYPE_ONE -> {
                for (rule in mSimulateAdOpenAccountBean.period) {

                }
            }
            BannerItem.TYPE_TWO, BannerItem.TYPE_THREE -> {
            }
            BannerItem.TYPE_FOUR -> {
            }
        }
    }


    companion object {
        private val TAG = OpenAccountGuideLayout::class.java.simpleName
    }

    override fun onPageFinishInflate() {


    }

    override fun parseRuntimeParam(param: ActionArgs?) {

    }

    fun OnNotifyProcess(url: String?): Int {
        return 0
    }

    override fun onActivity() {

    }

    override fun onBackground() {

    }

    override fun onForeground() {
        // Every early return below leaves the view hidden.
        visibility = View.GONE
        val weituoAccountManager = WeituoAccountManager.getInstance()
        val lastLoginAccount = weituoAccountManager.lastLoginAccount
        if (lastLoginAccount == null) {
            return
        }
        if (!TradeCalcUtil.isAccountOpen(lastLoginAccount)) {
            AppLog.logInfo(TAG, "不是模拟交易，不显示")
            return
        }
        val userId = MiddlewareProxy.getUserId()
        val simulateAdOpenAccountBeans =
            HexinApplication.getHxApplication().simulateAdOpenAccountBeans

        // Ads are keyed by user id; a missing or empty list ends the pass.
        val openAccountBeans = simulateAdOpenAccountBeans[userId]
        if (openAccountBeans.isNullOrEmpty()) {
            AppLog.logInfo(TAG, "内存中没有广告数据： ${currentGameId}")
            return
        }

        val tradeNo = lastLoginAccount
        val tradeAccount: TradeInfo? =
            MoniGameAccountManager.getInstance().findAccountByTradeNo(tradeNo)

        // 在比赛中
        currentGameId = tradeAccount?.name ?: "0"
        AppLog.logInfo(TAG, "当前大赛id： ${currentGameId}")
        if (openAccountBeans != null) {
            run {
                // The first bean with a matching gameId wins; with none, the method returns and
                // any bean from an earlier pass stays assigned.
                val firstOrNull = openAccountBeans.firstOrNull { it.gameId == currentGameId }
                if (firstOrNull != null) {
                    mSimulateAdOpenAccountBean = firstOrNull
                } else {
                    return
                }
            }
        }

        val closeUserIdString = SpSimulateAdCache.closeUserIds
        // An empty stored string splits into a single empty element, so contains(userId) then
        // matches only an empty user id.
        val closeUserIds = closeUserIdString.split(",")

        // Server time is turned into seconds here, the unit that startTime and endTime are
        // compared in.
        val currentTime = ServerTimeManager.getServerTimeMillis() / 1000
        if (closeUserIds.contains(userId)) {
            val closeIds =
                SpSimulateAdCache.closeIds.split(",")
            val closeTimes =
                SpSimulateAdCache.closeTimes.split(",")
            // The cache is wiped and rebuilt: entries for other users or games are re-added as
            // they were, and the matching entry is re-added only while it is still valid. The loop
            // indexes all three lists with closeIds' range, so it relies on them having the same
            // length.
            SpSimulateAdCache.clear()
            var removed = false
            for (i in closeIds.indices) {
                if (userId == closeUserIds[i] && currentGameId == closeIds[i]) {
                    AppLog.logInfo(
                        TAG,
                        "userId: $userId 在大赛id： $currentGameId 关闭了广告  关闭时间为： ${closeTimes[i]}"
                    )
                    // 关闭的广告，判断是否在当天当区间
                    try {
                        AppLog.logInfo(
                            TAG,
                            "currentTime: ${currentTime * 100}  getEndTheDay  ${
                                DateUtils2.getEndOfDay(closeTimes[i].toLong())
                            }"
                        )
                        // currentTime is turned back into milliseconds and compared with the end
                        // of the close day. A close made this morning stays valid until midnight,
                        // which keeps the ad hidden today. An unparsable time throws, and that
                        // entry is left out of the rebuilt cache.
                        if (currentTime * 1000 <= DateUtils2.getEndOfDay(closeTimes[i].toLong())) {
                            removed = true
                            SpSimulateAdCache.apply {
                                addCloseUserId(closeUserIds[i])
                                addCloseId(closeIds[i])
                                addCloseTime(closeTimes[i])
                            }
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    SpSimulateAdCache.apply {
                        addCloseUserId(closeUserIds[i])
                        addCloseId(closeIds[i])
                        addCloseTime(closeTimes[i])
                    }
                }
            }
            AppLog.logInfo(
                TAG,
                "closeUserIds: $closeUserIds  closeGameIds:  $closeIds  closeTimes  $closeTimes"
            )
            // A close record that is still valid suppresses the ad for the rest of this pass.
            if (removed) {
                return
            }
        }
        val startTime = mSimulateAdOpenAccountBean.startTime
        val endTime = mSimulateAdOpenAccountBean.endTime

        // Both bounds are inclusive: with start 100, end 200 and current 200 the image is still
        // loaded.
        if (startTime <= currentTime && endTime >= currentTime) {
            // 显示
            val glide = Glide.with(context)
            glide.load(mSimulateAdOpenAccountBean.imageUrl).into(object : SimpleTarget<GlideDrawable>() {
                override fun onResourceReady(
                    resource: GlideDrawable?,
                    animation: GlideAnimation<in GlideDrawable>?
                ) {
                    showDrawable(resource, animation)
                }

                fun showDrawable(
                    drawable: GlideDrawable?,
                    animation: GlideAnimation<in GlideDrawable>?
                ) {
                    ivOpenAccount.setImageDrawable(drawable)
                    showRule(mSimulateAdOpenAccountBean.frequency)
                }
            })

        }
    }

    override fun onRemove() {

    }

    override fun lock() {

    }

    override fun unlock() {

    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { event ->
            val rawY = event.rawY
            // Dragging is handled only when the parent is a View, since its height is needed to
            // clamp the view.
            if (parent is View) {
                val parentHeight = (parent as View).height
                //判断 move down up
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = rawY
                        isDragging = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // lastY is stored at the end of every event, including ACTION_DOWN, so
                        // each move shifts the view by the distance since the previous event.
                        val offsetY = (rawY - lastY).toInt()
                        val offset = Math.abs(rawY - downY)
                        val configuration = ViewConfiguration.get(context)
                        if (offset > configuration.scaledTouchSlop) {
                            isDragging = true
                        }
                        // The new bottom margin keeps the height unchanged: with top 50, a 20px
                        // move and parent 1000 with height 100, the margins become 70 and 830.
                        updateLayout(
                            left, top + offsetY,
                            right, parentHeight - top - offsetY - height
                        )
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release, a view dragged past either edge snaps back flush to that
                        // edge.
                        if (top < 0) { // 滑动到最上方
                            updateLayout(left, 0, right, parentHeight - height)
                        }
                        if (bottom > parentHeight) { // 滑动到最下方
                            updateLayout(left, parentHeight - height, right, 0)
                        }
                        // A real drag returns true without passing ACTION_UP to the children, so
                        // it does not also fire the image's click; a tap within the slop falls
                        // through.
                        if (isDragging) {
                            isDragging = false
                            return true // 不 下发事件
                        }
                    }
                }
                lastY = rawY
                return super.dispatchTouchEvent(ev)
            }
            return super.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)

    }

    /**
     * Replaces the layout params with a new RelativeLayout.LayoutParams of the current size,
     * aligned to the parent's end. The right margin always comes from R.dimen.dimen_10dp, whatever
     * the right argument is.
     */
    private fun updateLayout(left: Int, top: Int, right: Int, bottom: Int) {
        layoutParams = LayoutParams(width, height).apply {
            addRule(ALIGN_PARENT_END, RelativeLayout.TRUE)

            this.setMargins(
                left, top, HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp), bottom
            )
        }
    }
}
