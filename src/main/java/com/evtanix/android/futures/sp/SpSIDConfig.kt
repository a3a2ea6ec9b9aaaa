/*
 * Persists the thsSID string as a static property for Java callers.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref

import unnamed.StringPrefProperty

object SpSIDConfig : SharedPref() {

    @JvmStatic
    var thsSID: String by StringPrefProperty

}
