/*
 * One transfer record parsed by Gson, with its time, account, amount, currency and status read
 * only through getters.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TradeRecord {

    @SerializedName("trade_time")
    private var tradeTime: String? = null

    @SerializedName("bank_account")
    private var bankAccount: String? = null

    @SerializedName("trade_amount")
    private var tradeAmount: Double? = null

    /**
     * A plain Int, so a missing currency_id key leaves 0 instead of null as with the other fields.
     */
    @SerializedName("currency_id")
    private var currencyId = 0

    @SerializedName("transfer_status")
    private var transferStatus: String? = null

    fun getTradeTime(): String? {
        return tradeTime
    }

    fun getBankAccount(): String? {
        return bankAccount
    }

    fun getTradeAmount(): Double? {
        return tradeAmount
    }

    fun getCurrencyId(): Int {
        return currencyId
    }

    fun getTransferStatus(): String? {
        return transferStatus
    }

}
