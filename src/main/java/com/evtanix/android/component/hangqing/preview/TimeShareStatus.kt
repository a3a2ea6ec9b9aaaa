package com.evtanix.android.component.hangqing.preview

import com.common.library.sp.SharedPref
import unnamed.BooleanFalse
import unnamed.BooleanTrue

/**
 * Manager class for storing status relative to time share
 */
object TimeShareStatus : SharedPref() {
    /**
     * Both values are read and written through the BooleanFalse and BooleanTrue delegates, not
     * through plain fields.
     */
    // The delegated properties' private setters are renamed so they do not clash with the
    // @JvmStatic setters below, which have the same JVM signature.
    @set:JvmName("storeHasOpenedTimeShare")
    private var hasOpenedTimeShare by BooleanFalse
    @set:JvmName("storeFirstShow")
    private var isFirstShow by BooleanTrue

    /**
     * has opened time share
     */
    @JvmStatic
    fun setHasOpenedTimeShare(hasOpenedTimeShare: Boolean) {
        this.hasOpenedTimeShare = hasOpenedTimeShare
    }

    @JvmStatic
    fun getHasOpenedTimeShare2(): Boolean {
        return hasOpenedTimeShare
    }

    /**
     * is first show time share
     */
    @JvmStatic
    fun setFirstShow(firstShow: Boolean) {
        isFirstShow = firstShow
    }

    @JvmStatic
    fun isFirstShow2(): Boolean {
        return isFirstShow
    }

}
