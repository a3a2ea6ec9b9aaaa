/*
 * A RelativeLayout inflated from XML that offers three choices and a close button, all routed
 * through one click handler. After inflation, onFinishInflate applies themed backgrounds and binds
 * the listeners. It then sets the first choice's text from whether the stored source code maps to
 * an account name. onClick finds which child was tapped and logs a tracker event. It then
 * dismisses the dialog, opens an account page, or starts a login. Set mWeituoLoginStatusCallBack
 * before the third choice is used, or its single-account path does nothing.
 */
package com.evtanix.android.weituo.account

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpFunctionConfig
import com.evtanix.android.theme.ThemeManager
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import unnamed.AccountBindingInfo
import unnamed.BehaviorTracker
import unnamed.ClientHtmlJump
import unnamed.LoginManager
import unnamed.LoginManagerDialog
import unnamed.MoniFutureAccountManager
import unnamed.ResultCallback
import unnamed.TradeDateHelper
import unnamed.ResourceUrlManager
import unnamed.WeituoAccountManager

class WeituoGuideComponentBaseView : RelativeLayout, View.OnClickListener {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Read only by the single-account branch of the third choice. While it is null, that branch
     * returns after the tracker event and no login starts.
     */
    var mWeituoLoginStatusCallBack: ResultCallback? = null

    /**
     * Children exist only after inflation, so the lookups belong here. Each !! throws if the
     * layout lacks that view. The text is refreshed after listeners are bound, but the two steps
     * do not depend on each other.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<TextView>(R.id.ivXiaDanGuide1)!!.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.guide_xiadan_dialog_choose_bg_1))
        findViewById<TextView>(R.id.ivXiaDanGuide2)!!.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.guide_xiadan_dialog_choose_bg_2))
        bindClickListeners()
        refreshChooseText()
    }

    /**
     * If the stored source code resolves to a name, that name is formatted into the template as
     * its argument. Otherwise a fixed string is shown. openAccountGuide repeats the same lookup,
     * so the text and the tap target agree.
     */
    private fun refreshChooseText() {
        val source = SpFunctionConfig.clipUserSource
        val foundNickName = WeituoAccountManager.getInstance().accountStore.findNameByCode(source)
        if (foundNickName != null) {
            val template = HexinApplication.getResString(R.string.fenshi_xiadan_guide_choose1_goto_future)
            val text = String.format(template, foundNickName)
            val guide1 = findViewById<TextView>(R.id.ivXiaDanGuide1)!!
            guide1.text = text
        } else {
            findViewById<TextView>(R.id.ivXiaDanGuide1)!!.setText(R.string.fenshi_xiadan_guide_choose1)
        }
    }

    /**
     * v is compared with each child found by id, and only the first equal branch runs. A view
     * matching none of them is ignored.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<ImageView>(R.id.ivClose) -> {
                BehaviorTracker.logPageToggle("fenshi_kaihu.close", false)
                LoginManagerDialog.getInstance().dismissLoginDialog()
            }
            findViewById<TextView>(R.id.ivXiaDanGuide1) -> openAccountGuide()
            findViewById<TextView>(R.id.ivXiaDanGuide2) -> {
                BehaviorTracker.logPageToggle("fenshi_kaihu.shipandenglu", false)
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage()
            }
            findViewById<TextView>(R.id.ivXiaDanGuide3) -> {
                BehaviorTracker.logPageToggle("fenshi_kaihu.monijiaoyi", false)
                val accounts = WeituoAccountManager.getInstance().accounts
                // A null or empty list leaves only the tracker event, with no login.
                if (accounts?.isNotEmpty() == true) {
                    // With two or more accounts, the login dialog opens with the first one. With
                    // exactly one account, a direct login runs with the simulated account instead.
                    if (accounts.size > 1) {
                        val loginType = 3
                        LoginManagerDialog.getInstance().startLoginWithType(context, loginType, accounts[0])
                    } else {
                        // If no callback is set, nothing happens past the tracker event.
                        val callback = mWeituoLoginStatusCallBack ?: return
                        val data = AccountBindingInfo(MoniFutureAccountManager.getInstance().account, "123456", 0)
                        LoginManager.getInstance().login(callback, data)
                    }
                }
            }
        }
    }

    /**
     * When the resource flag is true, the page depends only on trading time and the method returns
     * before any tracking. In that case foundNickName goes unused. Otherwise the tracker key
     * embeds the source: source "abc" gives "fenshi_kaihu.abcjisukaihu".
     */
    private fun openAccountGuide() {
        val source = SpFunctionConfig.clipUserSource
        val foundNickName = WeituoAccountManager.getInstance().accountStore.findNameByCode(source)

        if (resources.getBoolean(R.bool.jump_to_open_account_by_time)) {
            val url: String
            // Both checks must pass. A trade day outside trading hours still takes the
            // out-of-trade URL.
            if (TradeDateHelper.isTradeDay() && TradeDateHelper.isInTradingHours()) {
                url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_in_trade_time_url)
            } else {
                url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_out_trade_time_url)
            }
            ClientHtmlJump.jumpToPage(url, HexinApplication.getResString(R.string.toujiao_kaihu_tv), null, false)
            return
        }
        val url: String
        val track: String
        if (foundNickName != null) {
            track = "fenshi_kaihu.${source}jisukaihu"
            url = ResourceUrlManager.getStringByIdStatic(R.string.goto_future_open_account)
        } else {
            track = "fenshi_kaihu.mianfeikaihu"
            url = ResourceUrlManager.getStringByIdStatic(R.string.five_mimulate_open_account)
        }
        BehaviorTracker.logPageToggle(track, false)
        ClientHtmlJump.openUrl(url, HexinApplication.getResString(R.string.toujiao_kaihu_tv), 2804)
    }

    /**
     * All four children share this view as their listener, and onClick tells them apart.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.ivXiaDanGuide1)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.ivXiaDanGuide2)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.ivXiaDanGuide3)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener(this)
    }
}
