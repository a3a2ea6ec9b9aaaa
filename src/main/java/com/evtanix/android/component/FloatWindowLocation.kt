/*
 * Two positions a float window can take: middle or bottom.
 */
package com.evtanix.android.component

enum class FloatWindowLocation {
    MIDDLE,
    BOTTOM
}
