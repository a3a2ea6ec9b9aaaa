/*
 * Checks the logged-in user's trade permissions as bits of a base-2 mask stored in the user's sid.
 * The sid is split on ';', an entry starting with "105" whose second ','-separated part is all 0s
 * and 1s supplies the mask, and hasFuturesPermission maps each market type to flag 2, 4 or 1.
 */
package unnamed

import android.text.TextUtils
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.util.HexinUtils

object TradePermission {

    @JvmStatic
    fun hasFlag1(): Boolean = hasFlag(1)

    @JvmStatic
    fun hasFlag4(): Boolean = hasFlag(4)

    @JvmStatic
    fun hasFlag2(): Boolean = hasFlag(2)

    @JvmStatic
    fun hasFuturesPermission(marketType: String?): Boolean =
        (MarketTypeUtils.isOneOf("67", marketType) && hasFlag2())
            || (MarketTypeUtils.isOneOf("66", marketType) && hasFlag4())
            || (MarketTypeUtils.isOneOf("129", marketType) && hasFlag1())

    // The "105" permission entry holds a binary bit mask
    private fun hasFlag(flag: Int): Boolean {
        val userInfo = MiddlewareProxy.getUserInfo()
        if (userInfo != null) {
            val sid = userInfo.sid
            val value = findPermissionValue(sid, "105")
            // A missing user, a missing entry or a mask under three digits all mean no permission;
            // "010" parses to 2 and passes only hasFlag2.
            if (!value.isNullOrEmpty() && value.length >= 3) {
                return try {
                    (flag and Integer.parseInt(value, 2)) > 0
                } catch (e: NumberFormatException) {
                    AppLog.logThrowable(e)
                    false
                }
            }
        }
        return false
    }

    private fun findPermissionValue(permissions: String?, key: String): String? {
        if (TextUtils.isEmpty(permissions) || TextUtils.isEmpty(key)) {
            return null
        }
        for (permission in HexinUtils.split(permissions, ";")) {
            if (permission.startsWith(key)) {
                val parts = HexinUtils.split(permission, ",")
                // A matching entry with no comma part ends the search with null, while a
                // non-binary value skips to the next entry.
                if (parts == null || parts.size <= 1) {
                    return null
                }
                if (isBinaryString(parts[1])) {
                    return parts[1]
                }
            }
        }
        return null
    }

    private fun isBinaryString(value: String?): Boolean {
        if (value.isNullOrEmpty()) {
            return false
        }
        for (i in 0 until value.length) {
            if (value[i] != '0' && value[i] != '1') {
                return false
            }
        }
        return true
    }
}
