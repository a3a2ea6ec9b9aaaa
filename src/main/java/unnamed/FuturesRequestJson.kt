/*
 * Builds the JSON body for one futures trade request and hands it to a TradeRequest. Callers
 * create it with a service name, call setAccount to add the account fields, optionally call putAll
 * with extra parameters, then call createTradeTask, which passes this object and the service name
 * on. createTradeTask throws IllegalArgumentException unless setAccount ran first. The put
 * overrides catch and log any JSONException, such as one for a null name, and return this, so
 * chained calls never break.
 */
package unnamed

import com.evtanix.android.weituo.account.WeituoYYBInfo
import com.evtanix.android.weituo.wtmodule.newwt.FuturesTradeApi
import org.json.JSONException
import org.json.JSONObject

class FuturesRequestJson : JSONObject {
    private val serviceName: String

    /**
     * Set only by setAccount; createTradeTask checks it.
     */
    private var accountSet = false
    /**
     * True only when serviceName is one of QUERY_COMMANDS; it stays false until setAccount runs.
     */
    var isQueryCommand = false
        private set
    /**
     * Needs both a query service name and an account whose wtType is CTP.
     */
    var isCtpAccount = false
        private set

    @Throws(JSONException::class)
    constructor(serviceName: String, json: String) : super(json) {
        this.serviceName = serviceName
    }

    constructor(serviceName: String) : super() {
        this.serviceName = serviceName
    }

    /**
     * Writes four account keys and sets both flags. For example, "query_asset" with a CTP account
     * sets both flags true, while "from_bank_to_future" leaves both false whatever the account.
     */
    fun setAccount(baseAccount: WeituoAccount): FuturesRequestJson {
        // 添加基础账户信息
        put("qsid", baseAccount.branchCode)
        put("wtid", baseAccount.clientId)
        put("investor_id", baseAccount.accountNo)
        put("yyb_info_des", baseAccount.accountInfo.displayName)
        accountSet = true
        // 如果是查询命令，判断是否是CTP账户
        isQueryCommand = QUERY_COMMANDS.contains(serviceName)
        isCtpAccount = isQueryCommand && baseAccount.accountInfo.wtType == WeituoYYBInfo.WtType.CTP
        return this
    }

    // 以下是重写常用方法，避免抛出异常
    override fun put(name: String?, value: Boolean): FuturesRequestJson {
        try {
            // The cast holds because JSONObject.put returns the same object. On failure the key is
            // not stored and this is returned unchanged.
            return super.put(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    override fun put(name: String?, value: Double): FuturesRequestJson {
        try {
            return super.put(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    override fun put(name: String?, value: Int): FuturesRequestJson {
        try {
            return super.put(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    override fun put(name: String?, value: Long): FuturesRequestJson {
        try {
            return super.put(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    override fun put(name: String?, value: Any?): FuturesRequestJson {
        try {
            return super.put(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    override fun putOpt(name: String?, value: Any?): FuturesRequestJson {
        try {
            return super.putOpt(name, value) as FuturesRequestJson
        } catch (e: Exception) {
            e.logException()
        }
        return this
    }

    /**
     * A null map adds nothing. Each value is dispatched by its runtime type, so boxed Int, Long,
     * Double and Boolean reach the primitive overloads and anything else goes through put(Any?).
     * Keys already present are overwritten, so params named like an account key replace what
     * setAccount wrote.
     */
    fun putAll(data: Map<String, Any?>?): FuturesRequestJson {
        data?.forEach { (name, value) ->
            when (value) {
                is Int -> put(name, value)
                is Long -> put(name, value)
                is Double -> put(name, value)
                is Boolean -> put(name, value)
                else -> put(name, value)
            }
        }
        return this
    }

    /**
     * The TradeRequest uses this object as its request data, so puts made after this call change
     * the same JSON.
     */
    fun createTradeTask(tradeApi: FuturesTradeApi): TradeRequest {
        // 先检查是否初始化了渠道账户信息
        // 抛出异常，强制设置
        require(accountSet) { "setAccount must be called" }
        return TradeRequest(this, serviceName, tradeApi)
    }

    companion object {
        /**
         * Service names treated as queries by setAccount.
         */
        private val QUERY_COMMANDS = listOf(
            "query_investor",
            "query_settlement_info",
            "query_asset",
            "query_order",
            "query_trade",
            "query_position",
            "query_margin_rate",
            "query_position_detail",
            "query_commission_rate",
            "query_max_order_volume",
            "query_trading_code",
            "query_trading_notice",
            "query_contract_bank",
            "query_account_register",
            "query_transfer_serial",
            "query_bank_account_money",
            "query_instrument",
            "query_settlement_confirm",
            "query_notice"
        )
    }
}
