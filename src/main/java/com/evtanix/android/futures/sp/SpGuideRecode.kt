package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.BooleanFalse
import unnamed.BooleanTrue

object SpGuideRecode : SharedPref(){
    var hasDownXiaDanBtn : Boolean by BooleanFalse
    var hasIntoTradeLayout : Boolean by BooleanFalse
    var hasTradeFlashOrder : Boolean by BooleanFalse
    var hasShowSyncToSelfInTrade : Boolean by BooleanTrue

    private var hasReceiveTradeReport : Boolean by BooleanFalse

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

    /**
     * Set when the holdings guide shows on the trade page, cleared when it is hidden early; the
     * trade guide is not offered once it is set.
     */
    var isChiCangGuideShown : Boolean by BooleanFalse
}
