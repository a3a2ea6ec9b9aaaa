package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.BooleanFalse
import unnamed.BooleanTrue

object SpGuideRecode : SharedPref(){
    var hasDownXiaDanBtn : Boolean by BooleanFalse.instance
    var hasIntoTradeLayout : Boolean by BooleanFalse.instance
    var hasTradeFlashOrder : Boolean by BooleanFalse.instance
    var hasShowSyncToSelfInTrade : Boolean by BooleanTrue.instance

    private var hasReceiveTradeReport : Boolean by BooleanFalse.instance

    @JvmStatic
    fun ensureTradeReportFlags() {
        // The body runs once. The first call clears hasShowSyncToSelfInTrade, and later calls
        // leave whatever value it has since.
        if (hasReceiveTradeReport) {
            return
        }
        hasReceiveTradeReport = true
        hasShowSyncToSelfInTrade = false
    }
}
