/*
 * First trading-guide page: each constructor inflates guide_trade_1 into this view and fills in
 * the skip button and two tip views. After start(), a countdown ticks once per second, writing the
 * remaining seconds into the skip button. When the count runs out it asks guideListener for the
 * next guide. Tapping skip cancels the countdown and asks guideListener to close. countdownSeconds
 * is shared state between this layout and the nested CountdownRunnable. It is never reset, so a
 * second start() continues from the current count.
 */
package com.evtanix.android.weituo.component.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.plat.android.HexinApplication
import unnamed.BehaviorTracker
import unnamed.GuideCallback
import unnamed.ThreadUtils

/**
 * 交易第一页引导
 */
class TradeGuideLayout1 : RelativeLayout, View.OnClickListener {

    /**
     * Receives showNextGuide when the countdown ends and closeGuide on skip. While it is null,
     * both events are dropped.
     */
    var guideListener: GuideCallback? = null

    /**
     * 跳过按钮倒计时
     */
    private val countdownTask = CountdownRunnable(this)

    /**
     * 跳过按钮倒计时时长
     */
    private var countdownSeconds = 4

    /**
     * Inflating with attach=true makes the children available at once, so initView can look them
     * up.
     */
    constructor(context: Context?) : super(context) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_1, this, true)
        initView(rootView)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_1, this, true)
        initView(rootView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_1, this, true)
        initView(rootView)
    }

    /**
     * Pushes the skip button below the status bar. Its top margin is the status-bar height plus
     * 11dp, and its right margin is 14dp. Safe calls guard the first steps, but the !! here still
     * throws if the skip view is missing.
     */
    fun initView(rootView: View) {
        val skipTv: TextView? = rootView.findViewById(R.id.tvSkipGuide)
        skipTv?.let {
            it.setOnClickListener(this)
        }
        skipTv?.let {
            it.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.moni_guide_skip_bg))
        }
        val layoutParams = skipTv!!.layoutParams as LayoutParams
        val statusBarH = HexinApplication.getHxApplication().statusBarHeight
        layoutParams.setMargins(0, statusBarH + HexinApplication.getDimensionPixelOffset(R.dimen.dimen_11dp),
                HexinApplication.getDimensionPixelOffset(R.dimen.dimen_14dp), 0)
        // Both tip views must exist in the layout, or these !! throw during construction.
        findViewById<TradeGuideTipView1>(R.id.guide_2_2)!!.getTipView().setText(R.string.trade_guide_pingcang)
        findViewById<TradeGuideTipView1>(R.id.guide_2_2)!!.getTipExplainView()
                .setText(R.string.trade_guide_pingcang_explain)
        findViewById<TradeGuideTipView1>(R.id.guide_2_1)!!.getTipView().setText(R.string.trade_guide_kaicang)
        findViewById<TradeGuideTipView1>(R.id.guide_2_1)!!.getTipExplainView()
                .setText(R.string.trade_guide_kaicang_explain)
    }

    /**
     * 开始启动倒数计时
     */
    fun start() {
        // Removing first keeps at most one pending tick, even if start is called twice.
        ThreadUtils.removeCallbacks(countdownTask)
        ThreadUtils.postDelayed(countdownTask, 1000)
    }

    override fun onClick(v: View?) {
        if (v === findViewById<TextView>(R.id.tvSkipGuide)) {
            BehaviorTracker.logPageToggle("monijiaoyi_yindao.closeyi", false)
            // Without this removal, a pending tick could later call showNextGuide after the guide
            // was closed.
            ThreadUtils.removeCallbacks(countdownTask)
            guideListener?.closeGuide()
        }
    }

    /**
     * Adjusts guide_2_1, while setMargins2 adjusts guide_2_2. Params are changed in place, so the
     * new margins apply on the next layout pass. If the params are not RelativeLayout params, as?
     * skips the change silently.
     */
    fun setMargins1(left: Int, top: Int, right: Int, bottom: Int) {
        val tradeGuideTipView: TradeGuideTipView1 = findViewById<TradeGuideTipView1>(R.id.guide_2_1)!!
        (tradeGuideTipView.layoutParams as? LayoutParams)?.setMargins(left, top, right, bottom)
    }

    fun setMargins2(left: Int, top: Int, right: Int, bottom: Int) {
        val tradeGuideTipView: TradeGuideTipView1 = findViewById<TradeGuideTipView1>(R.id.guide_2_2)!!
        (tradeGuideTipView.layoutParams as? LayoutParams)?.setMargins(left, top, right, bottom)
    }

    /**
     * Reads and writes the layout's private countdownSeconds, so each run advances the shared
     * count.
     */
    class CountdownRunnable(private val layout: TradeGuideLayout1) : Runnable {
        override fun run() {
            // Starting from 4, the five runs show 4S, 3S, 2S, 1S and 0S. The first appears one
            // second after start and the last about five seconds after.
            val text = StringBuffer()
                    .append(HexinApplication.getResString(R.string.common_str_skip))
                    .append(layout.countdownSeconds)
                    .append("S")
            val skipTv = layout.findViewById<TextView>(R.id.tvSkipGuide)!!
            skipTv.text = text.toString()
            layout.countdownSeconds = layout.countdownSeconds - 1
            // After 0S the count drops to -1, and the next guide is requested instead of
            // reposting.
            if (layout.countdownSeconds < 0) {
                layout.guideListener?.showNextGuide()
            } else {
                ThreadUtils.postDelayed(this, 1000)
            }
        }
    }

}
