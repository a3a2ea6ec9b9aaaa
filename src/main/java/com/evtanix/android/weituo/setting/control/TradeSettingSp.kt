package com.evtanix.android.weituo.setting.control

import com.common.library.sp.SharedPref
import unnamed.BooleanPreference

object TradeSettingSp : SharedPref() {
    /**
     * Reads and writes go through the shared BooleanPreference delegate.
     */
    var isAccountAnalysisCanUse: Boolean by BooleanPreference
}
