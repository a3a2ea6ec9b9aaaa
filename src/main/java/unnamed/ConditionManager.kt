/*
 * Holds a single shared manager that builds condition-order requests and sends them as middleware
 * actions, and that runs the account check, agreement signing and binding flow before a monitor or
 * condition service starts. prepareAndStart sorts the logged-in account into accountFlags, stores
 * the holding model and the prompt choice, then fetches user state through requestUserInfo. Based
 * on that state it opens the agreement page, shows a binding dialog, or calls
 * checkAccountAndStart. userState, positionModel, showPrompt and accountFlags are mutable state
 * set by earlier steps and read by later callbacks, so prepareAndStart has to run before the start
 * path relies on them. Each network request returns early while its own dialog is showing, so an
 * overlapping call of the same kind is dropped.
 */
package unnamed

import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.evtanix.android.component.condition.IOperation
import com.evtanix.android.component.condition.model.ConditionForwardClient
import com.evtanix.android.futures.R
import com.evtanix.app.event.struct.EQBasicStockInfo
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import java.net.URLEncoder

class ConditionManager {
    companion object {
        /**
         * The one shared instance; instance and obtainInstance both return it, so every field
         * below is shared across the whole process.
         */
        private val self = ConditionManager()

        @JvmStatic
        val instance: ConditionManager
            get() = self

        @JvmStatic
        fun obtainInstance(): ConditionManager = self
    }


    /**
     * Template that buildConditionInfo reuses or replaces; buildConditionInfo reads it but never
     * assigns to it.
     */
    var conditionInfo: ConditionInfo? = null
    /**
     * Holding chosen in prepareAndStart; when it is non-null and showPrompt is false,
     * checkAccountAndStart sends a profit/loss condition for it instead of the plain start action.
     */
    private var positionModel: ChiCangListModel? = null
    var stockInfo: EQBasicStockInfo? = null
    /**
     * Bit flags set by prepareAndStart: 8 (1 shl 3) for special accounts, 4 (1 shl 2) for the RPC
     * path with status four, and 0 otherwise.
     */
    private var accountFlags: Int = 0
    /**
     * Replaced as a whole when requestUserInfo succeeds and cleared with reset before every fetch,
     * so it reads as all false while a fetch is in flight.
     */
    private var userState = UserState()
    var trigger: Trigger? = null
    var signData: String = ""
        private set


    /**
     * Before each user-info fetch, copies the last login account's collect info into signData,
     * storing an empty string when that is null.
     */
    private val infoRequest = object : WaitingDialog() {
        override fun fetchJson(url: String): String? {
            val login = WeituoAccountManager.getInstance().lastLoginAccount
            val collectInfo = TradeCollectInfoManager.getInstance().getCollectInfo(login?.accountInfo)
            signData = collectInfo ?: ""
            return super.fetchJson(url)
        }
    }

    private val signRequest = WaitingDialog()

    private val agreementRequest = WaitingDialog()

    /**
     * 是否需要显示提示
     */
    private var showPrompt: Boolean = true

    /**
     * Always clears trigger, then picks action id 2910 when the trigger value is a ProfitLossValue
     * and 2909 otherwise, and sends the condition wrapped in PendingAction(76) tagged Add.
     */
    fun sendAddCondition(info: EQBasicStockInfo?) {
        trigger = null
        val conditionInfo = buildConditionInfo(info)

        val conditionActionId = if (conditionInfo.trigger.toValue() is TriggerValue.ProfitLossValue) 2910 else 2909
        val action = StockAction(1, conditionActionId)
        val actionArgs = PendingAction(76, conditionInfo).also {
            it.putExtra("ForwardType", ConditionForwardClient.ForwardType.Add)
        }
        action.setData(actionArgs)
        MiddlewareProxy.executorAction(action)
    }

