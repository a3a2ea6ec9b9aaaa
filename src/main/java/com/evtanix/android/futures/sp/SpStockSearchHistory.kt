package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.StringPrefProperty

/**
 * ***************************************************
 * 说明: 股票搜索历史记录
 * ***************************************************
 */
object SpStockSearchHistory: SharedPref() {

    //搜索历史
    var searchHistory:String by StringPrefProperty
}
