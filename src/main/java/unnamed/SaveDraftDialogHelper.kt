/*
 * Asks whether to save a draft and tells the listener which choice ended the dialog. A button
 * click only records the choice, and onDismiss reports it. Cancelling by back or an outside touch
 * reports 2.
 */
package unnamed

import android.content.DialogInterface
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy

class SaveDraftDialogHelper(private val listener: DismissListener? = null) : DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * 2 matches neither constant and is what onDismiss reports when nothing was clicked; it is
     * reset on each show3, so a later cancel does not report an earlier click.
     */
    private var dismissType = 2

    /**
     * Built once, on first show3, from the activity current at that moment, and reused afterwards.
     */
    private val saveDraftDialog by lazy {
        AlertDialog2.newBuilder(MiddlewareProxy.getCurrentActivity())
                .setMessage(R.string.community_issue_save_message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(android.R.string.cancel, this@SaveDraftDialogHelper)
                .setPositiveButton(android.R.string.ok, this@SaveDraftDialogHelper)
                .setOnDismissListener(this@SaveDraftDialogHelper)
                .create()
    }

    fun show3() {
        // Returning early while the dialog is showing keeps a recorded click from being reset.
        if (saveDraftDialog.isShowing) return
        dismissType = 2
        saveDraftDialog.show()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any button other than positive, including the negative one, counts as continue.
        dismissType = if (which == DialogInterface.BUTTON_POSITIVE) TYPE_SAVE_DRAFT else TYPE_CONTINUE
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // With no listener the result is dropped.
        listener?.onDismiss(dismissType)
    }

    interface DismissListener {
        fun onDismiss(type: Int)
    }

    companion object {
        const val TYPE_SAVE_DRAFT = 0
        const val TYPE_CONTINUE = 1
    }
}
