/*
 * Two size states for a float window: standard or big.
 */
package com.evtanix.android.component

enum class FloatWindowSizeState {
    STANDARD,
    BIG
}
