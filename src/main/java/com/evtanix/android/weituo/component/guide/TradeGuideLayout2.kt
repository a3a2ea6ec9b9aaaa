/*
 * Second trading-guide page on a ConstraintLayout: each constructor inflates guide_trade_2 and
 * sets up the skip button and two tip texts, the second in its own colour. start() runs a Timer
 * that flips handToggle every second on the UI thread, so the two hand images show in turn. The
 * timer stops only when start replaces it or the view detaches. The host places tips and hands
 * with the setters. Tapping skip only forwards closeGuide, and this page never advances by itself.
 */
package com.evtanix.android.weituo.component.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.plat.android.HexinApplication
import unnamed.BehaviorTracker
import unnamed.GuideCallback
import unnamed.ThreadUtils
import java.util.Timer
import java.util.TimerTask

/**
 * 交易第二页引导
 */
class TradeGuideLayout2 : ConstraintLayout, View.OnClickListener {

    var guideListener: GuideCallback? = null

    /**
     * Non-null only between start and detach. Each Timer owns its own background thread.
     */
    private var timer: Timer? = null

    /**
     * The flag is flipped before it is applied. The first tick, at delay 0, sets it to false, so
     * hand2 shows first.
     */
    private var handToggle = true

    constructor(context: Context) : super(context) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_2, this, true)
        initView(rootView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_2, this, true)
        initView(rootView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.guide_trade_2, this, true)
        initView(rootView)
    }

    fun initView(rootView: View) {
        val skipTv: TextView? = rootView.findViewById(R.id.tvSkipGuide)
        skipTv?.let {
            it.setOnClickListener(this)
        }
        skipTv?.let {
            it.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.moni_guide_skip_bg))
        }
        // LayoutParams here means ConstraintLayout.LayoutParams. Margins match page one:
        // status-bar height plus 11dp on top, and 14dp on the right.
        val layoutParams = skipTv!!.layoutParams as LayoutParams
        val statusBarH = HexinApplication.getHxApplication().statusBarHeight
        layoutParams.setMargins(0, statusBarH + HexinApplication.getDimensionPixelOffset(R.dimen.dimen_11dp),
                HexinApplication.getDimensionPixelOffset(R.dimen.dimen_14dp), 0)
        findViewById<TradeGuideTipView2>(R.id.guide_2_1)!!.getTipView().setText(R.string.trade_guide_maiduo_tip)
        findViewById<TradeGuideTipView2>(R.id.guide_2_2)!!.getTipView().setText(R.string.trade_guide_maikong_tip)
        findViewById<TradeGuideTipView2>(R.id.guide_2_2)!!.getTipView()
                .setTextColor(HexinApplication.getResColor(R.color.new_color_07935f))
    }

    /**
     * 开始每秒交替显示两只手势
     */
    fun start() {
        // Cancelling the previous Timer keeps repeated calls from leaving two timers that toggle
        // the hands against each other.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        timer = Timer()
        // The TimerTask runs off the main thread, so the view changes are posted to the UI thread.
        // A runnable already posted may still run after cancel.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread(object : Runnable {

                    override fun run() {
                        handToggle = !handToggle
                        val hand1 = findViewById<ImageView>(R.id.ivGuideHand1)!!
                        hand1.visibility = if (handToggle) View.VISIBLE else View.GONE
                        val hand2 = findViewById<ImageView>(R.id.ivGuideHand2)!!
                        hand2.visibility = if (handToggle) View.GONE else View.VISIBLE
                    }

                })
            }
        }, 0, 1000)
    }

    /**
     * Cancelling here ends the timer thread once the view leaves the window. After reattaching,
     * start must be called again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    override fun onClick(v: View?) {
        if (v === findViewById<TextView>(R.id.tvSkipGuide)) {
            // The hand timer keeps running here, and only stops on detach.
            BehaviorTracker.logPageToggle("monijiaoyi_yindao.closeer", false)
            guideListener?.closeGuide()
        }
    }

    /**
     * Adjusts guide_2_1, while setMargins2 adjusts guide_2_2. Params are changed in place and
     * apply on the next layout pass. Non-ConstraintLayout params are skipped silently.
     */
    fun setMargins1(left: Int, top: Int, right: Int, bottom: Int) {
        val tradeGuideTipView: TradeGuideTipView2 = findViewById<TradeGuideTipView2>(R.id.guide_2_1)!!
        (tradeGuideTipView.layoutParams as? LayoutParams)?.setMargins(left, top, right, bottom)
    }

    fun setMargins2(left: Int, top: Int, right: Int, bottom: Int) {
        val tradeGuideTipView: TradeGuideTipView2 = findViewById<TradeGuideTipView2>(R.id.guide_2_2)!!
        (tradeGuideTipView.layoutParams as? LayoutParams)?.setMargins(left, top, right, bottom)
    }

    /**
     * Centres hand1 on the given point using the params' own size. With an 80x80 image, point
     * (300, 500) gives margins 260 and 460. Sizes such as WRAP_CONTENT are negative constants, so
     * they give no real centring.
     */
    fun setHand1Position(left: Int, top: Int) {
        val imageView = findViewById<ImageView>(R.id.ivGuideHand1)!!
        imageView.layoutParams?.let {
            if (it is LayoutParams) {
                it.setMargins(left - it.width / 2, top - it.height / 2, 0, 0)
            }
        }
    }

    /**
     * Same centring rule as setHand1Position, applied to hand2.
     */
    fun setHand2Position(left: Int, top: Int) {
        val imageView = findViewById<ImageView>(R.id.ivGuideHand2)!!
        imageView.layoutParams?.let {
            if (it is LayoutParams) {
                it.setMargins(left - it.width / 2, top - it.height / 2, 0, 0)
            }
        }
    }

}
