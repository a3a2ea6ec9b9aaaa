/*
 * Maps the operator string of the sub id from DualCardDetection to carrier code 11, 12 or 13, else
 * -1, and caches the last refreshed result for getCardType.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.zenvivo.android.b2c.securityauth.utils.DualCardDetection

/**
 * Android 双卡 移动卡读取 联通卡读取 电信卡读取
 */
class SimCardInfo(
    private val context: Context
) : SimCardProvider {

    /**
     * Stays -1 until a refresh finds a ready SIM; a refresh with no SIM ready returns -1 without
     * updating it.
     */
    private var cachedCardType = -1;

    fun hasDualSim(): Boolean {
        return DualCardDetection.hasSimReady()
    }

    fun getSimCount(): Int {
        return DualCardDetection.getDataSubId()
    }

    fun getCarrierType(subId: Int): Int {
        val operator = DualCardDetection.getSimOperator(subId)
        if (TextUtils.isEmpty(operator)) {
            return -1
        }
        // Operator strings are trimmed first; any code outside the three groups gives -1.
        return when (operator.trim()) {
            "46000", "46002", "46007" -> 11
            "46001", "46006", "46009" -> 12
            "46003", "46005", "46011" -> 13
            else -> -1
        }
    }

    override fun getCardType(refresh: Boolean): Int {
        if (refresh.not()) {
            return cachedCardType
        }
        var cardType = -1;
        val hasSim = hasDualSim()
        if (hasSim.not()) {
            return cardType
        }
        val subId = getSimCount()
        cardType = when (getCarrierType(subId)) {
            11 -> 11
            12 -> 12
            13 -> 13
            else -> cardType
        }
        cachedCardType = cardType
        return cardType

    }
}
