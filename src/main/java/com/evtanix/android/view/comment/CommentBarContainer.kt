/*
 * Builds a bottom bar for a Browser page with a comment entry field and count widgets (comment,
 * star, collect, share), chosen from a Bundle and rebuilt by displayBanner. displayBanner turns
 * the extraFlag bits and showFlag into the childrenView list, and layoutChildViews then adds those
 * views to this layout in reverse under right-to-left direction. Tapping the comment field opens a
 * lazily built ZXCommentDialog. Sending pushes the text to the page through TaskNativeNotifyWeb,
 * and dismissing keeps unsent text in futuresDraft, shown back as a prefixed rich-text preview.
 * Watchers registered on the browser apply JSON updates on the UI thread, and show/hide register
 * and unregister them.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evtanix.android.component.Browser
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.component.webjs.jsbridge.TaskOpenDiscussBox
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateThumbsUps
import com.evtanix.android.component.webjs.task.TaskWatcher
import com.evtanix.android.futures.R
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import org.json.JSONObject
import unnamed.ActionArgs
import unnamed.AppLog
import unnamed.BehaviorTracker
import unnamed.ComponentLifecycle
import unnamed.ThreadUtils
import unnamed.ToastUtils
import unnamed.ZXCommentDialog

typealias OnCollectClickListener =  CollectSum.CollectClickListener
typealias OnCommentClickListener =  CommentSum.CommentClickListener
typealias  OnStarClickListener = StarSum.OnStarClickListener

/**
 * Implements the dismiss, scroll and icon-click listener interfaces itself, so it passes `this`
 * straight to the dialog, the browser and the sum views.
 */