    /**
     * The local variable shadows the field. Stored info is reused and mutated in place unless a
     * stock with a different code is given; then a fresh settings copy keeps only the old trigger.
     * For example, stored info for code A called with stock B yields new settings carrying A's
     * trigger, with B's code, name and market. Without stored info a new settings object is used.
     */
    fun buildConditionInfo(info: EQBasicStockInfo?): ConditionInfo {
        var conditionInfo = conditionInfo
        if (conditionInfo != null) {
            if (info != null && !TextUtils.equals(conditionInfo.stockCode, info.code)) {
                val info2 = ConditionInfo.createFromSettings()
                info2.trigger = conditionInfo.trigger
                (info2.trigger.toValue() as? TriggerValue.ProfitLossValue)?.setDefault(true)
                (info2.triggerValue as? TriggerValue.ProfitLossValue)?.setDefault(true)
                conditionInfo = info2
            }
        } else {
            conditionInfo = ConditionInfo.createFromSettings()
        }
        // A null stock leaves the stock fields of the chosen info unchanged.
        if (info != null) {
            conditionInfo.stockCode = info.code
            conditionInfo.setStockName(info.name)
            conditionInfo.marketId = info.market
        }
        return conditionInfo
    }

    fun sendModifyCondition(
            conditionInfo: ConditionInfo) {
        trigger = null
        // Same request shape as adding, but with ids 2918 for a profit/loss trigger value and 2919
        // otherwise, tagged Modify.
        val conditionActionId = if (conditionInfo.trigger.toValue() is TriggerValue.ProfitLossValue) 2918 else 2919
        val action = StockAction(1, conditionActionId)
        val actionArgs = PendingAction(76, conditionInfo).also {
            it.putExtra("ForwardType", ConditionForwardClient.ForwardType.Modify)
        }
        action.data = actionArgs
        MiddlewareProxy.executorAction(action)
    }

    /**
     * Branches on the operation rather than the trigger value. A ProfitLoss operation sends 2917
     * and leaves trigger untouched; any other operation goes through sendModifyCondition, which
     * clears it.
     */
    fun sendModifyConditionAuto(conditionInfo: ConditionInfo) {
        if (conditionInfo.operation is IOperation.ProfitLoss) {
            val action = StockAction(1, 2917)
            val actionArgs = PendingAction(76, conditionInfo).also {
                it.putExtra("ForwardType", ConditionForwardClient.ForwardType.Modify)
            }
            action.data = actionArgs
            MiddlewareProxy.executorAction(action)
        } else {
            sendModifyCondition(conditionInfo)
        }
    }

    fun sendProfitLossCondition(chiCangListModel: ChiCangListModel) {
        // Condition is built from the holding rather than from stored info, then sent as action
        // 2915 tagged Add.
        val conditionInfo = ConditionInfo.createFromOrder(chiCangListModel)
        val action = StockAction(1, 2915)
        val actionArgs = PendingAction(76, conditionInfo)
        actionArgs.putExtra("ForwardType", ConditionForwardClient.ForwardType.Add)
        action.data = actionArgs
        MiddlewareProxy.executorAction(action)
    }


    fun checkAccountAndStart() {
        // Stops silently with no login, or when the account is not in eight mode and has an empty
        // seat code.
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return
        if (!isModeEightFlag() && TextUtils.isEmpty(login.getSeatCode())) {
            return
        }
        // With a prompt, opens the monitor action (2911); without one, sends the stored holding's
        // profit/loss condition, or the start action when there is no holding.
        if (showPrompt) {
            sendStartMonitor()
        } else {
            positionModel?.let {
                sendProfitLossCondition(it)
            } ?: kotlin.run {
                sendStartCondition()
            }
        }
    }

    fun sendStatusQuery() {
        val action = StockAction(1, 2912)
        MiddlewareProxy.executorAction(action)
    }

    fun sendStartCondition() {
        // Start goes as a priority action that carries both 2914 and 2916.
        val action = PriorityStockAction(1, 2914, 2916)
        MiddlewareProxy.executorAction(action)
    }

