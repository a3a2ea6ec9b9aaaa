/*
 * Stores user-action settings as delegated preference properties, one per saved setting, plus a
 * single optional change listener. Only setLastShareChannelAndNotify fires that listener, after it
 * stores the channel; plain assignments to any property, including lastShareChannel, notify
 * nobody.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.BooleanFalse
import unnamed.BooleanTrue
import unnamed.IntegerZero
import unnamed.StringPrefProperty

/**
 * ***************************************************
 * 说明:   用户操作持久化服务
 * ***************************************************
 */
object SpUserActionPersistence : SharedPref() {

    /**
     * Holds one listener at most; setting a new one replaces the old one, and null detaches it.
     */
    private var mSpValueSetListener: OnSpValueChangedListener? = null

    /** 上次股票行情分享渠道 */
    var lastShareChannel: Int by IntegerZero

    /** 使用过的账号 */
    var usedAccount: String by StringPrefProperty

    /**
     * 带日期（某一天）的账号，一天只有一个账号
     * json, map结构
     * key为yyyyMMdd， value为账号
     */
    var accountWithDate: String by StringPrefProperty

    /**
     * 是否同步到自选
     */
    var syncToSelf: Boolean by BooleanFalse

    /** 有过登录记录的账号 */
    var hadRecordAccount: String by StringPrefProperty

    /** 三年前的交易日数据 */
    var threeYearTradeDay: String by StringPrefProperty

    /** 有条件委托-确认说明 */
    var conditionConfirm: Boolean by BooleanTrue

    /** 止盈止损是否跳转分时 */
    var profitLossGoFenshi: Boolean by BooleanTrue

    /** 有条件委托说明弹窗是否显示过 */
    var conditionTip: Boolean by BooleanTrue

    /** 有条件单模拟交易说明弹窗是否显示过 */
    var conditionMoniTip: Boolean by BooleanTrue

    /**
     * 是否已经给数据改过，已经改的，就不再进改动
     */
    var hasSyncToSelf: Boolean by BooleanFalse

    /**
     * The value is written before the callback, so a listener that reads lastShareChannel sees the
     * new channel.
     */
    fun setLastShareChannelAndNotify(shareChannel: Int) {
        lastShareChannel = shareChannel
        mSpValueSetListener?.onSpValueChanged()
    }


    /**
     * The callback carries no value, so receivers must read the properties themselves.
     */
    interface OnSpValueChangedListener {
        fun onSpValueChanged()
    }

    fun setOnSpValueChangedListener(listener: OnSpValueChangedListener?) {
        mSpValueSetListener = listener
    }
}
