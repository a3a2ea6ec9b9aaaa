package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.BooleanTrue

/**
 * ***************************************************
 * 说明:   系统设置相关SP
 * ***************************************************
 */
object SpSystemSeting : SharedPref() {

    /** 设置屏幕是否常亮 */
    var isScreenKeepOn: Boolean by BooleanTrue

    /** 设置屏幕截屏开关 */
    var screenShotState: Boolean by BooleanTrue
}
