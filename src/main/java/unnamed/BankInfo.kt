/*
 * Bank id and bank name that Gson reads from the bank_id and bank_name keys, each null if absent
 * and read-only afterwards.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class BankInfo {

    @SerializedName("bank_id")
    private var bankId: String? = null

    @SerializedName("bank_name")
    private var bankName: String? = null

    fun getBankId(): String? {
        return bankId
    }

    fun getBankName(): String? {
        return bankName
    }
    
}