    /**
     * 签订协议
     */
    fun submitSignAnswer(answer: String, intervaltime: String) {
        // The single-argument encode uses the platform default charset before the answer is
        // formatted into the request.
        val value = URLEncoder.encode(answer)
        signCondition(value, intervaltime, object : Receiver<Boolean>{
            override fun receive(success: Boolean) {
                // A failed signing does nothing further. On success the service starts directly
                // unless a bind or change-binding dialog is shown, and that dialog then restarts
                // the flow itself.
                if (success) {
                    // 如果签署协议后要操作绑定服务，需要重新获取用户状态，然后显示可能的绑定提示
                    // 如果无需操作绑定服务，直接启动服务
                    if (!showUnbindOrModifyDialog()) {
                        checkAccountAndStart()
                    }
                }
            }
        })
    }

    fun signAgreement(receiver: Receiver<Boolean>?) {
        // Ignored while an agreement request is already showing its dialog, and ignored with no
        // user info or no login.
        if (agreementRequest.isShowing) {
            return
        }
        val userInfo = MiddlewareProxy.getUserInfo() ?: return
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return
        val format = ResourceUrlManager.getStringByIdStatic(R.string.condition_agree)
        // The format resource receives the trade account, the URL-encoded user name, account
        // number, branch code, client id and device id, in that order.
        val nodeId = String.format(format, userInfo.tradeAccount, URLEncoder.encode(userInfo.userName),
                login.accountNo, login.branchCode, login.clientId,
                HexinUtils.getDeviceId(HexinApplication.getHxApplication()))

        agreementRequest.requestAsync(nodeId, object : Receiver<String> {
            override fun receive(body: String) {
                val result = HexinResponse.fromJson2<Any>(body, SignResultToken())
                // Success is judged by the re-fetched isBound flag rather than by the response
                // itself, and the response's error text is shown only when still unbound. If the
                // re-fetch returns early, receiver is never called.
                requestUserInfo(object : Receiver<Boolean> {
                    override fun receive(success: Boolean) {
                        if (!userState.isBound) {
                            ToastUtils.show(result.errorMessage)
                        }
                        receiver?.receive(userState.isBound)
                    }
                })
            }
        })
    }

    private fun signCondition(answer: String, intervaltime: String, receiver: Receiver<Boolean>?) {
        if (signRequest.isShowing) {
            return
        }
        val userInfo = MiddlewareProxy.getUserInfo() ?: return
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return
        // 选项固定传1
        val format = ResourceUrlManager.getStringByIdStatic(R.string.condition_sign)
        // Like the agreement request, but the format also carries the answer, the interval time
        // and a fixed "1" option after the client id and device id.
        val nodeId = String.format(format, userInfo.tradeAccount,
                login.accountNo, login.branchCode, login.clientId, answer,
                intervaltime, HexinUtils.getDeviceId(HexinApplication.getHxApplication()), "1")

        signRequest.requestAsync(nodeId, object : Receiver<String> {
            override fun receive(body: String) {
                val result = HexinResponse.fromJson2<Any>(body, SignConditionResultToken())
                // The reported result is the re-fetched isSignConditionAgreed flag, and the
                // response error is toasted only when that flag is still false.
                requestUserInfo(object : Receiver<Boolean> {
                    override fun receive(success: Boolean) {
                        if (!userState.isSignConditionAgreed) {
                            ToastUtils.show(result.errorMessage)
                        }
                        receiver?.receive(userState.isSignConditionAgreed)
                    }
                })
            }
        })
    }

    /**
     * 获取用户状态信息
     */
    private fun requestUserInfo(receiver: Receiver<Boolean>?) {
        // Returns without calling receiver while a fetch is showing, or when user info or login is
        // missing, so callers waiting on it get no callback.
        if (infoRequest.isShowing) {
            return
        }
        val userInfo = MiddlewareProxy.getUserInfo() ?: return
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return
        val format = ResourceUrlManager.getStringByIdStatic(R.string.condition_getinfo)
        val nodeId = String.format(format, userInfo.tradeAccount, login.accountNo,
                login.branchCode, login.clientId)

        userState.reset()
        infoRequest.requestAsync(nodeId, object : Receiver<String> {
            override fun receive(body: String) {
                val result = HexinResponse.fromJson2<UserState>(body, InfoResultToken())
                // On failure the error is toasted and userState stays in its reset state. Either
                // way receiver gets the success flag.
                if (!result.isSuccess) {
                    ToastUtils.show(result.errorMessage)
                } else {
                    userState = result.result
                }
                receiver?.receive(result.isSuccess)
            }
        })
    }

