package unnamed

import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication

/**
 * The binding steps of the condition pages' mobile checks: the check code of the user's bound
 * mobile, sent and checked by the auth service (CheckCodeLoginClient's sign-code requests, 3 and
 * 7), then the condition service's bind of the trade account to the user and the start after it,
 * which ConditionManager runs. Each result reaches the receiver as a Boolean.
 */
class ConditionBindManager private constructor() {
    companion object {
        private val self = ConditionBindManager()

        @JvmStatic
        fun getInstance(): ConditionBindManager = self
    }

    /** The mobile bound to the signed-in user, or null without a user. */
    fun getBindMobile(): String? = MiddlewareProxy.getUserInfo()?.mobileNumber

    fun sendCheckCode(mobile: String, receiver: Receiver<Boolean>) {
        CheckCodeLoginClient(3, mobile, CheckCodeResultHandler.createResultHandler(HexinApplication.getHxApplication(),
                CheckCodeResultHandler.CompleteCallback { _, code -> receiver.receive(code == 0) })).request()
    }

    fun verifyCheckCode(mobile: String, checkCode: String, receiver: Receiver<Boolean>) {
        CheckCodeLoginClient(7, mobile, checkCode, CheckCodeResultHandler.createModifyResultHandler(HexinApplication.getHxApplication(),
                CheckCodeResultHandler.CompleteCallback { _, code -> receiver.receive(code == 0) })).request()
    }

    fun requestBindCondition(receiver: Receiver<Boolean>) {
        ConditionManager.obtainInstance().signAgreement(receiver)
    }

    fun finishBind() {
        ConditionManager.obtainInstance().checkAccountAndStart()
    }
}
