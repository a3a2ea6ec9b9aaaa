/*
 * Singleton holding two parallel sets of fields, each with two timestamps plus cached and raw
 * text, read and written through delegates.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.LongZero
import unnamed.StringPrefProperty

object SpAppConfig : SharedPref() {
    var lastTimeStamp: Long by LongZero
    var lastTime: Long by LongZero
    var cacheContent: String by StringPrefProperty
    var rawAppConfigContent: String by StringPrefProperty

    /**
     * These four mirror the four above, one for one, but for the SupportCondition content.
     */
    var lastTimeStampSupportCondition: Long by LongZero
    var lastTimeSupportCondition: Long by LongZero
    var cacheContentSupportCondition: String by StringPrefProperty
    var rawContentSupportCondition: String by StringPrefProperty
}
