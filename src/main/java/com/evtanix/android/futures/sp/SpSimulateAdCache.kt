/*
 * Keeps three comma-terminated string lists in shared preferences (close ids, user ids and close
 * times). Each list grows only through its own add method, and clear wipes all three together. The
 * lists are stored separately, so this code does not keep their entries matched by position.
 */
package com.evtanix.android.futures.sp

import android.text.TextUtils
import com.common.library.sp.SharedPref
import unnamed.StringPrefProperty

/**
 * ***************************************************
 * 说明:   模拟交易广告关闭记录
 * ***************************************************
 */
object SpSimulateAdCache : SharedPref() {

    @JvmStatic
    fun addCloseId(closeId: String) {
        // Empty input is dropped so that no bare comma is added; adding "a" then "b" after clear
        // gives "a,b,".
        if (TextUtils.isEmpty(closeId)) {
            return
        }

        // 每条记录后追加","
        closeIds = "$closeIds$closeId,"
    }

    var closeIds: String by StringPrefProperty

    @JvmStatic
    fun addCloseUserId(userId: String) {
        if (TextUtils.isEmpty(userId)) {
            return
        }
        closeUserIds = "$closeUserIds$userId,"
    }

    var closeUserIds: String by StringPrefProperty

    @JvmStatic
    fun addCloseTime(closeTime: String) {
        if (TextUtils.isEmpty(closeTime)) {
            return
        }
        closeTimes = "$closeTimes$closeTime,"
    }

    var closeTimes: String by StringPrefProperty

    @JvmStatic
    fun clear() {
        closeIds = ""
        closeUserIds = ""
        closeTimes = ""
    }

}
