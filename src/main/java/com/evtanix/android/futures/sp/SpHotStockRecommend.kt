/*
 * Persists one string of hot contract recommendations in shared preferences.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref

import unnamed.StringPrefProperty

object SpHotStockRecommend : SharedPref() {

    //热门合约
    var hotStockRecommend: String by StringPrefProperty
}
