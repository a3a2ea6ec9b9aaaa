/*
 * Shows a local PDF named by the launching intent's file URI in an AMPagesView, with a brief
 * "current/total" page counter. onCreate calls loadPdf, which builds a PDF from the intent and, if
 * it is valid, attaches a PDFPagesProvider. Otherwise the activity finishes, after a toast when a
 * PDF object was built but is invalid. onResume sets up the view and provider and loads the
 * counter animation, and touches refresh the counter and schedule its fade. When the PDF library
 * reports CJK content, PdfHandler offers to open the file in another app, and onDestroy stops
 * rendering and frees the PDF.
 */
package com.evtanix.android.component.pdf

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.library.skin.SkinActivity
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.plat.android.HexinApplication

import cx.hell.android.lib.pagesview.AMPagesView
import cx.hell.android.lib.pagesview.ShowPageNumberInterface
import cx.hell.android.lib.pdf.PDF
import cx.hell.android.pdfview.Actions
import cx.hell.android.pdfview.PDFPagesProvider

import java.io.File

import unnamed.DialogFactory
import unnamed.FileUtils3
import unnamed.IntentUtils
import unnamed.ToastUtils
import unnamed.WeakHandler

/**
 * PDF文件打开的Activity
 */
class HexinStockOpenPDFFileActivity : SkinActivity(), ShowPageNumberInterface {

    /**
     * Created lazily, so the addView call in onCreate is what first builds it; every later use
     * refers to this same instance.
     */
    private val pagesView: AMPagesView by lazy { AMPagesView(this) }

    /**
     * Message 1 sent here opens the open-with dialog; the activity is held only through
     * WeakHandler's reference.
     */
    private val handler: PdfHandler by lazy {
        PdfHandler(this)
    }

    /**
     * The PDF library calls this when it finds CJK content; it only sends message 1 to handler, so
     * the dialog is shown from handler's message handling.
     */
    private val onCjkFoundListener: PDF.OnCjkFound by lazy {
        object : PDF.OnCjkFound {
            override fun onCjkFound() {
                handler.sendEmptyMessage(1)
            }
        }
    }

    /**
     * One shared instance, so removeCallbacks(pageRunnable) can cancel a fade that is still
     * pending before a new one is posted.
     */
    private val pageRunnable: Runnable by lazy {
        Runnable {
            fadePageNumber()
        }
    }

    /**
     * Stays null unless loadPdf got a valid PDF, and is cleared in onDestroy, which is why calls
     * on it use safe calls.
     */
    private var pagesProvider: PDFPagesProvider? = null

    /**
     * Guards onDestroy, because pageHandler is a lateinit that is only assigned when the PDF
     * opened.
     */
    private var pdfLoaded = false

    private var pdf: PDF? = null

    /**
     * Replaced by the URI path (or "" when the path is null) in createPdfFromIntent; it stays "/"
     * when the intent has no data.
     */
    private var filePath: String = "/"

    // 保存顶部标题栏
    private lateinit var topLayout: RelativeLayout