    fun sendStartMonitor() {
        val action = StockAction(1, 2911)
        MiddlewareProxy.executorAction(action)
    }

    fun prepareAndStart(model: ChiCangListModel?, withPrompt: Boolean) {
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return
        // A password check is requested before the account type is judged, even when the checks
        // below then reject the account.
        AccountRefreshHelper.getInstance().requestPasswordCheck(true)
        //账户类型判断
        when {
            // Special accounts need some status eight and get flag 8. Other status-eight accounts
            // are rejected. Otherwise an RPC-enabled branch requires status four (flag 4), status
            // four without RPC is an error, and all remaining accounts get 0.
            isSpecialAccount() -> {
                if (!login.isAnyStatusEight) {
                    ToastUtils.showSilently(HexinApplication.getHxApplication().resources.getString(R.string.trade_debug_condition_tip1))
                    return
                }
                accountFlags = 1 shl 3
            }
            login.isStatusEight -> {
                ToastUtils.showSilently(HexinApplication.getHxApplication().resources.getString(R.string.trade_debug_condition_tip3))
                return
            }
            else -> {
                val qsId = login.branchCode
                val wtId = login.clientId
                if (YybSwitchConfig.isRpcEnabled(qsId, wtId)) {
                    if (!login.isStatusFour) {
                        ToastUtils.showSilently(HexinApplication.getHxApplication().resources.getString(R.string.trade_debug_condition_tip2))
                        return
                    } else {
                        accountFlags = 1 shl 2
                    }
                } else if (login.isStatusFour) {
                    ToastUtils.showSilently(HexinApplication.getHxApplication().resources.getString(R.string.trade_debug_condition_error))
                    return
                } else {
                    accountFlags = 0
                }
            }
        }
        positionModel = model
        showPrompt = withPrompt
        requestUserInfo(object : Receiver<Boolean> {
            override fun receive(result: Boolean) {
                if (result) {
                    // The risk-agreed mark is cleared on every successful fetch and set to true
                    // again only on the direct start path below.
                    ProfitLossRiskDialog.saveRiskAgreed(false)
                    // 需要签订协议
                    if (!userState.isSignConditionAgreed && (withPrompt || !userState.isSigned)) {
                        ClientHtmlJump.openUrl(ResourceUrlManager.getInstance().getStringById(R.string.condition_agreement),
                                HexinApplication.getHxApplication().resources.getString(R.string.tip), 1727)
                    } else if (!showUnbindOrModifyDialog()) {
                        // 不需要绑定服务，签订协议后直接启动服务
                        ProfitLossRiskDialog.saveRiskAgreed(true)

                        checkAccountAndStart()
                    }
                }
            }
        })
    }

    fun isModeFourFlag(): Boolean {
        // Masks the flags with 12 (bits 8 and 4) and compares with 4, so 4 gives true while 8, 12
        // and 0 give false.
        return 1 shl 2 == accountFlags and (1 shl 3 or (1 shl 2))
    }

    fun isModeEightFlag(): Boolean {
        // True only when the masked flags equal exactly 8, so 12 gives false.
        return 1 shl 3 == accountFlags and (1 shl 3 or (1 shl 2))
    }


    fun isAllowed(flag: Boolean): Boolean {
        return true
    }

    fun isPermitted(flag: Boolean): Boolean {
        return true
    }

    fun isSpecialAccount(): Boolean {
        // Returns false with no login; otherwise the result follows
        // YybSwitchConfig.isRpcTradeEnabled for the account's branch code and client id.
        val login = WeituoAccountManager.getInstance().lastLoginAccount ?: return false
        return (isPermitted(false) || isAllowed(false)) && YybSwitchConfig.isRpcTradeEnabled(login.branchCode, login.clientId)
    }


