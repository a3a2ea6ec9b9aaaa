/*
 * Carries the amount Gson reads from the bank_fetch_amount key, null when that key is absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class BankFetchResult {

    @SerializedName("bank_fetch_amount")
    private var bankFetchAmount: Double? = null

    fun getBankFetchAmount(): Double? {
        return bankFetchAmount
    }
    
}
