/*
 * Routes futures trade server callbacks to their handlers. A caller binds a TradeRequest to its
 * request id, and a later success or error reply for that id unbinds the request and passes it the
 * data, so each request is answered at most once. Push messages are dispatched by method name to
 * order routing, the IP pool and relogin, the trade date, contract refresh or the event bus.
 * Binary log buffers are parsed into log entries and handed to the log manager.
 */
package com.evtanix.android.weituo.wtmodule.newwt

import android.util.SparseArray
import com.evtanix.android.weituo.wtmodule.AbsTradeApi
import java.io.ByteArrayInputStream
import java.io.IOException
import unnamed.AppLog
import unnamed.ContractConfigManager
import unnamed.IpPoolManager
import unnamed.LoginManager
import unnamed.NamedString
import unnamed.ReadStream
import unnamed.SafeJsonObject
import unnamed.TradeDayManager
import unnamed.TradeLogEntry
import unnamed.TradeLogManager
import unnamed.TradeOrderRouter
import unnamed.TradeRequest
import org.greenrobot.eventbus.EventBus
import unnamed.optObject

object FuturesTradeApi: AbsTradeApi() {
    private var sparseArray:SparseArray<TradeRequest> = SparseArray()

    @Synchronized
    fun bindApiBuilderAndRequestId(requestId: Int, tradeApiBuilder: TradeRequest) {
        // An id that is already bound keeps its first request, and the new one is silently
        // dropped.
        if (sparseArray.get(requestId) != null)
            return
        sparseArray.put(requestId,tradeApiBuilder)
    }

    @Synchronized
    fun unbindApiBuilderAndRequestId(requestId:Int):TradeRequest? {
        // Removing the entry on lookup makes a second reply for the same id, or an unknown id,
        // yield null.
        val tradeRequest = sparseArray.get(requestId)
        if (tradeRequest!= null) {
            sparseArray.remove(requestId)
            return tradeRequest
        }
        return null
    }

    override fun onReceiveError(methodName: String, errorCode: Int, errorMsg: String, request_id: Int) {
        // A reply whose id was never bound, or was already answered, is ignored.
        val bindApiBuilderAndRequestId = unbindApiBuilderAndRequestId(request_id)
        if (bindApiBuilderAndRequestId != null) {
            bindApiBuilderAndRequestId.onError(errorCode, errorMsg)
        }
    }

    override fun onReceiveSuc(methodName: String, jsonData: String, request_id: Int) {
        val bindApiBuilderAndRequestId = unbindApiBuilderAndRequestId(request_id)
        if (bindApiBuilderAndRequestId != null) {
            bindApiBuilderAndRequestId.onSuccess(jsonData)
        }
    }

    override fun onPush(methodName: String, jsonData: String) {
        // Method names not matched below are ignored.
        when (methodName) {
            "futures_push_order_insert", "futures_push_order_cancel"  -> {
                TradeOrderRouter.dispatchOrderPush(methodName,jsonData)
            }
            "futures_push_app" -> {
                TradeOrderRouter.dispatchPush(jsonData)
            }
            "futures_push_front_disconnected" -> {
                val safeJSONObject = SafeJsonObject.parse(jsonData)
                val ipPort = safeJSONObject.optString("ip_port")
                val qsid = safeJSONObject.optString("qsid")
                // 首次连接失败断开的话，就删除该ip
                if (safeJSONObject.optBoolean("first_time_connect_fail")) {
                    IpPoolManager.getInstance().removeIp(qsid, ipPort)
                }
                // 再次登录
                LoginManager.getInstance().handleRelogin(ipPort)
            }
            // 登录返回，更新交易日
            "futures_push_auto_login_result" -> {
                var safeJSONObject = SafeJsonObject.parse(jsonData)
                val errCode = safeJSONObject.optString("status_code")
                // Only status_code "0" updates the trade date; any other code leaves the stored
                // date unchanged.
                if ("0" == errCode) {
                    //获取服务器端返回的交易日
                    val trade_date = safeJSONObject.optObject("result").optString("trade_date")
                    TradeDayManager.getInstance().latestDate = trade_date
                }
            }
            "futures_push_unknown_instrument" -> {
                // 找不到合约，刷新合约数据
                ContractConfigManager.getInstance().refreshAt(-100L)
            }
            "topic.changed.condition","topic.trigger.condition" -> {
                // 条件单触发和变更
                EventBus.getDefault().post(NamedString(jsonData));
            }
        }


    }

    override fun receiveLog(buffer: ByteArray) {
        super.receiveLog(buffer)
        val readStream = ReadStream(ByteArrayInputStream(buffer))
        val tradeLogEntry = TradeLogEntry.obtain()
        try {
            // The header is read in order: type, qsId, then content length, each an int.
            tradeLogEntry.type = readStream.readInt()
            tradeLogEntry.qsId = readStream.readInt()
            val contentLen = readStream.readInt()
            // The content begins at byte 12, just past the three 4-byte ints, and is decoded with
            // the platform default charset.
            tradeLogEntry.content = String(buffer, 3 * 4, contentLen)
            // The entry is added only if every read succeeds; on IOException it is logged and not
            // added.
            TradeLogManager.getInstance().addLog(tradeLogEntry)
        } catch (e: IOException) {
            AppLog.logThrowable(e)
        } finally {
            try {
                // Runs in finally, so the stream is closed whether parsing succeeded or failed.
                readStream.close()
            } catch (e: IOException) {
                AppLog.logThrowable(e)
            }
        }
    }


}