class CommentBarContainer : LinearLayout, DialogInterface.OnDismissListener, ComponentLifecycle
        , Browser.OnScrollYChangedListener, OnCollectClickListener  , OnCommentClickListener,OnStarClickListener {

    // Ordered views for the current configuration. displayBanner refills it, onRemove empties it,
    // and layoutChildViews reads it back to front.
    private var childrenView: ArrayList<View> = ArrayList()
    // Set in layoutChildViews. When true, the icons get a fixed width; when false, they share the
    // row by equal weight.
    private var hasComment = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Set true by the updateComments watcher and reset to false by the send and open paths. When
    // true, the next onDismiss discards the typed text instead of saving it as a draft.
    private var needClearDraft: Boolean = false
    var mShowCommentListener: ShowCommentListener? = null
    private var browser: Browser? = null
    // Page content height that is multiplied by browser.scale in updateShareIconIfVisible; 0 or
    // less disables that check.
    private var articleHeight = 0
    // Starts at -1 and is pushed to shareSum both on setShareCount and at the end of every
    // layoutChildViews.
    private var shareCount = -1

    // Unsent text captured in onDismiss and restored into the dialog on the next open; null means
    // no draft.
    private var futuresDraft: String? = null
    // Created on first access. displayBanner calls setActionKey on it, so the dialog is already
    // built from onFinishInflate onward.
    private val commentDialog: ZXCommentDialog by lazy {
        ZXCommentDialog(context).apply {
            setOnDismissListener(this@CommentBarContainer)
            commentBox.mSendbtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A network type of 0 is treated as offline here and in the comment field's
                    // click handler.
                    if (HexinUtils.currentNetworkType(this@CommentBarContainer.context) == 0) {
                        ToastUtils.showResId(R.string.network_not_avaliable)
                    } else {
                        // Kept false so the onDismiss triggered below saves the sent text as a
                        // draft until the updateComments watcher clears it.
                        needClearDraft = false
                        val commentText = commentBox.getEditable().toString()
                        TaskNativeNotifyWeb.sendComments(browser, commentBox.getActionKey(), commentText)
                        BehaviorTracker.logRecordFlag("${buryingPoint}_pinlun.fasong", null, false)
                        dismiss()
                    }
                }
            })
            // One listener serves both the close icon and the background view; both only log and
            // dismiss.
            val closeListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    BehaviorTracker.logRecordFlag("${buryingPoint}_pinlun.guanbi", null, false)
                    dismiss()
                }
            }
            commentBox.findViewById<ImageView>(R.id.zx_close_iv)!!.setOnClickListener(closeListener)
            commentBox.findViewById<TextView>(R.id.zx_background)!!.setOnClickListener(closeListener)
        }
    }
    // Maps each extraFlag bit position to a view: 0 to comment, 1 to commentSum, 2 to starSum.
    // Bits 3 and higher have no entry.
    private val viewMap: SparseArray<View> by lazy {
        return@lazy SparseArray<View>().apply {
            append(0, comment);
            append(1, commentSum);
            append(2, starSum);
        }
    }

    // Each view is built once and reused across every rebuild, which is why layoutChildViews
    // detaches them from old parents.
    internal val comment: TextView by lazy { createCommentView() }
    internal val commentSum: CommentSum by lazy { CommentSum(this.context) }
    internal val starSum: StarSum by lazy { StarSum(this.context) }
    private val shareSum: ShareSum by lazy { ShareSum(this.context) }
    private val collectSum: CollectSum by lazy { CollectSum(this.context) }

    // Prefix taken from the arguments, used in BehaviorTracker flag names and copied onto each
    // icon view during layout.
    private var buryingPoint = ""

    // Going to the background closes the dialog and cancels the page's pending "replyBox" task.
    override fun onBackground() {
        dismiss()
        browser?.taskEngine?.cancelTask("replyBox")
    }

    override fun onRemove() {
        childrenView.clear()
        unregisterWatchers()
    }

    // bindSumListeners is called only from here, so icon clicks reach this class only after
    // onForeground has run.
    override fun onForeground() {
        bindSumListeners()
        shareSum.updateShareIcon()
    }

    override fun onActivity() {

    }

    fun OnNotifyProcess(url: String): Int {
        return 0
    }

    override fun lock() {

    }

    override fun unlock() {

    }

    override fun onPageFinishInflate() {
    }

    override fun parseRuntimeParam(param: ActionArgs) {

    }

    // Registers the watchers straight away; show() registers the same four keys again.
    fun setBrowser(browser: Browser) {
        this.browser = browser
        registerWatchers()
    }

    private fun bindSumListeners() {
        starSum.setOnStarClickListener(this)
        commentSum.setOnCommentClickListener(this)
        collectSum.setOnCollectClickListener(this)
    }

    fun setArticleHeight(articleHeight: Int) {
        this.articleHeight = articleHeight
    }

    fun setShareCount(count: Int) {
        shareCount = count
        shareSum.updateSum(shareCount)
    }

    // Builds a single-line, non-editable TextView that acts as the button opening the comment
    // dialog.
    internal fun createCommentView(): TextView {
        val comment = TextView(context)
        comment.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        comment.hint = HexinApplication.getResString(R.string.comment_hint)
        comment.setTextColor(HexinApplication.getResColor(R.color.new_color_666666))
        comment.setHintTextColor(HexinApplication.getResColor(R.color.new_color_bbbbbb))
        comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dimen_13dp).toFloat())
        comment.setLineSpacing(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_20dp).toFloat(), 1f)
        comment.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_11dp), HexinApplication.getDimensionPixelOffset(R.dimen.dimen_4dp), 0, HexinApplication.getDimensionPixelOffset(R.dimen.dimen_4dp))
        comment.setBackgroundResource(R.drawable.comment_tv_bg)

        comment.ellipsize = TextUtils.TruncateAt.END
        comment.keyListener = null
        comment.maxLines = 1
        // Offline shows a toast. When logged in, it opens the dialog prefilled with the draft and
        // limits of 0 to 600. Otherwise it only logs a flag.
        comment.setOnClickListener {
            if (HexinUtils.currentNetworkType(context) == 0) {
                ToastUtils.showResId(R.string.network_not_avaliable)
            } else if (MiddlewareProxy.isLogin()) {
                needClearDraft = false
                BehaviorTracker.logRecordFlag("$buryingPoint.pinglun", null, false)
                commentDialog.commentBox.run {
                    setReplyName("")
                    setCommentText(futuresDraft)
                    setBuryPoint(buryingPoint)
                    setMinLimit(0)
                    setMaxLimit(600)
                    setHint(HexinApplication.getResString(R.string.comment_edit_hint))
                }
                commentDialog.show()
            } else {
                BehaviorTracker.logRecordFlag("$buryingPoint.qudenglu", null, false)
            }
        }
        return comment
    }

    fun dismiss() {
        if (this.commentDialog.isShowing) {
            this.commentDialog.dismiss()
        }
    }

    // Also clears the shared TaskOpenDiscussBox.replyText as well as this bar's own draft.
    fun clearDraft() {
        futuresDraft = null
        TaskOpenDiscussBox.replyText = ""
    }

    // With no arguments, displayBanner reads extraFlag 0 and showFlag 3. Neither adds a view, so
    // the listener is told showComment(false).
    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackgroundColor(Color.WHITE)
        displayBanner()
    }

    // Three outcomes: a posted comment clears the field, blank or whitespace-only text restores
    // the hint, and any other text becomes a draft preview.
    override fun onDismiss(dialog: DialogInterface?) {
        val commentBox = commentDialog.commentBox
        if (needClearDraft) {
            comment.text = ""
            comment.hint = HexinApplication.getResString(R.string.comment_hint)
            futuresDraft = null
            needClearDraft = false
        } else {
            futuresDraft = commentBox.getEditable().toString()
            if (TextUtils.isEmpty(futuresDraft)) {
                comment.text = ""
                comment.hint = HexinApplication.getResString(R.string.comment_hint)
            } else if (futuresDraft!!.trim().isNotEmpty()) {
                // htmlEncode makes user text such as "<b>" display literally inside the coloured
                // prefix markup.
                val text = "<font color='${HexinApplication.getResColor(R.color.theme_main_color)}'>" +
                        "  草稿 </font>${TextUtils.htmlEncode(futuresDraft)}"
                comment.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(text)
                }
            } else {
                comment.text = ""
                comment.hint = HexinApplication.getResString(R.string.comment_hint)
            }
        }
        // Cleared so the next open starts only from whatever setCommentText(futuresDraft) puts
        // back.
        commentBox.getEditable().clear()
    }

    // Each callback reads the JSON where it arrives, switches to the UI thread for view changes,
    // and returns true.
    private fun registerWatchers() {
        browser?.registerWatcher("updateComments", TaskWatcher { _, json ->
            val commentSumNum = json.optInt("comments", -1)
            // Set before the UI-thread block, so a dismiss that runs first already discards the
            // draft.
            needClearDraft = true
            ThreadUtils.runOnUiThread {
                commentSum.updateSum(commentSumNum)
                comment.text = ""
                comment.hint = HexinApplication.getResString(R.string.comment_hint)
                futuresDraft = null
            }
            true
        })
        browser?.registerWatcher("updateThumbsUps", TaskWatcher { _, json ->
            val sumNumber = json.optInt(TaskUpdateThumbsUps.RETURN_STAR_COUNT, -1)
            val isStar = json.optBoolean(TaskUpdateThumbsUps.RETURN_IS_STAR, false)
            ThreadUtils.runOnUiThread {
                starSum.setSelectStatus(isStar)
                starSum.updateSum(sumNumber)
            }
            true
        })
        browser?.registerWatcher("updateCollect", TaskWatcher { _, json ->
            val success = json.optInt("collectSuccess", 0)
            ThreadUtils.runOnUiThread { collectSum.setSelectStatus(success == 1) }
            true
        })
        // Hands the whole JSON to shareSum and flags it true, whereas addShareSum sets the flag
        // false.
        browser?.registerWatcher("updateShareContent", TaskWatcher { _, shareMessage ->
            ThreadUtils.runOnUiThread {
                shareSum.shareMessage = shareMessage
                shareSum.isUpdateShareContent = true
            }
            true
        })
    }

    private fun unregisterWatchers() {
        browser?.unRegisterWatcher("updateComments")
        browser?.unRegisterWatcher("updateThumbsUps")
        browser?.unRegisterWatcher("updateCollect")
        browser?.unRegisterWatcher("updateShareContent")
    }

    // Makes the bar visible, re-registers the watchers, listens to scrolling and checks the share
    // icon once for the current position.
    fun show() {
        registerWatchers()
        browser?.setOnScrollListener(this)
        visibility = VISIBLE
        updateShareIconIfVisible()
    }

    // Besides hiding, this drops the watchers, the dialog, the draft and the share state.
    fun hide() {
        unregisterWatchers()
        visibility = GONE
        dismiss()
        clearDraft()
        shareSum.reset();
        shareSum.mSpValueSet = false
    }

    // Example: with childrenView [comment, commentSum, starSum, collectSum], the loop adds
    // collectSum first, then starSum and commentSum, and the comment wrapper last. Under RTL the
    // first child added sits at the right, so the row reads in list order from left to right.
    private fun layoutChildViews() {
        val viewCount = childrenView.size
        if (viewCount == 0) {
            mShowCommentListener?.showComment(false)
            return
        }
        mShowCommentListener?.showComment(true)
        hasComment = childrenView.contains(comment)

        layoutDirection = View.LAYOUT_DIRECTION_RTL
        gravity = Gravity.CENTER_VERTICAL
        for (index in (viewCount - 1) downTo 0) {
            val view = childrenView[index]
            if (view != null) {
                // The views are reused lazily, and addView fails on a view that still has a
                // parent, so each one is detached first.
                val parent = view.parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(view)
                }
                var params = view.layoutParams as? LinearLayout.LayoutParams
                if (params == null) {
                    params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                }
                params.gravity = Gravity.CENTER
                // Only ImageViewSum instances are added in this loop. The comment TextView is
                // placed separately below.
                if (view is ImageViewSum) {
                    params.height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_45dp)
                    params.marginStart = 0
                    view.buryingPoint = buryingPoint
                    view.setCenter(!hasComment)
                    if (hasComment) {
                        params.width = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_43dp)
                        params.weight = 0f
                        // The last index is added first and sits at the edge, so it gets no 5dp
                        // start margin.
                        if (index != viewCount - 1) {
                            params.marginStart = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_5dp)
                        }
                    } else {
                        // Without a comment field, a width of 0 with weight 1 splits the row
                        // equally among the icons.
                        params.width = 0
                        params.weight = 1f
                    }
                    view.layoutParams = params
                    view.initSum()
                    addView(view, params)
                }
            }
        }

        if (hasComment) {
            val commentParent = LinearLayout(context)
            // A freshly created LinearLayout has no layout params, so the fallback below always
            // runs.
            var params = commentParent.layoutParams as? LayoutParams
            if (params == null) {
                params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            params.marginStart = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp)
            params.marginEnd = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_30dp)
            params.height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_25dp)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            commentParent.gravity = Gravity.CENTER_VERTICAL
            // LTR inside the wrapper keeps the comment text reading left to right within the RTL
            // bar.
            commentParent.layoutDirection = View.LAYOUT_DIRECTION_LTR
            commentParent.layoutParams = params
            commentParent.addView(comment)
            addView(commentParent, params)
        }
        shareSum.updateSum(shareCount)
    }

    // Example: extraFlag 5 (binary 101) selects comment and starSum. showFlag 0 then appends
    // collectSum and shareSum before the layout runs.
    fun displayBanner(arguments: Bundle? = null) {
        ThreadUtils.runOnUiThread {
            childrenView.clear()
            removeAllViews()
            // A missing key makes getInt return 0, so no bit views are selected.
            var flag = arguments?.getInt("extraFlag") ?: 0
            val showFlag: Int = arguments?.getInt("showFlag", 3) ?: 3
            val actionKey = arguments?.getString("actionKey") ?: ""
            buryingPoint = arguments?.getString("buryingPoint") ?: ""
            commentDialog.setActionKey(actionKey)

            // each set bit of extraFlag selects the view at that position in viewMap
            var position = 0
            while (flag > 0) {
                if ((flag and 1) == 1) {
                    childrenView.add(viewMap[position])
                }
                flag = flag shr 1
                position++
            }
            // 0: collect and share, 1: collect only, 2: share only
            when (showFlag) {
                0 -> {
                    childrenView.add(collectSum)
                    addShareSum(arguments)
                }
                1 -> {
                    childrenView.add(collectSum)
                }
                2 -> addShareSum(arguments)
            }
            layoutChildViews()
        }
    }

    // Share is added only when shareMessage parses as a JSON object. A missing or empty value
    // throws, and the catch leaves share out.
    private fun addShareSum(arguments: Bundle?) {
        try {
            val shareMessage = arguments?.getString("shareMessage") ?: ""
            shareSum.shareMessage = JSONObject(shareMessage)
            shareSum.isUpdateShareContent = false
            childrenView.add(shareSum)
        } catch (e: Exception) {
            AppLog.logDebug(TAG, "分享相关数据转json出错，不添加分享控件")
        }
    }

    // Scroll events are ignored while the bar is hidden.
    override fun onScrollYChange(scrollY: Int) {
        if (visibility == View.VISIBLE) {
            updateShareIconIfVisible()
        }
    }

    // Clicking the star, comment or collect icon forces the share icon update without any scroll
    // check.
    override fun starIconClick() {
        requestShareIconUpdate()
    }

    override fun commentIconClick() {
        requestShareIconUpdate()
    }

    override fun collectIconClick() {
        requestShareIconUpdate()
    }

    // Example: articleHeight 2000 at scale 1.5 gives 3000; with measuredHeight 800 and scrollY
    // 2200 the bottom is reached. mIsUpdateIcon stops it from repeating.
    private fun updateShareIconIfVisible() {
        if (articleHeight > 0) {
            val h = articleHeight * browser!!.scale
            if (h <= browser!!.measuredHeight + browser!!.scrollY && shareSum.mIsUpdateIcon == false) {
                requestShareIconUpdate()
            }
        }
    }

    // Sets the flag before updating, so later scroll checks skip the update.
    private fun requestShareIconUpdate() {
        shareSum.mIsUpdateIcon = true
        shareSum.updateShareIcon()
    }

    // Told true when layoutChildViews has views to place and false when the list is empty.
    interface ShowCommentListener {
        fun showComment(show: Boolean)
    }

    companion object {
        const val TAG = "CommentBarContainer"
    }
}
