/*
 * Bank account data that Gson fills from JSON; only the bank name can be set afterwards, and all
 * other fields are read through getters.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class BankAccount {

    @SerializedName("bank_id")
    private var bankId: String? = null

    @SerializedName("currency_id")
    private var currencyId = 0

    @SerializedName("bank_account")
    private var bankAccount: String? = null

    @SerializedName("bank_name")
    private var bankName: String? = null

    /**
     * With no SerializedName, Gson reads these from keys named like the fields, and "0000" stays
     * when such a key is absent.
     */
    private var secondaryCode: String? = "0000"
    private var tertiaryCode: String? = "0000"

    fun getBankId(): String? {
        return bankId
    }

    fun getCurrencyId(): Int {
        return currencyId
    }

    fun getBankAccount(): String? {
        return bankAccount
    }

    fun setBankName(name: String?) {
        bankName = name
    }

    fun getBankName(): String? {
        return bankName
    }

    fun getSecondaryCode(): String? {
        return secondaryCode
    }

    fun getTertiaryCode(): String? {
        return tertiaryCode
    }

}
