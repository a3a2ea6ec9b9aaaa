/*
 * Runs one trade service call: the JSON body goes out through FuturesTradeApi under a numeric
 * request id, and the reply returns through onSuccess or onError. A caller picks the result type
 * with expectType or expectListType, which attaches a ResultDispatcher; without one, the request
 * stays inactive. setCallback hands the dispatcher to FuturesTradeApiThread, and execute queues
 * CTP-account requests in TradeRequestQueue or sends the rest directly. Every final outcome passes
 * through finish() before the dispatcher converts the reply or reports the error to the callback.
 */
package unnamed

import android.os.Message
import com.google.gson.reflect.TypeToken
import com.evtanix.android.futures.R
import com.evtanix.android.weituo.wtmodule.newwt.FuturesTradeApi
import com.evtanix.plat.android.HexinApplication
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class TradeRequest(
    private val jsonData: FuturesRequestJson,
    private val serviceName: String,
    private val absTradeApi: FuturesTradeApi
) {

    /**
     * Set only by ResultDispatcher's init block; while it is null, isActive is false, so the
     * request can neither send nor accept a reply.
     */
    private var dispatcher: ResultDispatcher<*>? = null
    private var retryCount = 0
    private var retryEnabled = true
    @Volatile private var finished = false
    private var pendingMessage: Message? = null
    private val maxRetries = 3
    /**
     * Drawn on first read and then fixed, so resends after an error reuse the same id.
     */
    val requestId: Int by lazy { generateId() }
    private var timeout = 20000

    companion object {
        private var requestCounter = 0
        private val handler = TradeDialogHandler

        // Ids run from 1 up to 99999, then start over at 1
        @Synchronized
        private fun generateId(): Int {
            requestCounter++
            if (requestCounter >= 100000) {
                requestCounter = 1
            }
            return requestCounter
        }

        @JvmStatic
        fun createJsonData(serviceName: String): FuturesRequestJson = FuturesRequestJson(serviceName)

        @JvmStatic
        fun createJsonData(serviceName: String, json: String): FuturesRequestJson =
            FuturesRequestJson(serviceName, json)
    }

    fun getJsonData(): FuturesRequestJson = jsonData

    fun getServiceName(): String = serviceName

    fun getDispatcher(): ResultDispatcher<*>? = dispatcher

    fun disableRetry(): TradeRequest {
        retryEnabled = false
        return this
    }

    fun <T> expectType(rsp: Class<T>): ResultDispatcher<T> =
        ResultDispatcher(this, rsp)

    fun <T : ArrayList<*>> expectListType(rsp: TypeToken<T>): ResultDispatcher<T> =
        ResultDispatcher(this, rsp.type)

    private fun finish() {
        // Setting the flag first turns every later onSuccess, onError, fail, send and cancel into
        // a no-op; the held message 5 goes out at most once because it is cleared right after.
        finished = true
        absTradeApi.unbindApiBuilderAndRequestId(requestId)
        pendingMessage?.sendToTarget()
        pendingMessage = null
    }

    private val isActive: Boolean get() = dispatcher != null && !finished

    fun onSuccess(pbjson: String) {
        if (!isActive) return
        // finish() runs before parsing, so a duplicate reply is ignored and message 5 goes out
        // before the callback; the queue resumes only afterwards.
        finish()
        dispatcher!!.handleResponse(pbjson)
        TradeRequestQueue.getInstance().resume(this)
    }

    fun onError(code: Int, errorMsg: String) {
        if (!isActive) return

        retryCount++
        if (serviceName != "logout" && serviceName != "login") {
            // Outside login and logout, -10000004 is reported as -10000005, which handleError
            // routes to onStatus instead of onError, and then an automatic login starts.
            if (code == -10000004) {
                fail(-10000005, errorMsg)
                TradeServiceFacade.autoLogin()
                return
            }
            // Query commands are sent again on code -3, up to maxRetries times
            if (jsonData.isQueryCommand && retryCount <= maxRetries && code == -3) {
                // retryCount counts every error, so with maxRetries 3 a query is resent after its
                // first, second and third -3 error, and the fourth one fails; execute reuses the
                // same requestId.
                dispatcher!!.execute()
                return
            }
        }

        // Code 7 swaps errorMsg for the localized timeout text.
        val displayMsg = if (code != 7) {
            errorMsg
        } else {
            HexinApplication.getHxApplication().resources.getString(R.string.trade_request_timeout)
        }
        fail(code, displayMsg)
        TradeRequestQueue.getInstance().resume(this)
    }

    private fun fail(code: Int, errorMsg: String) {
        if (!isActive) return
        finish()
        dispatcher!!.handleError(code, errorMsg)
    }

    /**
     * Only an unfinished request is touched: it is finished, cancelMsg is called for its id, and
     * TradeRequestQueue removes it.
     */
    private fun cancel(): TradeRequest {
        if (finished) return this
        finish()
        absTradeApi.cancelMsg(requestId)
        TradeRequestQueue.getInstance().dequeue(this)
        return this
    }

    protected fun send(): Boolean {
        if (!isActive) return false
        if (doSend() && retryEnabled) {
            // Rechecked after sending: if the request has already finished, no messages are
            // posted, so message 5 is never left waiting for a finish() that already ran; nothing
            // is posted either when retry is disabled.
            if (!isActive) return true
            // Message 6 goes out now; message 5 is held until the request finishes
            handler.obtainMessage(6, this).sendToTarget()
            pendingMessage = handler.obtainMessage(5, this)
        }
        return true
    }

    private fun doSend(): Boolean {
        // The id is bound before sendMsg and unbound on a negative result, which is then passed to
        // onError as the error code with a generic message.
        absTradeApi.bindApiBuilderAndRequestId(requestId, this)
        val result = absTradeApi.sendMsg(serviceName, jsonData.toString(),
            dispatcher!!.isList(), requestId, timeout)
        if (result < 0) {
            absTradeApi.unbindApiBuilderAndRequestId(requestId)
            val msg = HexinApplication.getHxApplication()
                .resources.getString(R.string.trade_condition_error2)
            onError(result, msg)
            return false
        }
        return true
    }

    class ResultDispatcher<T>(
        private val tradeApiBuilder: TradeRequest,
        private val type: Type
    ) {
        private val rawClass: Class<*>
        private var isList = false
        private var callback: ResultCallback2<T>? = null
        private var listenerSet = false

        init {
            tradeApiBuilder.dispatcher = this
            // For TypeToken<ArrayList<TradeRecord>>, rawClass becomes TradeRecord and isList is
            // true; a raw type other than an ArrayList throws IllegalArgumentException. A plain
            // Class is taken as is, and only JSONArray makes it a list.
            if (type is ParameterizedType) {
                val actualType = type.actualTypeArguments[0]
                rawClass = actualType as Class<*>
                val rawType = type.rawType as Class<*>
                if (!ArrayList::class.java.isAssignableFrom(rawType)) {
                    throw IllegalArgumentException("type must be ArrayList<object>")
                }
                isList = true
            } else {
                rawClass = type as Class<*>
                if (JSONArray::class.java.isAssignableFrom(rawClass)) {
                    isList = true
                }
            }
        }

        fun getRequest(): TradeRequest = tradeApiBuilder

        fun isList(): Boolean = isList

        fun execute() {
            if (tradeApiBuilder.getJsonData().isCtpAccount) {
                TradeRequestQueue.getInstance().enqueue(tradeApiBuilder)
            } else {
                tradeApiBuilder.send()
            }
        }

        fun disableRetry(): ResultDispatcher<T> {
            tradeApiBuilder.disableRetry()
            return this
        }

        /**
         * The request is cancelled first, then -10000005 with an empty message reaches the
         * callback's onStatus, if a callback is set.
         */
        fun abort(): ResultDispatcher<T> {
            tradeApiBuilder.cancel()
            handleError(-10000005, "")
            return this
        }

        /**
         * Only the first call stores the callback and posts this dispatcher to
         * FuturesTradeApiThread; later calls change nothing.
         */
        fun setCallback(resultCallback: ResultCallback2<T>?): ResultDispatcher<T> {
            if (listenerSet) return this
            listenerSet = true
            callback = resultCallback
            FuturesTradeApiThread.getInstance().postTask(this)
            return this
        }

        fun handleResponse(pbjson: String) {
            // With no callback set, the reply is dropped; a list reply must parse as a JSONArray
            // even when Gson builds the final list, and any exception becomes error -10000001.
            val cb = callback ?: return
            try {
                val result: Any? = if (isList) {
                    val jsonArray = JSONArray(pbjson)
                    if (JSONArray::class.java.isAssignableFrom(rawClass)) {
                        jsonArray
                    } else {
                        GsonUtil.fromJsonList(pbjson, rawClass)
                    }
                } else {
                    when {
                        String::class.java.isAssignableFrom(rawClass) -> pbjson
                        JSONObject::class.java.isAssignableFrom(rawClass) ->
                            SafeJsonObject.parse(pbjson)
                        else -> GsonUtil.fromJson(pbjson, rawClass)
                    }
                }
                @Suppress("UNCHECKED_CAST")
                cb.onSuccess(result as (T & Any))
            } catch (e: Exception) {
                e.printStackTrace()
                val msg = HexinApplication.getHxApplication()
                    .resources.getString(R.string.trade_condition_error)
                handleError(-10000001, msg)
            }
        }

        fun handleError(code: Int, errorMsg: String) {
            val cb = callback ?: return
            if (code == -10000005) {
                cb.onStatus(code, errorMsg)
            } else {
                cb.onError(code, errorMsg)
            }
        }
    }
}