    private lateinit var pageHandler: Handler
    private var pageNumberAnimation: Animation? = null
    private lateinit var pageNumberTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.page_show_pdf_content)

        // 屏幕方向跟随用户设置
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        findViewById<FrameLayout>(R.id.pdf_showpages)!!.addView(pagesView)

        // 加载PDF文件
        loadPdf()
        // loadPdf has just set pdf, and the check is repeated so a PDF that is null or invalid
        // takes the finish branch.
        if (pdf != null && pdf!!.isValid) {
            pdfLoaded = true
            pagesView.isFocusable = true
            pagesView.isFocusableInTouchMode = true
            val metrics = DisplayMetrics()
            val manager = windowManager
            manager.defaultDisplay.getMetrics(metrics)

            pageNumberTextView = findViewById<TextView>(R.id.page_num)!!
            // setTextSize takes sp, so on a density 2 screen this gives 16sp, which font scaling
            // then enlarges further.
            pageNumberTextView.textSize = metrics.density * 8

            pageHandler = Handler()
            initTopBar()
        } else {
            pdfLoaded = false
            // onResume is not reached after this, and onDestroy skips pageHandler because
            // pdfLoaded is false.
            finish()
        }
    }

    /**
     * 初始化顶部标题栏
     * */
    private fun initTopBar() {
        topLayout = findViewById<RelativeLayout>(R.id.top_relativelayout)!!
        val imageView = findViewById<ImageView>(R.id.return_bt)!!
        imageView.setImageResource(ThemeManager.getDrawableRes(HexinApplication.getHxApplication(), R.drawable.titlebar_back_normal_img))
        imageView.setBackgroundResource(ThemeManager.getDrawableRes(HexinApplication.getHxApplication(), R.drawable.titlebar_item_bg))
        imageView.setOnClickListener {
            finish()
        }
        // 设置文件名称
        val title = IntentUtils.getStringExtra(intent, "title")
        if (!TextUtils.isEmpty(title)) {
            val textView = findViewById<TextView>(R.id.top_textview_title)!!
            textView.text = title
        }
    }

    /**
     * Landscape hides the title bar and zooms in; portrait shows it again and zooms out.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            topLayout.visibility = View.GONE
            pagesView.zoomInOut = AMPagesView.ZOOM_BIGGER
        } else {
            // 竖屏
            topLayout.visibility = View.VISIBLE
            pagesView.zoomInOut = AMPagesView.ZOOM_SMALLER
        }
    }

    public override fun onResume() {
        super.onResume()
        pagesView.actions = Actions()
        pagesView.setTopMargin(0)
        pagesView.setDoubleTap(2)
        pagesProvider?.setExtraCache(0)
        pagesProvider?.setOmitImages(false)

        pagesView.setSideMargins(10)
        pagesView.setTopMargin(10)
        pagesView.setDoubleTap(2)
        pagesView.setBackgroundColor(Color.WHITE)

        pagesProvider?.setRenderAhead(true)
        pagesView.verticalScrollLock = false

        pagesView.invalidate()

        // Index 3 is R.anim.page_show_always; the counter is only shown when an animation was
        // loaded.
        pageNumberAnimation = AnimationUtils.loadAnimation(this, pageNumberAnimations[3])
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        pageNumberTextView.visibility = if (pageNumberAnimation == null) View.GONE else View.VISIBLE

        showPageNumber(true)
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (pdfLoaded) {
            // Cancels a pending fade so the runnable does not run against a destroyed activity.
            pageHandler.removeCallbacks(pageRunnable)
            pagesProvider?.setRenderPageStop(true)
            pagesProvider = null
        }
        pdf?.freeMemory()
        pdf = null
    }

    /**
     * If the activity has already been collected, getReferent returns null and the message does
     * nothing.
     */
    private class PdfHandler(activity: HexinStockOpenPDFFileActivity) : WeakHandler<HexinStockOpenPDFFileActivity>(activity) {
        override fun handleMessage(msg: android.os.Message) {
            when (msg.what) {
                1 -> {
                    getReferent()?.showOpenWithDialog()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * 提示用户使用其他应用打开当前文件
     * */
    private fun showOpenWithDialog() {
        val tishiTitle = resources.getString(R.string.revise_notice)
        val confirmContent = resources.getString(R.string.open_pdf_other_app)
        val tishiLeft = resources.getString(R.string.cancel)
        val tishiRight = resources.getString(R.string.label_ok_key)
        val mConfirmDialog = DialogFactory.createWeituoConfirmDialog(this, tishiTitle, confirmContent, tishiLeft, tishiRight)
        mConfirmDialog.findViewById<Button>(R.id.cancel_btn)!!.setOnClickListener {
            mConfirmDialog.dismiss()
        }
        // On confirm, the intent's original URI and MIME type are handed to FileUtils3.openUri,
        // with "pdf" passed as a further argument.
        mConfirmDialog.findViewById<Button>(R.id.ok_btn)!!.setOnClickListener {
            mConfirmDialog.dismiss()
            val uri: Uri? = intent?.data
            val mimeType: String? = intent?.type
            FileUtils3.openUri(uri, mimeType, "pdf")
        }
        mConfirmDialog.show()
    }

    private fun loadPdf() {
        val pdf = createPdfFromIntent()
        if (pdf != null) {
            this.pdf = pdf
            if (this.pdf?.isValid == true) {
                // Only a valid PDF gets a provider, and the view renders its pages through it.
                pagesProvider = PDFPagesProvider(this, this.pdf, false, true)
                pagesView.setPagesProvider(pagesProvider)
            } else {
                // A password-protected file shows the password toast; any other invalid file is
                // deleted from storage before the "not valid" toast, so it is gone after this
                // call.
                ToastUtils.showResId(if (this.pdf?.isInvalidPassword == true) {
                    R.string.pdf_need_password
                } else if (TextUtils.isEmpty(filePath)) {
                    R.string.file_not_exist
                } else {
                    File(filePath).delete()
                    R.string.pdf_is_not_invalid
                })
            }
        }
    }

    private fun createPdfFromIntent(): PDF? {

        val intent = intent
        var pdf: PDF? = null
        if (intent != null) {
            val data = intent.data
            if (data != null) {
                filePath = data.path ?: ""
                // Only "file" URIs with a path are opened; a content URI leaves pdf null, so
                // onCreate finishes without a toast.
                if (!TextUtils.isEmpty(filePath) && data.scheme == "file") {
                    pdf = PDF(File(filePath), 2, onCjkFoundListener)
                }
            }
        }

        return pdf
    }

    /**
     * Shows the page number whenever the user touches down or up.
     *
     * @param ev the event of user's action
     */
    override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
        // Both the press and the release force a refresh, which also restarts the one-second hide
        // timer.
        when (ev.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                showPageNumber(true)
            }
            android.view.MotionEvent.ACTION_UP -> {
                showPageNumber(true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun showPageNumber(setNumberToo: Boolean) {
        if (pageNumberAnimation == null) {
            pageNumberTextView.visibility = View.GONE
            return
        }
        pageNumberTextView.visibility = View.VISIBLE

        // With currentPage 0 and 12 pages, this builds "1/12".
        var pageNumText: String = (pagesView.currentPage + 1).toString() + "/" + pagesProvider?.pageCount

        // refresh the text when forced or when it has changed
        if (setNumberToo || pageNumText != pageNumberTextView.text) {
            pageNumberTextView.text = pageNumText
            // Removes a faded state that fillAfter left in place, so the counter is visible again.
            pageNumberTextView.clearAnimation()

            // post a task to hide it
            pageHandler.removeCallbacks(pageRunnable)
            // After one second with no new refresh, fadePageNumber runs.
            pageHandler.postDelayed(pageRunnable, 1000L)
        }
    }

    private fun fadePageNumber() {
        if (pageNumberAnimation == null) {
            pageNumberTextView.visibility = View.GONE
        } else {
            // fillAfter keeps the last frame of the animation, so the counter stays faded until
            // showPageNumber clears the animation.
            pageNumberAnimation?.startOffset = 0L
            pageNumberAnimation?.fillAfter = true
            pageNumberTextView.startAnimation(pageNumberAnimation)
        }
    }

    companion object {
        /**
         * The res IDs are listed in order, and onResume only ever loads index 3.
         */
        private val pageNumberAnimations by lazy {
            intArrayOf(
                    R.anim.page_disappear,
                    R.anim.page_almost_disappear,
                    R.anim.page,
                    R.anim.page_show_always)
        }
    }
}
