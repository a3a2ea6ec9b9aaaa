/*
 * Shows a progress dialog on the current activity while a JSON request runs on the ThreadPool,
 * then on the UI thread closes it and hands the text to a receiver or shows a failure toast. The
 * cancelled flag, set by any dismiss, makes a pending result be dropped.
 */
package unnamed

import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils

open class WaitingDialog @JvmOverloads constructor(
        private val waitingMessage: String = HexinApplication.getHxApplication().getString(R.string.please_wait)
){
    private var dialog: ProgressDialog2? = null
    private var cancelled = false

    val isShowing: Boolean
        get() {
            if (dialog != null && dialog!!.isShowing) {
                return true
            }
            return false
        }

    private fun show() {
        val activity = MiddlewareProxy.getCurrentActivity()
        // With no live activity no dialog appears, but requestAsync still fetches and delivers.
        if (activity == null || activity.isFinishing) {
            return
        }
        // Closes any earlier dialog first, which also sets cancelled.
        dismiss()
        dialog = ProgressDialog2(activity, R.style.HXProgressBarDialogStyle)
        dialog!!.apply{
            setMessage(waitingMessage)
            setCanceledOnTouchOutside(true)
            setOnDismissListener{
                // Only the dialog still held reacts; the listener of a replaced dialog leaves the
                // newer one alone.
                if (dialog === this) {
                            cancelled = true
                        dialog = null
                }
            }
            show()
        }
    }

    open fun dismiss() {
        if(dialog != null) {
            cancelled = true
            dialog!!.dismiss()
            dialog = null
        }

    }

    fun requestAsync(url: String, receiver: Receiver<String>?) {
        show()
        // Reset after show(), because show() dismisses the old dialog and that sets cancelled.
        cancelled = false
        ThreadPool.getInstance().execute {
            val data = fetchJson(url)
            // Checked again on the UI thread, since a dismiss can come between the fetch and the
            // posted block.
            if (cancelled) {
                return@execute
            }
            ThreadUtils.runOnUiThread {
                if (!cancelled) {
                    dismissInternal()
                    if (data.isNullOrEmpty()) {
                        ToastUtils.show(HexinApplication.getHxApplication().getString(R.string.request_failed))
                    } else {
                        receiver?.receive(data)
                    }
                }
            }
        }
    }

    open fun fetchJson(url: String): String? {
        // Subclasses may override; a null or empty result leads to the failure toast.
        return if (cancelled) null else HexinUtils.requestJsonStringWithUA(url)
    }

    private fun dismissInternal() {
        dismiss()
    }
}
