/*
 * Bottom-anchored, full-size dialog hosting a ZXCommentBox that keeps the soft keyboard in step
 * with visibility. Showing the dialog opens the keyboard, and dismissal, including a back key from
 * the box's edit text, closes it first.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.evtanix.android.futures.R
import com.evtanix.android.lgt.LgtEditText
import com.evtanix.android.view.comment.ZXCommentBox

class ZXCommentDialog(context: Context) : CustomDialog(context, R.style.FlashTrade) {
    /**
     * Inflated lazily but first touched by init, so it exists from construction; it receives a
     * reference to this dialog.
     */
    val commentBox: ZXCommentBox by lazy {
        (LayoutInflater.from(context).inflate(R.layout.pouwin_zx_command, null) as ZXCommentBox)
            .apply { setCommentDialog(this@ZXCommentDialog) }
    }

    init {
        setupWindow(commentBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun dismiss() {
        commentBox.showOrHideSystemInput(false)
        super.dismiss()
    }

    fun setActionKey(key: String?) {
        commentBox.setActionKey(key ?: "")
    }

    fun setBuryPoint(buryPoint: String) {
        commentBox.setBuryPoint(buryPoint)
    }

    /**
     * 配置对话框窗口属性
     */
    private fun setupWindow(view: View, width: Int, height: Int) {
        setContentView(view)
        val window: Window = window!!
        val params = window.attributes
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        params.width = width
        params.height = height
        // Assignment replaces any existing flags; not-touch-modal lets touches outside the window
        // reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.gravity = Gravity.BOTTOM
        // Back pressed in the edit text goes through the overridden dismiss, so the keyboard is
        // hidden too.
        commentBox.getMLgtEditText().setOnBackKeyListener(object : LgtEditText.OnBackKeyListener {
            override fun onBackKey() {
                dismiss()
            }
        })
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    override fun show() {
        super.show()
        with(commentBox) {
            // The keyboard is requested only after super.show has attached the window.
            showOrHideSystemInput(true)
            editMoveTheLast()
        }
    }
}
