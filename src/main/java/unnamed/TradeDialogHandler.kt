/*
 * A main-looper Handler that keeps one shared progress dialog on screen while any TradeRequest in
 * pendingTasks is open. Message 6 adds a task and shows the dialog, message 5 removes a task and
 * dismisses the dialog once none are left, and message 4 does nothing. Cancelling the dialog
 * aborts every pending task's dispatcher, and dismissing it clears the list.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import java.lang.ref.WeakReference

object TradeDialogHandler : Handler(Looper.getMainLooper()) {

    private var progressDialog: ProgressDialog2? = null
    private var dialogOwner: WeakReference<Any?>? = null
    private val pendingTasks = ArrayList<TradeRequest>()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            6 -> {
                if (msg.obj is TradeRequest) {
                    val task = msg.obj as TradeRequest
                    if (!pendingTasks.contains(task)) {
                        pendingTasks.add(task)
                    }
                }
                val activity = MiddlewareProxy.getCurrentActivity()
                // A hidden dialog that belongs to another activity is dropped so that a new one
                // gets built. A dialog that is still showing is kept even after the activity
                // changes.
                if (activity != null && progressDialog != null && !progressDialog!!.isShowing && dialogOwner?.get() !== activity) {
                    progressDialog = null
                }
                if (progressDialog == null) {
                    // Created with the current activity, and reused until another activity is current.
                    progressDialog = ProgressDialog2(activity, R.style.HXNoMessageDialogStyle)
                    dialogOwner = WeakReference<Any?>(activity)
                    progressDialog!!.setOnCancelListener { _ ->
                        for (task in pendingTasks) {
                            task.getDispatcher()!!.abort()
                        }
                    }
                    progressDialog!!.setOnDismissListener { _ ->
                        pendingTasks.clear()
                    }
                }
                if (progressDialog != null && !progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }

            5 -> {
                if (msg.obj is TradeRequest) {
                    pendingTasks.remove(msg.obj as TradeRequest)
                }
                // The dialog stays up while other tasks remain. For example, after two 6 messages,
                // the first 5 message leaves one task, so nothing is dismissed.
                if (pendingTasks.isNotEmpty()) {
                    return
                }
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }

            4 -> {
            }
        }
    }
}
