/*
 * Wraps a native futures trading library behind one singleton. Each public call follows the same
 * pattern: read the last logged-in account from WeituoAccountManager, build a named JSON request
 * with TradeRequest, run it through FuturesTradeApi and turn the typed result into whatever the
 * caller expects. Callers get either a StructReceiver struct (MessageStruct, DataPacket,
 * StuffTableStruct, BinaryMessage) or a forwarded ResultCallback2. When no account has logged in,
 * nearly every query returns null and sends nothing. init must run before any request so that the
 * library is loaded, and the account must be logged in through login or loginWithToken before
 * account queries mean anything.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpWTModule
import com.evtanix.android.weituo.wtmodule.AbsTradeApi
import com.evtanix.android.weituo.wtmodule.newwt.FuturesTradeApi
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.middleware.data.mobile.StuffTableStruct
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import org.json.JSONObject
import java.util.Hashtable

object TradeServiceFacade {

    /**
     * Holds "0". initAppInfo sends it as logLevel when SpWTModule has no level stored.
     */
    private val zeroText = 0.toString()

    /**
     * Orders rows by their stock_code text using plain String.compareTo, which is case-sensitive
     * and character by character. "AB1" sorts before "B1". A row with no stock_code yields "" from
     * optString and so sorts first. queryOpenOrders uses it.
     */
    private object StockCodeComparator : Comparator<JSONObject> {
        override fun compare(o1: JSONObject, o2: JSONObject): Int {
            val s = o1.optString("stock_code")
            val s1 = o2.optString("stock_code")
            return s.compareTo(s1)
        }
    }

    /**
     * Loading is asynchronous, so this returns before the library is ready. The activity lifecycle
     * callbacks are registered only once the load succeeds. A failed load only records a tracking
     * event and registers nothing, so later FuturesTradeApi calls run against a library that did
     * not load.
     */
    fun init(application: Application) {
        AbsTradeApi.loadLibrary(application, object : LibraryLoader.LoadListener {
            override fun onLoaded() {
                application.registerActivityLifecycleCallbacks(FuturesTradeApi.ActivityCallbacks())
            }

            override fun onError(throwable: Throwable) {
                // The failure is recorded with a false flag under this key. The throwable itself
                // is not logged or rethrown.
                BehaviorTracker.logPageToggle("load_fail_weituosdk", false)
            }
        })
    }

    /**
     * True only when a last-login account exists and reports isStatusEight. With no account it is
     * false, as it is when that status check fails.
     */
    fun isLoggedIn(): Boolean {
        val accountManager = WeituoAccountManager.getInstance()
        val account = accountManager.getLastLoginAccount()
        if (account != null) {
            return account.isStatusEight()
        }
        return false
    }

    fun release(ipStr: String) {
        FuturesTradeApi.release(ipStr)
    }

    fun sendLogMsg(logId: String, qsidWtid: String, msg: String) {
        FuturesTradeApi.sendLogMsg(logId, qsidWtid, msg)
    }

    fun initProductInfo(productInfoJson: String) {
        FuturesTradeApi.initProductInfo(productInfoJson)
    }

    /**
     * Sends the client's session context to the native library as one JSON string. The user id,
     * session id, client version and client IP come from shared managers at the moment of the
     * call, so call it again whenever any of them changes.
     */
    fun initAppInfo() {
        val obj = JSONObject().put("user_id", MiddlewareProxy.getUserId())
            .put("mobile_session_id", ServerTimeManager.sessionId)
            .put("client_version", HardwareConfigManager.fullAppletVersion)
            .put("client_ip", ServerTimeManager.clientIp)
            .put("futures_log_send_elk_type", "1").put("client_type", 3)
        // May be null or empty. TextUtils.isEmpty covers both, and either case falls back to
        // zeroText.
        val logLevel = SpWTModule.logLevel
        obj.put("logLevel", if (TextUtils.isEmpty(logLevel)) zeroText else logLevel)
            .put("server_millis_time", ServerTimeManager.getServerTimeMillis().toString())
        FuturesTradeApi.initAppInfo(obj.toString())
    }

    /**
     * Two steps run in a chain. First a login without position sync, with retry on. Only when that
     * login succeeds is an auth token requested for the same device and login data. The dispatcher
     * returned is the login's, so aborting it cannot reach the auth-token request once that has
     * started. With no last-login account, nothing is sent and the result is null.
     */
    fun loginWithToken(
        transLoginInfo: AccountBindingInfo,
        tokenLoginData: String,
        deviceId: String,
        callback: StructReceiver
    ): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            // The account captured here, before the login runs, is the one later passed to
            // requestAuthToken, not the account inside transLoginInfo.
            return loginWithoutPositionSync(transLoginInfo, true, object : ResultCallback2<String> {
                override fun onSuccess(obj: String) {
                    requestAuthToken(account, deviceId, tokenLoginData, callback)
                }

                override fun onError(code: Int, errorMsg: String) {
                    // Login failures reach the caller as the struct DialogFactory3 builds from the
                    // code and message, not as a MessageStruct.
                    val errorStruct = DialogFactory3.createDialog(code, errorMsg)
                    callback.receiveStruct(errorStruct)
                }
            })
        }
        return null
    }

    /**
     * Asks the server to encrypt a token for this device. The encrypt time comes from server time
     * in seconds, not from the device clock. The reply's login_token and encrypt_time are repacked
     * under new keys and handed to the caller as raw bytes.
     */
    private fun requestAuthToken(account: WeituoAccount, deviceId: String, loginData: String, callback: StructReceiver) {
        val encryptTime = ServerTimeManager.getServerTimeSeconds()
        TradeRequest.createJsonData("auth_token_encrypt").setAccount(account)
            .put("device_id", deviceId).put("encrypt_time", encryptTime).put("loginData", loginData)
            .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            .setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    val result = SafeJsonObject.create()
                    result.put("wt_token", obj.optString("login_token"))
                    result.put("time", obj.optString("encrypt_time"))
                    // The JSON text is encoded as UTF-8 before it goes into BinaryMessage. The
                    // receiver must decode it with the same charset to read wt_token and time
                    // back.
                    val bytes = result.toString().toByteArray(Charsets.UTF_8)
                    callback.receiveStruct(BinaryMessage(5, bytes, null))
                }

                override fun onError(code: Int, errorMsg: String) {
                    callback.receiveStruct(DialogFactory3.createDialog(code, errorMsg))
                }
            })
    }

    /**
     * On success the four account fields go into a DataPacket keyed by integers. On failure the
     * caller gets a MessageStruct(1) that holds only the error text.
     */
    fun queryBeldaviaAccount(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("query_beldavia_account_token").setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
                .setCallback(object : ResultCallback2<JSONObject> {
                    override fun onSuccess(obj: JSONObject) {
                        val packet = DataPacket()
                        val hashtable = Hashtable<Int, String>()
                        // Hashtable rejects null values, but optString returns "" for a missing
                        // key. So all four entries are always present, and they may be empty.
                        hashtable.put(2295, obj.optString("account_id"))
                        hashtable.put(2305, obj.optString("participant_id"))
                        hashtable.put(2306, obj.optString("secret_key_id"))
                        hashtable.put(2307, obj.optString("account_token"))
                        packet.setData(hashtable)
                        callback.receiveStruct(packet)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        val message = MessageStruct(1)
                        message.setContent(errorMsg)
                        callback.receiveStruct(message)
                    }
                })
        }
        return null
    }

    /**
     * The trading day is passed through unchanged as settlement_info_trading_day. A success
     * delivers the settlement text as the content of a MessageStruct with id 3222. A failure
     * delivers a MessageStruct(1) with the error text and no id.
     */
    fun querySettlementInfo(tradingDay: String, callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("query_settlement_info").setAccount(account)
                .put("settlement_info_trading_day", tradingDay)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
                .setCallback(object : ResultCallback2<JSONObject> {
                    override fun onSuccess(jsonobj: JSONObject) {
                        val s = jsonobj.optString("settlement_info_content")
                        val message = MessageStruct(1)
                        message.setId(3222)
                        message.setContent(s)
                        callback.receiveStruct(message)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        val message = MessageStruct(1)
                        message.setContent(errorMsg)
                        callback.receiveStruct(message)
                    }
                })
        }
        return null
    }

    /**
     * The reply body is expected as a String and is ignored. Success delivers an empty message
     * with id 3239. Failure delivers id 3240 with the error text.
     */
    fun confirmSettlementInfo(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("confirm_settlement_info").setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(String::class.java)
                .setCallback(object : ResultCallback2<String> {
                    override fun onSuccess(obj: String) {
                        val message = MessageStruct(1)
                        message.setId(3239)
                        callback.receiveStruct(message)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        val message = MessageStruct(1)
                        message.setId(3240)
                        message.setContent(errorMsg)
                        callback.receiveStruct(message)
                    }
                })
        }
        return null
    }

    fun queryInvestor(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("query_investor").setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
                .setCallback(object : ResultCallback2<JSONObject> {
                    // Only open_date is kept from the investor reply, under key 2308. Every other
                    // field is dropped.
                    override fun onSuccess(obj: JSONObject) {
                        val packet = DataPacket()
                        val s = obj.optString("open_date")
                        val hashtable = Hashtable<Int, String>()
                        hashtable.put(2308, s)
                        packet.setData(hashtable)
                        callback.receiveStruct(packet)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        val message = MessageStruct(1)
                        message.setContent(errorMsg)
                        callback.receiveStruct(message)
                    }
                })
        }
        return null
    }

    /**
     * Unlike most queries here, the dispatcher is built first and returned with its exact String
     * type once the callback is attached. Success delivers id 3002 with no content. Failure
     * delivers id 3003 with the error text.
     */
    fun updateUserPassword(oldPassword: String, newPassword: String, callback: StructReceiver): TradeRequest.ResultDispatcher<String>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("user_password_update").setAccount(account)
                .put("old_password", oldPassword).put("new_password", newPassword)
                .createTradeTask(FuturesTradeApi).expectType(String::class.java)
            request.setCallback(object : ResultCallback2<String> {
                override fun onSuccess(obj: String) {
                    val message = MessageStruct(1)
                    message.setId(3002)
                    callback.receiveStruct(message)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setId(3003)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * Built the same way as updateUserPassword, but sent as trading_account_password_update with
     * ids 3215 on success and 3216 on failure.
     */
    fun updateTradingAccountPassword(oldPassword: String, newPassword: String, callback: StructReceiver): TradeRequest.ResultDispatcher<String>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("trading_account_password_update").setAccount(account)
                .put("old_password", oldPassword).put("new_password", newPassword)
                .createTradeTask(FuturesTradeApi).expectType(String::class.java)
            request.setCallback(object : ResultCallback2<String> {
                override fun onSuccess(obj: String) {
                    val message = MessageStruct(1)
                    message.setId(3215)
                    callback.receiveStruct(message)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setId(3216)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * Does nothing for a null account or one where isUpdated is false. Otherwise it clears local
     * state before anything is sent, so the account no longer reports a logged-in status while the
     * logout request is still in flight.
     */
    fun logout(account: WeituoAccount?) {
        if (account != null && account.isUpdated()) {
            account.clearStatus()
            // Releases this account's entries in the shared request queue. The logout task is
            // created only after this call.
            TradeRequestQueue.getInstance().release(account)
            // The logout runs once, with no retry and a null callback. Its result and any error
            // are never seen by a caller.
            TradeRequest.createJsonData("logout").setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(String::class.java)
                .disableRetry().setCallback(null)
        }
    }

    /**
     * Picks one of three paths. With no last-login account it does nothing. An account that
     * reports isStatusEight re-logs in from the server. An account that only reports
     * isAnyStatusEight gets a fresh login that syncs positions, provided it has a seat code.
     */
    fun autoLogin() {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount() ?: return
        if (account.isStatusEight()) {
            WeituoLoginHelper.getInstance().reLoginFromServer(null)
            return
        }
        if (account.isAnyStatusEight()) {
            // Without a seat code, no AccountBindingInfo can be built, so the account is left as
            // it is.
            if (TextUtils.isEmpty(account.getSeatCode())) {
                return
            }
            // Runs with retry off and no callback, so the outcome shows only through whatever
            // state the login updates, such as the latest trade date.
            login(AccountBindingInfo(account, account.getSeatCode(), 0), false, null)
        }
    }

    /**
     * The caller-facing login. It always asks the server to sync positions.
     */
    fun login(transLoginInfo: AccountBindingInfo, retry: Boolean, callback: ResultCallback2<String>?): TradeRequest.ResultDispatcher<*>? {
        return doLogin(transLoginInfo, retry, true, callback)
    }

    /**
     * The same login with position sync off. loginWithToken uses this before it requests its auth
     * token.
     */
    fun loginWithoutPositionSync(transLoginInfo: AccountBindingInfo, retry: Boolean, callback: ResultCallback2<String>?): TradeRequest.ResultDispatcher<*>? {
        return doLogin(transLoginInfo, retry, false, callback)
    }

    /**
     * retry = false disables retry. syncPosition is sent as is_sync_position: login() passes true and
     * loginWithoutPositionSync() passes false.
     */
    private fun doLogin(loginInfo: AccountBindingInfo, retry: Boolean, syncPosition: Boolean, callback: ResultCallback2<String>?): TradeRequest.ResultDispatcher<*>? {
        // Resolves the server address in two stages and then sends the login. The first choice is
        // the TCP address configured for the company and broker pair, used only when a server has
        // been selected. When that yields nothing, an address from the company's IP pool is used.
        // When both are empty, the account's YYB info is refreshed and null is returned without
        // sending anything.
        val account = loginInfo.getAccount()
        val info = account.getAccountInfo()
        val serverSelected = ServerConfigManager.getInstance().hasSelectedServer()
        var address = if (serverSelected) {
            ServerConfigManager.getInstance().getTcpAddress(
                YybPropertyStore.buildCacheKey(info.getCompanyId(), info.getBrokerId())
            )
        } else {
            ""
        }
        // No configured address: fall back to a load-balanced one
        if (address.isEmpty()) {
            // selectIp may return null. In that case poolAddress stays "", and the empty-address
            // branch below ends the login.
            val selectedIp = IpPoolManager.getInstance().selectIp(info.getCompanyId())
            var poolAddress = ""
            if (selectedIp != null) {
                poolAddress = selectedIp.getAddress()
            }
            address = poolAddress
        }
        // The toast is shown before the empty-address check. It appears even when the address is
        // blank and no login follows.
        if (syncPosition) {
            ToastUtils.showSilently("sdk条件单登录：\nwtId_qsId:" + info.getBrokerId() + "_" + info.getCompanyId()
                    + "\nrpcIp:" + address + "\nname:" + info.getName())
        } else {
            ToastUtils.showSilently("sdk登录：\nwtId_qsId:" + info.getBrokerId() + "_" + info.getCompanyId() + "\nrpcIp:" + address
                    + "\nname:" + info.getName())
        }
        if (address.isEmpty()) {
            WTModuleManager.getInstance().updateYYBInfo(info)
            return null
        }
        val deviceId = HexinUtils.getDeviceId(HexinApplication.getHxApplication() as Context)
        // Stores the chosen address on the account as its alias, before the request is sent, so it
        // is set even if the login later fails.
        account.setAccountAlias(address)
        val collectInfo = TradeCollectInfoManager.getInstance().getCollectInfo(info)
        val mac = MiddlewareProxy.getMAC()
        val imei = MiddlewareProxy.getIMEI()
        val imsi = MiddlewareProxy.getIMSI()
        val hangqingConfigManager = MiddlewareProxy.getHangqingConfigManager()
        val uniqueId = hangqingConfigManager.getUniqueId()
        val clientVersion = HardwareConfigManager.fullAppletVersion
        // trade_password is taken from the binding info's title, and login_token and encrypt_time
        // from its token and extra. client_info packs the device identifiers into pipe-separated
        // key=value pairs. For example, the mac comes out as "mac=<value>", followed by
        // "|udid=<value>" and so on.
        val request = TradeRequest.createJsonData("login").setAccount(loginInfo.getAccount())
            .put("ip_port", address).put("trade_password", loginInfo.getTitle())
            .put("collect_info", collectInfo).put("login_token", loginInfo.getToken())
            .put("encrypt_time", loginInfo.getExtra()).put("device_id", deviceId)
            .put("is_sync_position", syncPosition)
            .put("client_info",
                "mac=" + mac + "|udid=" + uniqueId + "|imsi=" + imsi + "|imei=" + imei + "|clientver=" + clientVersion
                        + "|clientAppID=YOUR_CLIENT_APP_ID")
            .put("is_auto_confirm", "1")
            .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
        if (!retry) {
            request.disableRetry()
        }
        return request.setCallback(object : ResultCallback2<JSONObject> {
            override fun onSuccess(obj: JSONObject) {
                // Every successful login overwrites the shared latest trade date with the server's
                // trade_date, even when the caller passed no callback. The full reply is then
                // forwarded as a JSON string.
                val s = obj.optString("trade_date")
                TradeDayManager.getInstance().setLatestDate(s)
                callback?.onSuccess(obj.toString())
            }

            override fun onError(code: Int, errorMsg: String) {
                callback?.onError(code, errorMsg)
            }

            // Status updates are forwarded unchanged, so callers of login see the same progress
            // signals as this request.
            override fun onStatus(code: Int, errorMsg: String) {
                callback?.onStatus(code, errorMsg)
            }
        })
    }

    /**
     * Sends query_asset without a date, so the server picks the trading day. The reply is
     * converted by parseCapitalInfo. That function always returns a packet, so every success
     * delivers a struct.
     */
    fun queryAsset(callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_asset").setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            request.setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    val packet = parseCapitalInfo(obj)
                    if (packet != null) {
                        callback.receiveStruct(packet)
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * The same query_asset request, but for a given trade_date. The reply is converted by
     * TradeOrderUtils.buildAccountInfo instead of parseCapitalInfo, so the struct can differ from
     * the one queryAsset returns.
     */
    fun queryAssetByDate(requestTime: String, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("query_asset").setAccount(account)
                .put("trade_date", requestTime)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
                .setCallback(object : ResultCallback2<JSONObject> {
                    override fun onSuccess(obj: JSONObject) {
                        // A reply that counts as empty is sent down the error path with code 9999
                        // and no text. The caller then receives a MessageStruct(1) with empty
                        // content instead of an empty account packet.
                        if (obj.isEmptyObject()) {
                            onError(9999, "")
                        } else {
                            val packet = TradeOrderUtils.buildAccountInfo(obj)
                            callback.receiveStruct(packet)
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        val message = MessageStruct(1)
                        message.setContent(errorMsg)
                        callback.receiveStruct(message)
                    }
                })
        }
        return null
    }

    /**
     * begin_time and end_time are both set to requestTime, so the query covers exactly that one
     * point or day. The result list is forwarded as it arrives, with no formatting or filtering.
     */
    fun queryTrades(requestTime: String, statusType: Int, callback: ResultCallback2<List<JSONObject>>): TradeRequest.ResultDispatcher<ArrayList<JSONObject>>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_trade").setAccount(account)
                .put("begin_time", requestTime).put("end_time", requestTime)
                .put("trade_status_type", statusType).createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
            request.setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                override fun onSuccess(obj: ArrayList<JSONObject>) {
                    callback.onSuccess(obj)
                }

                override fun onError(code: Int, errorMsg: String) {
                    callback.onError(code, errorMsg)
                }
            })
            return request
        }
        return null
    }

    /**
     * Asks for position details for historical_date, with the query type sent as given. Both
     * outcomes are forwarded to the caller unchanged.
     */
    fun queryPositionDetail(requestTime: String, queryType: Int, callback: ResultCallback2<List<JSONObject>>): TradeRequest.ResultDispatcher<ArrayList<JSONObject>>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            return TradeRequest.createJsonData("query_position_detail").setAccount(account)
                .put("historical_date", requestTime)
                .put("position_query_type", queryType).createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
                .setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                    override fun onError(code: Int, errorMsg: String) {
                        callback.onError(code, errorMsg)
                    }

                    override fun onSuccess(obj: ArrayList<JSONObject>) {
                        callback.onSuccess(obj)
                    }
                })
        }
        return null
    }

    /**
     * Maps the asset reply to integer-keyed strings. A null reply returns a packet with no data
     * table at all. Missing fields become "", so every key is present whenever obj is not null.
     */
    private fun parseCapitalInfo(obj: JSONObject?): DataPacket {
        val packet = DataPacket()
        if (obj == null) {
            return packet
        }
        val hashtable = Hashtable<Int, String>()
        hashtable.put(2262, obj.optString("balance"))
        hashtable.put(2263, obj.optString("capital_available"))
        hashtable.put(2264, obj.optString("capital_utilization_rate"))
        hashtable.put(2281, obj.optString("commission"))
        hashtable.put(2282, obj.optString("capital_in"))
        hashtable.put(2283, obj.optString("capital_out"))
        hashtable.put(2284, obj.optString("yesterday_equity"))
        hashtable.put(2285, obj.optString("close_profit_loss"))
        val tradeDate = obj.optString("trade_date")
        // Strips every hyphen from the date. A value in yyyy-MM-dd form becomes yyyyMMdd.
        hashtable.put(2303, Regex("-").replace(tradeDate, ""))
        hashtable.put(2304, obj.optString("frozen_margin"))
        packet.setData(hashtable)
        return packet
    }

    /**
     * Fee fields for queryCommissionRate. Key 2281 is also used for commission in
     * parseCapitalInfo.
     */
    private fun parseFeeInfo(obj: JSONObject): DataPacket {
        val packet = DataPacket()
        val hashtable = Hashtable<Int, String>()
        hashtable.put(2279, obj.optString("sxf_rate"))
        hashtable.put(2281, obj.optString("sxf"))
        packet.setData(hashtable)
        return packet
    }

    /**
     * The request body starts from the caller's params, and comb_hedge_flag is set to 0 on top. A
     * success delivers the four margin fields under the keys in parseMarginInfo.
     */
    fun queryMarginRate(requestParams: JSONObject, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val paramsJson = requestParams.toString()
            val request = TradeRequest.createJsonData("query_margin_rate", paramsJson).setAccount(account)
                .put("comb_hedge_flag", 0)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            request.setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    val packet = parseMarginInfo(obj)
                    callback.receiveStruct(packet)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * None of these keys overlaps with parseFeeInfo's 2279 and 2281. So when queryCommissionRate
     * merges this packet into the fee packet, it adds entries and never overwrites one.
     */
    private fun parseMarginInfo(obj: JSONObject): DataPacket {
        val packet = DataPacket()
        val hashtable = Hashtable<Int, String>()
        hashtable.put(2269, obj.optString("margin_ratio"))
        hashtable.put(2270, obj.optString("trade_amount"))
        hashtable.put(2271, obj.optString("price_coefficient"))
        hashtable.put(2278, obj.optString("min_price_change"))
        packet.setData(hashtable)
        return packet
    }

    /**
     * Chains two requests on the same params. The commission query runs first. Only after it
     * succeeds is the margin query sent, and the caller gets one combined DataPacket. If the
     * margin query fails, the caller gets only the margin error message, and the fee data is
     * dropped. The dispatcher returned is the commission one. The margin dispatcher is reachable
     * only through pending.
     */
    fun queryCommissionRate(requestParams: JSONObject, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val paramsJson = requestParams.toString()
            val request = TradeRequest.createJsonData("query_commission_rate", paramsJson).setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            // Stays null until the commission reply arrives. A status update before then finds
            // nothing to abort.
            var pending: TradeRequest.ResultDispatcher<JSONObject>? = null
            request.setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    val feeInfo = parseFeeInfo(obj)
                    // Merge the margin rate into the fee result before delivering it
                    pending = queryMarginRate(requestParams, object : StructReceiver {
                        override fun receiveStruct(struct: ResponseData) {
                            // Only a DataPacket counts as a margin result. Any other struct, such
                            // as the margin error MessageStruct, goes to the caller in place of
                            // the fee packet.
                            if (struct is DataPacket) {
                                feeInfo.contentTable.putAll(struct.contentTable)
                                callback.receiveStruct(feeInfo)
                            } else {
                                callback.receiveStruct(struct)
                            }
                        }
                    })
                }

                // A status update on the commission request aborts the pending margin query, if
                // one has been started.
                override fun onStatus(code: Int, errorMsg: String) {
                    pending?.abort()
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * query_trade with no time range. Rows are formatted on traded_price and delivered as a table
     * struct.
     */
    fun queryTodayTrades(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_trade").setAccount(account)
                .createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
            request.setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                override fun onSuccess(obj: ArrayList<JSONObject>) {
                    val struct = buildTableStruct(obj, "traded_price")
                    callback.receiveStruct(struct)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * Returns every order, formatted on limit_price, with no filtering or sorting. queryOpenOrders
     * sends the same request but filters the result.
     */
    fun queryOrders(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_order").setAccount(account)
                .createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
            request.setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                override fun onSuccess(obj: ArrayList<JSONObject>) {
                    val struct = buildTableStruct(obj, "limit_price")
                    callback.receiveStruct(struct)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    fun queryOpenOrders(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_order").setAccount(account)
                .createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
            request.setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                override fun onSuccess(obj: ArrayList<JSONObject>) {
                    // The list is sorted in place after filtering, so filterActiveOrders must
                    // return a mutable list.
                    val list = TradeOrderUtils.filterActiveOrders(obj)
                    list.sortWith(StockCodeComparator)
                    val struct = buildTableStruct(list, "limit_price")
                    callback.receiveStruct(struct)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * Positions pass through two steps, in this order. buildTableStruct puts the formatted rows
     * under key 20. filterByVolume then reads that same key back, drops the empty positions and
     * recounts the rows.
     */
    fun queryPositions(callback: StructReceiver): TradeRequest.ResultDispatcher<*>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val request = TradeRequest.createJsonData("query_position").setAccount(account)
                .createTradeTask(FuturesTradeApi)
                .expectListType(object : TypeToken<ArrayList<JSONObject>>() {})
            request.setCallback(object : ResultCallback2<ArrayList<JSONObject>> {
                override fun onSuccess(obj: ArrayList<JSONObject>) {
                    val struct = buildTableStruct(obj, "open_average_cost")
                    val struct1 = filterByVolume(struct)
                    callback.receiveStruct(struct1)
                }

                override fun onError(code: Int, errorMsg: String) {
                    val message = MessageStruct(1)
                    message.setContent(errorMsg)
                    callback.receiveStruct(message)
                }
            })
            return request
        }
        return null
    }

    /**
     * Reuses the struct's existing extension table when it has one and creates a new one
     * otherwise. The row count is taken from the formatted list, so it always matches what is
     * stored.
     */
    private fun buildTableStruct(list: List<JSONObject>, priceField: String): StuffTableStruct {
        val struct = StuffTableStruct(false)
        val hashtable: Hashtable<Int, Any> = struct.extDataTable ?: Hashtable<Int, Any>()
        val list1 = TradeOrderUtils.formatNumericField(list, priceField)
        // Key 20 holds the table rows
        hashtable.put(20, list1)
        struct.extDataTable = hashtable
        struct.row = list1.size
        return struct
    }

    /**
     * Requires a struct from buildTableStruct. Without a list under key 20, the cast fails on
     * null. The row count is reset to the filtered size. For example, 5 rows with 2 empty
     * positions leave row = 3.
     */
    private fun filterByVolume(struct: StuffTableStruct): StuffTableStruct {
        val hashtable: Hashtable<Int, Any> = struct.extDataTable
        val list = TradeOrderUtils.removeEmptyPositions(hashtable.get(20) as List<JSONObject>)
        hashtable.put(20, list)
        struct.extDataTable = hashtable
        struct.row = list.size
        return struct
    }

    /**
     * Returns null without sending anything when common_order is missing. When close_today is
     * present, that order is sent first. Its dispatcher is discarded, and it shares the caller's
     * callback, so the caller can receive two messages, one per order. Only the common_order
     * dispatcher is returned.
     */
    fun insertCommonOrder(requestParams: JSONObject, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val object1 = requestParams.optJSONObject("common_order")
        val object2 = requestParams.optJSONObject("close_today")
        if (object1 == null) {
            return null
        }
        if (object2 != null) {
            insertOrder(object2, null, callback)
        }
        return insertOrder(object1, null, callback)
    }

    /**
     * The body is the order JSON as given. The request is registered with TradeOrderRouter only
     * after its callback is attached. On error it is unregistered before the caller is told. When
     * integer is non-null, the content text comes from getOrderErrorTip instead of the resources
     * or the server message.
     */
    private fun insertOrder(commonParams: JSONObject, integer: Int?, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val paramsJson = commonParams.toString()
            val request = TradeRequest.createJsonData("insert_order", paramsJson).setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            request.setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    // When the router binds the returned order number to this request, the caller
                    // gets no message here.
                    if (TradeOrderRouter.bindOrderNo(request, obj)) {
                        return
                    }
                    val message = MessageStruct(1)
                    message.setId(3204)
                    message.setMessage("")
                    // With no integer, the success text depends on the order's is_bank_hand flag.
                    // A missing flag reads as false and gets the plain order-sent text.
                    if (integer == null) {
                        if (commonParams.optBoolean("is_bank_hand")) {
                            message.setContent(HexinApplication.getResString(R.string.weituo_order_bank_hand_has_send))
                        } else {
                            message.setContent(HexinApplication.getResString(R.string.weituo_order_has_send))
                        }
                    } else {
                        message.setContent(TradeOrderUtils.getOrderErrorTip(integer, 3204))
                    }
                    callback.receiveStruct(message)
                }

                override fun onError(code: Int, errorMsg: String) {
                    TradeOrderRouter.unregister(request)
                    val message = MessageStruct(1)
                    message.setId(3205)
                    message.setMessage("")
                    if (integer == null) {
                        message.setContent(errorMsg)
                    } else {
                        // Only the id changes for 3204. The content still uses the 3205 tip.
                        if (integer == 3204) {
                            message.setId(3204)
                        }
                        message.setContent(TradeOrderUtils.getOrderErrorTip(integer, 3205))
                    }
                    callback.receiveStruct(message)
                }
            })
            TradeOrderRouter.register(request)
            return request
        }
        return null
    }

    /**
     * requestId picks the message pair: 22807 gives 3208 on success and 3209 on error, and 22827 gives
     * 3226 and 3225. Any other value delivers a bare MessageStruct(1) with no code or content set.
     */
    fun cancelOrder(params: JSONObject, requestId: Int, callback: StructReceiver): TradeRequest.ResultDispatcher<JSONObject>? {
        val account = WeituoAccountManager.getInstance().getLastLoginAccount()
        if (account != null) {
            val paramsJson = params.toString()
            val request = TradeRequest.createJsonData("cancel_order", paramsJson).setAccount(account)
                .createTradeTask(FuturesTradeApi).expectType(JSONObject::class.java)
            request.setCallback(object : ResultCallback2<JSONObject> {
                override fun onSuccess(obj: JSONObject) {
                    // Same router pattern as insertOrder. A bound order number suppresses the
                    // message, and on error the request is unregistered before the caller hears of
                    // it.
                    if (TradeOrderRouter.bindOrderNo(request, obj)) {
                        return
                    }
                    var message = MessageStruct(1)
                    if (requestId == 22807) {
                        val resString = HexinApplication.getResString(R.string.cancel_order_has_send)
                        message = buildErrorStruct(3208, resString)
                    } else if (requestId == 22827) {
                        val resString = HexinApplication.getResString(R.string.change_price_order_has_send)
                        message = buildErrorStruct(3226, resString)
                    }
                    callback.receiveStruct(message)
                }

                override fun onError(code: Int, errorMsg: String) {
                    TradeOrderRouter.unregister(request)
                    var message = MessageStruct(1)
                    if (requestId == 22807) {
                        message = buildErrorStruct(3209, errorMsg)
                    } else if (requestId == 22827) {
                        message = buildErrorStruct(3225, errorMsg)
                    }
                    callback.receiveStruct(message)
                }
            })
            TradeOrderRouter.register(request)
            return request
        }
        return null
    }

    /**
     * Builds a MessageStruct(1) with the given id and content and an empty message. cancelOrder
     * uses it for both success and error results.
     */
    private fun buildErrorStruct(id: Int, content: String): MessageStruct {
        val message = MessageStruct(1)
        message.setId(id)
        message.setMessage("")
        message.setContent(content)
        return message
    }
}
