/*
 * Stores inactive-contract state and shows a liquidity warning dialog that the user can turn off
 * for good. Each step is reported through the optional SuffixAction, and the negative button sets
 * nonWarning so later calls return early.
 */
package com.evtanix.android.futures.sp

import android.content.Context

import com.common.library.sp.SharedPref
import com.evtanix.android.futures.R

import unnamed.AlertDialog2
import unnamed.BooleanFalse
import unnamed.LongZero
import unnamed.StringPrefProperty
import unnamed.SuffixAction

object SpInactiveContract : SharedPref() {

    var nonWarning: Boolean by BooleanFalse

    var nextUpdateTime: Long by LongZero

    var cacheContent: String by StringPrefProperty

    fun showInactiveNotice(context: Context, stockName: String, action: SuffixAction?) {
        // The base suffix is reported even when the warning is suppressed.
        action?.onSuffix(".buhuoyue")
        if (nonWarning) {
            return
        }

        // Cancel and outside touches are disabled, so the dialog closes only through one of the
        // two buttons, and each button reports its own suffix.
        AlertDialog2.newThemedBuilder(context, true)
                .setTitle(R.string.revise_notice)
                .setMessage("${stockName}为不活跃合约\n有流动性风险")
                .setNegativeButton(R.string.trade_closed_donot_prompt) { _,_ ->
                    nonWarning = true
                    // With nonWarning persisted, every later call only reports the base suffix and
                    // skips the dialog.
                    action?.onSuffix(".buhuoyue.buzaitishi")
                }
                .setPositiveButton(R.string.button_close) { _,_ ->
                    action?.onSuffix(".buhuoyue.guanbi")
                }
                .setCancelable2(false)
                .setCanceledOnTouchOutside2(false)
                .createAndShow()
    }
}
