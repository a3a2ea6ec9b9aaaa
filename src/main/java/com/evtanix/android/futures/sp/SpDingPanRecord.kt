/*
 * Singleton of two boolean and two integer fields, each read and written through a delegate.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import unnamed.BooleanFalse
import unnamed.IntegerZero

object SpDingPanRecord : SharedPref() {
    @JvmStatic
    var isDingPanOpened: Boolean by BooleanFalse
    @JvmStatic
    var floatWindowSize: Int by IntegerZero
    @JvmStatic
    var hasClickedDingPanAdBar: Boolean by BooleanFalse
    @JvmStatic
    var floatPaneLocation: Int by IntegerZero

}
