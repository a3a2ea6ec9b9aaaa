/*
 * Stores per-user trading flags in shared preferences. The two setters write their flag only when
 * the current account is the last logged-in one, so other accounts cannot overwrite it.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref

import kotlin.jvm.JvmStatic

import unnamed.BooleanFalse
import unnamed.TradeCalcUtil
import unnamed.WeituoAccountManager

object SpSimulate : SharedPref() {

    /**
     *是否显示持仓股票（当前用户）
     */
    var isHoldShares: Boolean by BooleanFalse

    /**
     * 是否提示过 "按佣金速度排序" （当前用户）
     */
    var hasOrderByCommission2: Boolean by BooleanFalse


    /**
     *是否显示持仓股票，与当前登陆用户绑定
     */
    @JvmStatic
    fun setHoldSharesForAccount(isShow: Boolean) {
        // If the current account is not the last login, the call is ignored and the stored value
        // stays unchanged.
        if (TradeCalcUtil.isLastLoginAccount(WeituoAccountManager.getInstance().getCurrentAccount())) {
            isHoldShares = isShow
        }
    }

    /**
     * 是否提示过 "按佣金速度排序" 与当前登陆用户绑定
     */
    @JvmStatic
    fun setOrderByCommission2ForAccount(isShow: Boolean) {
        // Uses the same last-login check as setHoldSharesForAccount.
        if (TradeCalcUtil.isLastLoginAccount(WeituoAccountManager.getInstance().getCurrentAccount())){
            hasOrderByCommission2 = isShow
        }
    }

    /**
     * 是否下过单（当前用户）
     */
    @JvmStatic
    var hasTraded: Boolean by BooleanFalse
}
