/*
 * Defines the fixed settings rows, created once on first access, together with tag groups used to
 * release the rows' cached views. The rows also supply the nodes of the menu tree: one icon row
 * and two action rows, each keyed by a tag.
 */
package unnamed

import android.text.TextUtils
import com.evtanix.android.futures.R

/**
 * 交易设置页面-设置行数据源
 */
object TradeSettingMenuItems {
    private val tradeSettingTags = arrayOf(
        "tradeSetting",
    )
    private val accountAnalysisTags = arrayOf(
        "mTransactionAccountAnalysis"
    )

    /**
     * Exposed as a static method for Java callers.
     */
    @JvmStatic
    fun getTradeSettingTags(): Array<String> {
        return tradeSettingTags
    }

    /**
     * Clears the cached view of each row whose tag equals an entry in the array and logs every
     * match; unknown tags have no effect.
     */
    fun releaseRootViews(tagArray: Array<String>) {
        tagArray.forEach {
            showRedDotViewBeans.forEach { item ->
                if (TextUtils.equals(it, item.tag)) {
                    item.clearRootView()
                    AppLog.logDebug(item.tag, "redDot's rootView reference release success")
                }
            }
        }

    }

    /**
     * 行数据源
     */
    val showRedDotViewBeans: List<TradeMenuItem> by lazy {
        // The account analysis row is visible when there is no last login account or that account
        // is not isYYBFlagged. The information row is always visible.
        listOf(
            // 交易设置图标
            TradeMenuIconItem("tradeSetting", R.drawable.theme_trade_seeting_icon),
            // 账户统计 item
            TradeMenuActionItem(
                "mTransactionAccountAnalysis",
                R.id.rl_account_analysis, R.id.iv_account_analysis, R.id.tv_account_analysis, R.string.trade_setting_account_analysis, R.drawable.account_analysis,"",
                rootVisible = {
                    val account = WeituoAccountManager.getInstance().lastLoginAccount
                    account == null || !account.isYYBFlagged
                }
            ),
            // 交易信息设置 item
            TradeMenuActionItem(
                "mTransactionInformationSetting",
                R.id.rl_tradeInfoSetting, R.id.tradeInfoIcon, R.id.tradeInfoTextView, R.string.trade_setting_info, R.drawable.trade_info_setting, "shezhi",
                rootVisible = { true })
        )
    }
}
