/*
 * Exposes futures bank-transfer and fund services as RxJava Observables. For each subscription,
 * createObservable builds a FuturesRequestJson from the last login account and the params, starts
 * a TradeRequest and turns its callback into either onNext followed by onComplete, or a single
 * onError carrying a ServerException. Disposing the subscription aborts the request. The work
 * subscribes on the io scheduler, and results are delivered on the Android main thread.
 * createRpcObservable adds one more step, which converts the raw JSONObject or JSONArray reply
 * into a typed model through Gson. The two transfer calls skip that step and return the raw
 * JSONObject.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.evtanix.android.weituo.wtmodule.newwt.FuturesTradeApi
import com.evtanix.android.weituo.wtmodule.newwt.ServerException
import org.json.JSONArray
import org.json.JSONObject

/**
 * 交易接口
 */
object TradeApi {

    /**
     * 通用请求操作封装
     * @param serviceName 服务名
     * @param dataCls 数据类型
     * @param params 请求参数
     */
    private fun <T : Any?> createObservable(serviceName: String, dataCls: Class<T>, params: Map<String, Any?>?): Observable<T?> {
        // Without a last login account, the emitter gets an IllegalStateException error.
        return Observable.create(ObservableOnSubscribe<T?> { emitter: ObservableEmitter<T?> ->
            val inst = WeituoAccountManager.getInstance()
            // Read when each subscription starts, not when the Observable is built, so a later
            // login is picked up.
            val account = inst.lastLoginAccount
            if (account != null) {
                // setAccount runs before putAll, so entries in params can overwrite the account
                // keys. It also has to come before createTradeTask, which requires it.
                val tradeTask =
                    TradeRequest.createJsonData(serviceName).setAccount(account).putAll(params).createTradeTask(FuturesTradeApi)
                        .expectType(dataCls)
                // Both outcomes reach the emitter: a success emits one value and completes, and a
                // failure becomes a ServerException with the same code and message.
                tradeTask.setCallback(object : ResultCallback2<T> {
                    override fun onSuccess(value: T & Any) {
                        emitter.onNext(value)
                        emitter.onComplete()
                    }

                    override fun onError(errorId: Int, errorMessage: String) {
                        emitter.onError(ServerException(errorId, errorMessage))
                    }
                })
                // Disposing the subscriber calls abort on this task.
                emitter.setCancellable(Cancellable { tradeTask.abort() })
            } else {
                emitter.onError(IllegalStateException("No logged in account"))
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 通用请求操作封装
     * @param serviceName 服务名
     * @param requestDataCls 原始数据类
     * @param responseDataType 响应数据类型
     * @param params 请求参数
     * @return 请求结果
     */
    private fun <T :Any?,R> createRpcObservable(
        serviceName: String, requestDataCls: Class<T>,
        responseDataType: TypeToken<R>, params: Map<String, Any?>? = null
    ): Observable<R> {
        // The reply is turned back into text and parsed by Gson into the TypeToken's type; for
        // example, a JSONArray reply to "query_account_register" becomes a List<BankAccount>.
        return createObservable(serviceName, requestDataCls, params).map(Function<T?, R> { json -> GsonUtil.fromJson(json.toString(), responseDataType.type) })
    }

    /* -------------------入金接口---------------------*/

    /**
     * 查询签约银行信息
     * @return List 签约银行账号信息集合
     */
    @JvmStatic
    val bankSheet: Observable<List<BankAccount>>
        get() = createRpcObservable("query_account_register", JSONArray::class.java, object : TypeToken<List<BankAccount>>() {})

    /**
     * 签约银行列表
     * [BankInfo]
     */
    @JvmStatic
    val bankList: Observable<List<BankInfo>>
        get() = createRpcObservable("query_contract_bank", JSONArray::class.java, object : TypeToken<List<BankInfo>>() {})

    /**
     * 查询期货账户资金，银行账户余额
     * @param params 请求参数
     */
    @JvmStatic
    fun queryBankAccountMoney(params: Map<String, Any?>): Observable<BankFetchResult> {
        // This name is in QUERY_COMMANDS, so the request is marked as a query.
        return createRpcObservable("query_bank_account_money", JSONObject::class.java, object : TypeToken<BankFetchResult>() {}, params)
    }

    @JvmStatic
    fun transferBankToFuture(params: Map<String, Any?>): Observable<JSONObject?> {
        // Not a query name, so isQueryCommand stays false, and the caller gets the raw JSONObject.
        return createObservable("from_bank_to_future", JSONObject::class.java, params)
    }


    /* -------------------出金接口---------------------*/

    /**
     * 查询账户资金
     * @return 资金数据
     */
    @JvmStatic
    fun queryAsset(): Observable<FundsInfo> {
        // Sends only the account fields, with no extra params.
        return createRpcObservable("query_asset", JSONObject::class.java, object : TypeToken<FundsInfo>() {})
    }

    /**
     * 期货账户转出到银行
     * @param params 请求参数
     */
    @JvmStatic
    fun transferFutureToBank(params: Map<String, Any?>): Observable<JSONObject?> {
        return createObservable("from_future_to_bank", JSONObject::class.java, params)
    }

    /**
     * 查询入金和出金的转账记录
     * @return 期货转银行/银行转期货的转账记录流水
     * [TradeRecord]
     */
    @JvmStatic
    fun queryTransferSerial(): Observable<List<TradeRecord>> {
        return createRpcObservable("query_transfer_serial", JSONArray::class.java, object : TypeToken<List<TradeRecord>>() {})
    }

}