    /**
     * 用户的签约状态对象
     */
    private class UserState {
        /**
         * Gson fills these fields by reflection from the JSON keys named in SerializedName;
         * outside this class they are read-only, and reset clears them.
         */
        @SerializedName("sign")
        var isSigned: Boolean = false
            private set
        @SerializedName("userid")
        private var userId: String = ""
        @SerializedName("useraccount")
        var userAccount: String = ""
            private set
        @SerializedName("signCondition")
        var isSignConditionAgreed: Boolean = false
            private set
        @SerializedName("bind")
        var isBound: Boolean = false
            private set

        /**
         * Reports a change when there is no current user or when the current trade account differs
         * from the stored userId. After reset userId is empty, so any non-empty trade account
         * counts as changed until a fetch succeeds.
         */
        fun isUserChanged(): Boolean {
            val current = MiddlewareProxy.getUserInfo()
            return if (current != null) {
                current.tradeAccount != userId
            } else {
                true
            }
        }

        fun reset() {
            userId = ""
            userAccount = ""
            isSigned = false
            isSignConditionAgreed = false
            isBound = false
        }
    }

    /**
     * TypeToken subclasses keep the generic HexinResponse type available at runtime so Gson can
     * deserialize the body into it.
     */
    internal class SignResultToken : TypeToken<HexinResponse<Any>>()

    private class InfoResultToken : TypeToken<HexinResponse<UserState>>()

    internal class SignConditionResultToken : TypeToken<HexinResponse<Any>>()

    // ========================================================绑定服务相关=============================

    /**
     * 显示绑定服务对话框， 如果没有显示，返回false
     */
    private fun showUnbindOrModifyDialog(): Boolean {
        /**
         * Sends the agreement (binding) request and restarts checkAccountAndStart only when the
         * re-fetched state reports the account as bound.
         */
        fun signNow() {
            signAgreement(object : Receiver<Boolean> {
                override fun receive(data: Boolean?) {
                    if (data == true) {
                        checkAccountAndStart()
                    }
                }
            })
        }
        /**
         * Missing user info returns true, so callers treat it as handled and do not start. The
         * method returns false only when the account is bound and the user is unchanged.
         */
        val userInfo = MiddlewareProxy.getUserInfo() ?: return true
        if (!userState.isBound) {
            // Throws if there is no current activity; the dialog cannot be dismissed by back or an
            // outside touch, and cancel only logs the choice.
            val context = MiddlewareProxy.getCurrentActivity()!!
            AlertDialog2.newBuilder(context)
                    .setCancelable2(false)
                    .setCanceledOnTouchOutside2(false)
                    .setTitle(R.string.revise_notice)
                    .setNegativeButton(R.string.cancel, null)
                    .setMessage(HexinApplication.getResString(R.string.trade_condition_unbind_tip, userInfo.userName)).setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        BehaviorTracker.logSubPage("jiaoyi_ydfwbangding", "queren")
                        signNow()
                    })
                    .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> BehaviorTracker.logSubPage("jiaoyi_ydfwbangding", "quxiao") }).createAndShow()
            return true
        }
        if (userState.isUserChanged()) {
            // The change-binding dialog names the previously bound account and the current user
            // name; confirming re-signs the agreement and restarts the flow.
            val context = MiddlewareProxy.getCurrentActivity()!!
            AlertDialog2.newBuilder(context)
                    .setCancelable2(false)
                    .setCanceledOnTouchOutside2(false)
                    .setTitle(R.string.revise_notice)
                    .setNegativeButton(R.string.cancel, null)
                    .setMessage(HexinApplication.getResString(R.string.trade_condition_modify_tip, userState.userAccount, userInfo.userName)).setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        BehaviorTracker.logSubPage("jiaoyi_ydfwgenggaibangding", "queren")
                        signNow()
                    })
                    .setNegativeButton(R.string.no, DialogInterface.OnClickListener { _, _ -> BehaviorTracker.logSubPage("jiaoyi_ydfwgenggaibangding", "quxiao") }).createAndShow()
            return true
        }
        return false
    }
}
