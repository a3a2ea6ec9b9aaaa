/*
 * Comment input box inflated from XML: onFinishInflate looks up the send button, edit field and
 * reply label by ID, and from then on the box watches its own text to switch the send button
 * between enabled and disabled styles and to cut text beyond maxLimit. The view fields are
 * lateinit and the lookups use !!, so every method that touches a view needs onFinishInflate to
 * have run first, and a layout missing any of the three IDs throws. Callers drive the keyboard,
 * hint, reply label and cursor through public methods.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.lgt.LgtEditText
import com.evtanix.plat.android.HexinApplication
import unnamed.ToastUtils
import unnamed.ZXCommentDialog

class ZXCommentBox : RelativeLayout, TextWatcher, View.OnClickListener {

    /**
     * 评论内容
     */
    private lateinit var mLgtEditText: LgtEditText

    /**
     * 发送按钮
     */
    lateinit var mSendbtn: TextView

    /**
     * 添加回复用户名称
     */
    private lateinit var tvCommentReplyName: TextView

    /**
     * 最大长度
     */
    private var maxLimit = Int.MAX_VALUE

    /**
     * 最小长度
     */
    private var minLimit = 0

    /**
     * 提示语
     */
    private var hint = HexinApplication.getResString(R.string.comment_edit_hint)

    private var actionKey = ""

    /**
     * 打点
     */
    private var buryPoint = ""

    private var commentDialog: ZXCommentDialog? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun getMLgtEditText(): LgtEditText {
        return mLgtEditText
    }

    fun getActionKey(): String {
        return actionKey
    }

    fun setActionKey(actionKey: String) {
        this.actionKey = actionKey
    }

    fun getBuryPoint(): String {
        return buryPoint
    }

    fun setBuryPoint(buryPoint: String) {
        this.buryPoint = buryPoint
    }

    fun getMinLimit(): Int {
        return minLimit
    }

    fun setMinLimit(minLimit: Int) {
        this.minLimit = minLimit
    }

    fun getEditable(): Editable {
        return mLgtEditText.text
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        bindListeners()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        mSendbtn = findViewById<TextView>(R.id.zx_send_tv)!!
        // The button starts disabled because the field starts empty; afterTextChanged updates it
        // from then on.
        mSendbtn.isEnabled = false
        mSendbtn.setBackgroundResource(R.drawable.comment_edit_no_send)
        mSendbtn.setTextColor(HexinApplication.getResColor(R.color.new_color_bbbbbb))
        mLgtEditText = findViewById<LgtEditText>(R.id.zx_command_et)!!
        mLgtEditText.hint = hint
        tvCommentReplyName = findViewById<TextView>(R.id.tvCommentReplyName)!!
    }

    /**
     * 事件监听
     */
    private fun bindListeners() {
        mLgtEditText.setOnClickListener(this)
        mLgtEditText.addTextChangedListener(this)
    }

    /**
     * 设置评论的文字内容
     *
     * @param commentText 评论
     */
    fun setCommentText(commentText: String?) {
        var editStr: String? = commentText
        if (editStr == null) {
            editStr = ""
        }
        // setText fires afterTextChanged, so the send button state and maxLimit truncation also
        // apply to text set here; null becomes an empty string.
        mLgtEditText.setText(editStr)
    }

    /**
     * 设置提示
     *
     * @param hint 提示
     */
    fun setHint(hint: String) {
        var tempHint = hint
        // An empty hint falls back to the default resource string; any other text, including
        // blanks, is used as given.
        if (tempHint == "") {
            tempHint = HexinApplication.getResString(R.string.comment_edit_hint)
        }
        this.hint = tempHint
        mLgtEditText.hint = tempHint
    }

    /**
     * 设置最大长度
     *
     * @param max 最大长度
     */
    fun setMaxLimit(max: Int) {
        // A negative max means no limit and is stored as Int.MAX_VALUE; zero is kept, and it would
        // truncate any non-blank text to nothing.
        maxLimit = if (max >= 0) max else Int.MAX_VALUE
    }

    fun setReplyName(name: String?) {
        // Null or empty hides the label; otherwise the label shows the replying prefix followed by
        // the name.
        if (TextUtils.isEmpty(name)) {
            tvCommentReplyName.visibility = View.GONE
        } else {
            tvCommentReplyName.visibility = View.VISIBLE
            tvCommentReplyName.text = HexinApplication.getResString(R.string.comment_replying)
            tvCommentReplyName.append(name)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val editStr = s.toString()
        val len = editStr.length
        // Whitespace-only text counts as empty, so the send button stays disabled for it.
        if (!TextUtils.isEmpty(editStr.trim())) {
            mSendbtn.isEnabled = true
            mSendbtn.setBackgroundResource(R.drawable.comment_edit_send)
            mSendbtn.setTextColor(HexinApplication.getResColor(R.color.theme_main_color))
            if (maxLimit >= 0 && len > maxLimit) {
                val warnMaxLength = HexinApplication.getResString(R.string.warning_max_string_length)
                val waring = String.format(warnMaxLength, maxLimit)
                ToastUtils.show(waring)
                // Example: with maxLimit 10 and 14 characters pasted, a toast shows the limit and
                // delete(10, 14) keeps the first 10; the delete re-enters this method with length
                // 10, which passes the check.
                s.delete(maxLimit, editStr.length) //删掉多余的字
            }
        } else {
            mSendbtn.isEnabled = false
            mSendbtn.setBackgroundResource(R.drawable.comment_edit_no_send)
            mSendbtn.setTextColor(HexinApplication.getResColor(R.color.new_color_bbbbbb))
        }
    }

    /**
     * 显示输入法
     *
     * @param isShowInput true显示；false隐藏
     */
    fun showOrHideSystemInput(isShowInput: Boolean) {
        val methodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        methodManager?.apply {
            if (isShowInput) {
                // Toggles the keyboard first, then on API 27 and later focuses the field, then
                // forces showSoftInput on it; if the input method service is not available,
                // nothing happens.
                toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mLgtEditText.requestFocus()
                }
                showSoftInput(mLgtEditText, InputMethodManager.SHOW_FORCED)
            } else {
                // Uses the edit field's window token, so hiding depends on the field being
                // attached to a window.
                hideSoftInputFromWindow(mLgtEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * 设置dialog
     *
     * @param popupWindow 弹窗
     */
    fun setCommentDialog(popupWindow: ZXCommentDialog) {
        commentDialog = popupWindow
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Taps on the edit field make it focusable; clicks on other views are ignored.
            R.id.zx_command_et -> mLgtEditText.isFocusable = true
            else -> {
            }
        }
    }

    /**
     * 编辑框光标移动到最后
     */
    fun editMoveTheLast() {
        // Puts the cursor after the last character; on empty text this is position 0.
        mLgtEditText.setSelection(getEditable().toString().length)
    }

}
