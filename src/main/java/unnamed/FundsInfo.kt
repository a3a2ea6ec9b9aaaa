/*
 * Holds the withdrawable amount Gson reads from the withdrawalable_funds key, null if that key is
 * missing.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class FundsInfo {

    @SerializedName("withdrawalable_funds")
    private var withdrawableFunds: Double? = null

    fun getWithdrawableFunds(): Double? {
        return withdrawableFunds
    }
    
}
