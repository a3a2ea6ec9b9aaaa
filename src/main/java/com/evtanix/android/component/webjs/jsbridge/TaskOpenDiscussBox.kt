/*
 * Shows and hides a native comment dialog on request from web code, and returns the typed text to
 * the page. run takes a JSON parameter and either opens a dialog configured from it (action 1) or
 * dismisses the open one (action 0). This instance listens for the send button and for the
 * dialog's dismissal. Send checks the network and the minimum length, then builds a discussBox or
 * replyBox message and hands it to notifyCancelWatcher. The companion's replyText keeps the unsent
 * draft between dialogs and is shared by all instances.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppLog
import unnamed.BehaviorTracker
import unnamed.ToastUtils
import unnamed.ZXCommentDialog

/**
 * 打开评论框
 */
class TaskOpenDiscussBox(taskEngnie: TaskEngine) : Task(taskEngnie), DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Non-null only while a dialog created by run is alive; onDismiss resets it to null, so each
     * open builds a fresh dialog.
     */
    private var commentDialog: ZXCommentDialog? = null
    /**
     * True when the open request had a non-empty replyname; it decides whether send produces a
     * reply or a new comment.
     */
    var isReplay = false

    override fun run(param: JSONObject) {
        // Requests from a logged-out user are dropped silently, with no answer to the page.
        if (!MiddlewareProxy.isLogin()) return
        //打开半屏评论框 参数
        val action = param.optInt(DATA_KEY_ACTION, -1)
        //输入文案最小长度
        val minLimit = param.optInt(MIN_LIMIT, 0)
        //输入文案最大长度
        val maxLimit = param.optInt(MAX_LIMIT, -1)
        //输入框内的提示文字
        val placeHolder = param.optString(PLACE_HOLDER)
        //默认输入文字
        val defaultText = param.optString(DEFAULT_TEXT)
        //回复人名称
        val replyname = param.optString(REPLY_NAME)
        //cbas埋点标记
        val buryingPoint = param.optString(BURYING_POINT)

        // A missing action reads as -1 and, like 2, falls through to the last branch, which only
        // shows a toast.
        if (action == ACTION_VALUE_OPEN_COMMENT_BOX) {
            //弹出评论框
            commentDialog?.let {
                // Returning while a dialog is showing stops a repeated open from stacking a second
                // dialog and overwriting commentDialog.
                if (it.isShowing) {
                    return //避免重复
                }
            }
            commentDialog = ZXCommentDialog(context)
            commentDialog?.setBuryPoint(buryingPoint)
            commentDialog?.setOnDismissListener(this)
            commentDialog?.commentBox?.mSendbtn?.setOnClickListener(this)
            isReplay = !(TextUtils.isEmpty(replyname))
            // One listener serves both the close icon and the background, so either one logs the
            // close event and dismisses; onDismiss then keeps the draft.
            val closeClickListener = CloseClickListener(buryingPoint, replyname, defaultText, minLimit, maxLimit, placeHolder, this)
            commentDialog?.commentBox?.findViewById<ImageView>(R.id.zx_close_iv)?.setOnClickListener(closeClickListener)
            commentDialog?.commentBox?.findViewById<TextView>(R.id.zx_background)?.setOnClickListener(closeClickListener)
            // A saved draft wins over defaultText, which fills in only when the draft is null or
            // empty.
            if (TextUtils.isEmpty(replyText)) {
                replyText = defaultText
            }
            commentDialog?.commentBox?.setReplyName(replyname)
            commentDialog?.commentBox?.setCommentText(replyText)
            commentDialog?.commentBox?.setMinLimit(minLimit)
            commentDialog?.commentBox?.setMaxLimit(maxLimit)
            commentDialog?.commentBox?.setHint(placeHolder)
            commentDialog?.show()
        } else if (action == ACTION_VALUE_CLOSE_COMMENT_BOX) {
            //收起评论框相关操作
            commentDialog?.let {
                if (it.isShowing) {
                    // Dismissing runs onDismiss, which saves the current text as the draft.
                    commentDialog?.dismiss()
                }
            }
        } else {
            //添加emoji的说明待讨论 目前不处理
            ToastUtils.showResId(R.string.not_have_emoji_keyboard)
        }
    }

    override fun cancel() {
        // The dismiss below also runs onDismiss, so a cancelled task keeps the draft in replyText.
        super.cancel()
        //待讨论 取消任务的处理方式
        commentDialog?.dismiss()
    }

    private class CloseClickListener(
            private val buryPoint: String,
            private val replyName: String,
            private val defaultText: String,
            private val minLimit: Int,
            private val maxLimit: Int,
            private val placeHolder: String,
            private val box: TaskOpenDiscussBox
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The flag name is derived from the bury point, e.g. "news" gives "news_huifu.guanbi".
            BehaviorTracker.logRecordFlag("${buryPoint}_huifu.guanbi", null, false)
            box.commentDialog?.dismiss()
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            // Only the send view is handled here; run attaches this listener to mSendbtn.
            if (view.id == R.id.zx_send_tv) {
                commentDialog?.commentBox?.let {
                    val zxCommentBox = it
                    // A network type of 0 stops sending: the text stays in the box and the dialog
                    // remains open.
                    if (HexinUtils.currentNetworkType(commentDialog?.context) == 0) {
                        ToastUtils.showResId(R.string.network_not_avaliable)
                        return
                    }
                    // With minLimit 5 and 3 characters typed, the toast shows the formatted
                    // minimum and nothing is sent.
                    if (zxCommentBox.getEditable().length < zxCommentBox.getMinLimit()) {
                        ToastUtils.show(String.format(HexinApplication.getResString(R.string.the_least_text_length), zxCommentBox.getMinLimit()))
                        return
                    }
                    val replyContent = zxCommentBox.getEditable().toString()
                    sendCommentOrReply(zxCommentBox.getBuryPoint(), replyContent, zxCommentBox.getActionKey())
                    // Clearing before dismissing matters: onDismiss then stores an empty draft, so
                    // the next open starts from defaultText instead of the text already sent.
                    zxCommentBox.getEditable().clear()

                    commentDialog?.dismiss()
                }

            }

        }
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // Saves whatever is left in the box as the shared draft, then drops the dialog so that run
        // creates a new one next time.
        replyText = commentDialog?.commentBox?.getEditable().toString()
        commentDialog = null
    }

    private fun sendCommentOrReply(cbasString: String, replyContent: String, actionKey: String) {
        // A reply logs a send flag and carries no emojiInfo; a new comment carries an empty
        // emojiInfo object.
        if (isReplay) {
            BehaviorTracker.logRecordFlag("${cbasString}_huifu.fasong", null, false)
            sendCommentsByCallback(REPLAY_BOX, replyContent, emojiInfo = null)
        } else {
            sendCommentsByCallback(SEND_DISCUSS_BOX, replyContent, emojiInfo = JsonObject())
        }
    }

    /**
     * For a new comment the result is
     * {"method":"discussBox","params":{"status":1,"content":text,"sendType":1,"emojiInfo":{}}}.
     */
    private fun sendCommentsByCallback(method: String, replyContent: String, status: Int = STATUS_SEND, emojiInfo: JsonObject? = null) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", method)
            val params = JSONObject()
            params.put(DATA_KEY_STATUS, status)
            params.put(DATA_KEY_CONTENT, replyContent)
            params.put("sendType", STATUS_SEND)
            emojiInfo?.let {
                // The Gson JsonObject is turned into an org.json JSONObject by serialising and
                // re-parsing it, so it nests as an object rather than as a string.
                params.put(EMOJI_INFO, JSONObject(emojiInfo.toString()))
            }
            requestObj.put("params", params)
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }
        // Handed on even if a put above failed and was only logged.
        notifyCancelWatcher(requestObj)
    }

    companion object {
        const val DATA_KEY_STATUS = "status"
        const val DATA_KEY_CONTENT = "content"
        private const val EMOJI_INFO = "emojiInfo"
        //新增评论
        const val SEND_DISCUSS_BOX = "discussBox"
        //回复
        const val REPLAY_BOX = "replyBox"
        //状态
        const val STATUS_SEND = 1
        const val DATA_KEY_ACTION = "action"
        const val MIN_LIMIT = "minLimit"
        const val MAX_LIMIT = "maxLimit"
        const val PLACE_HOLDER = "placeHolder"
        const val DEFAULT_TEXT = "defaultText"
        const val REPLY_NAME = "replyname"
        const val BURYING_POINT = "buryingPoint"
        /**
         * A companion var, so the draft is shared by every TaskOpenDiscussBox and outlives any one
         * dialog or task.
         */
        var replyText: String? = null
        /**
         * run compares the action parameter against these: 1 opens the box, 0 closes it.
         */
        const val ACTION_VALUE_OPEN_COMMENT_BOX = 1
        const val ACTION_VALUE_CLOSE_COMMENT_BOX = 0
        const val ACTION_VALUE_OPEN_EMOJI_KEY = 2
    }
}
