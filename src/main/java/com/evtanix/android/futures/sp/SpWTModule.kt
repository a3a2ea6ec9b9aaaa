package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.StringPrefProperty

/**
 * ***************************************************
 * 说明: 封装外链相关的数据
 * ***************************************************
 */
object SpWTModule : SharedPref() {

    //日志参数
    var logLevel: String by StringPrefProperty

    //app版本号
    var appVersion: String by StringPrefProperty

}
