/*
 * Keeps app-wide settings as delegated preference properties on a singleton SharedPref, with
 * helpers that read and write them. The condition helpers turn parts of a ConditionInfo into JSON
 * strings, so the last direction, operation, price and valid count can be restored later.
 * appFirstLaunchClipPass and appFirstLaunchClipPassWeb are plain fields, so they live only in
 * memory and are not persisted. reportAwakeSource reads and clears the launch clipboard key.
 * showDelayTip and syncNotificationSwitch use stored values so that their dialog or tracking event
 * fires only the first time, or only when the state changes.
 */
package com.evtanix.android.futures.sp

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.common.library.sp.SharedPref
import com.evtanix.android.component.condition.model.WeituoPrice
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.util.HexinUtils
import unnamed.BooleanFalse
import unnamed.BooleanPrefProperty
import unnamed.BooleanTrue
import unnamed.AlertDialog2
import unnamed.ConditionInfo
import unnamed.GsonUtil
import unnamed.IntegerZero
import unnamed.PrefKeyedProperty
import unnamed.BehaviorTracker
import unnamed.StringKeyedPrefProperty
import unnamed.StringPrefProperty

/**
 *    偏好设置SharedPref
 */
object SpFunctionConfig : SharedPref() {
    /**
     * app 启动时获取的初始剪贴板到内容
     */
    var appFirstLaunchClipPass: String = ""
    var appFirstLaunchClipPassWeb: String = ""

    var hasShowDelay : Boolean by BooleanFalse
    var hasShowdToujiao : Boolean by BooleanFalse

    /**
     * Values are looked up per key through getValueByKey, as reportAwakeSource does with the
     * launch clipboard key.
     */
    val clipProperty: PrefKeyedProperty<String> by StringKeyedPrefProperty()

    val userSourceUpdated: PrefKeyedProperty<Boolean> by BooleanPrefProperty()

    // 是否第一次安装进入应用
    var isFirstLaunch: Boolean by BooleanTrue
    // 通知开关状态
    var isOpenNotification: String by StringPrefProperty
    // 剪贴板中的极简id
    var clipJjid: String by StringPrefProperty
    // 剪贴板中的用户来源
    var clipUserSource: String by StringPrefProperty
    // 剪贴板中的App唤醒参数
    var clipDataJson: String by StringPrefProperty

    val dateBillChecked: PrefKeyedProperty<String> by StringKeyedPrefProperty()

    var tradeFenshiOpened: Boolean by BooleanTrue
    var tradeFenshiTip: Boolean by BooleanTrue
    var clientJumpData: String by StringPrefProperty

    var lastConditionTab: Boolean by BooleanTrue
    var lastConditionDirect: String by StringPrefProperty
    var lastConditionOperat: String by StringPrefProperty
    var lastConditionWeituoPrice: String by StringPrefProperty
    var lastConditionValidCount: Int by IntegerZero
    var lastProfitLossOperat: String by StringPrefProperty
    var lastProfitLossWeituoPrice: String by StringPrefProperty
    var lastProfitLossValidCount: Int by IntegerZero

    var isMockSwitchOn: Boolean by BooleanFalse

    fun saveProfitLossCondition(conditionInfo: ConditionInfo) {
        lastProfitLossOperat = GsonUtil.toJson(conditionInfo.operation)
        // Limit prices are skipped, so the last stored non-limit price stays in place; only the
        // operation and valid count are always overwritten.
        if (conditionInfo.tradePrice.type != WeituoPrice.Type.TYPE_LIMIT) {
            lastProfitLossWeituoPrice = GsonUtil.toJson(conditionInfo.tradePrice)
        }
        lastProfitLossValidCount = conditionInfo.validCount
    }



    /**
     * 上报安装后第一次的唤醒来源
     */
    fun reportAwakeSource(cbas: String) {
        // For cbas "abc" this gives "source_awake_abc"; it becomes "source_download_abc" only if
        // the clipboard value stored under the launch key contains "abc".
        var source = "source_awake_$cbas"
        if (!TextUtils.isEmpty(appFirstLaunchClipPass)) {
            val clipCbas = clipProperty.getValueByKey(appFirstLaunchClipPass)
            // Cleared right after the lookup, so only the first call after launch can pick the
            // download source; later calls report the awake source.
            appFirstLaunchClipPass = ""
            if (clipCbas.contains(cbas)) {
                source = "source_download_$cbas"
            }
        }
        BehaviorTracker.logStockAction(1, source, null, false)
        // Flushes the tracker records at once, so the logged source is sent without waiting.
        MiddlewareProxy.getUserBehaviorInstance()?.flushRecords(true)
    }


    /**
     * 提示延时行情对话框
     */
    @JvmStatic
    fun showDelayTip(context: Context) {
        // The persisted flag is set before the dialog is built, so the delay notice is offered at
        // most once, even if the dialog is dismissed without confirming.
        if (!hasShowDelay) {
            hasShowDelay = true
            AlertDialog2.newBuilder(context)
                    .setTitle(R.string.delay_tip_title)
                    .setContent(R.string.delay_tip_content)
                    .setPositiveButton(R.string.confirm_button, DelayTipConfirmListener)
                    .show()
        }
    }

    private object DelayTipConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            BehaviorTracker.logRecordFlag("hangqing_yanshitishi.queren", null, false)
        }
    }

    /**
     * 同步通知状态开关
     */
    @JvmStatic
    fun syncNotificationSwitch() {
        val enable = HexinUtils.isNotificationEnable()
        // The state is stored as "true" or "false"; an empty value means it was never synced, so
        // the first call always stores the state and logs it.
        if (TextUtils.isEmpty(isOpenNotification) || isOpenNotification != enable.toString()) {
            isOpenNotification = enable.toString()
            BehaviorTracker.logPageNoInfo("xiaoxitongzhi.${if (enable) "open" else "close"}", false)
        }
    }

    /**
     * Saves the tab flag together with the other fields, and limit prices are skipped here as in
     * saveProfitLossCondition.
     */
    fun saveConditionInfo(conditionInfo: ConditionInfo, tab: Boolean) {
        this.lastConditionTab = tab
        lastConditionDirect = GsonUtil.toJson(conditionInfo.transactionType)
        lastConditionOperat = GsonUtil.toJson(conditionInfo.operation)
        if (conditionInfo.tradePrice.type != WeituoPrice.Type.TYPE_LIMIT) {
            lastConditionWeituoPrice = GsonUtil.toJson(conditionInfo.tradePrice)
        }
        lastConditionValidCount = conditionInfo.validCount
    }

    // 网页链接中的cbas码 (the "cbas=" part of a client URL)
    var cbasCode: String by StringPrefProperty
}
