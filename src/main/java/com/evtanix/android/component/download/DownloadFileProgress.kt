/*
 * Shows the download progress of one file and opens that file when the download completes.
 * parseRuntimeParam reads the url, target File, file type and title. It then sets the title and
 * type icon, builds an EQSiteInfoBean from the file's directory and name, and passes the bean to
 * DownloadManager with this view as listener. The manager's callbacks update the size text and
 * progress bar, open the finished file, or show a failure toast. The cancel icon, a download error
 * and a successful open all leave through close(), whose flag lets the page action fire once, and
 * removal cancels the download.
 */
package com.evtanix.android.component.download

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.android.futures.R
import com.evtanix.android.service.update.EQSiteInfoBean
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import java.io.File
import unnamed.ComponentLifecycle
import unnamed.FileSizeFormatter
import unnamed.FileUtils3
import unnamed.ThreadUtils
import unnamed.AppLog
import unnamed.PageAction
import unnamed.ActionArgs
import unnamed.DownloadListener2
import unnamed.DownloadManager
import unnamed.ToastUtils

/**
 * 下载进度控件。
 */
class DownloadFileProgress : RelativeLayout, ComponentLifecycle, View.OnClickListener, DownloadListener2 {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var tvDownloadFileSize: TextView

    private lateinit var pbDownloadFile: ProgressBar

    private lateinit var tvDownloadState: TextView

    private lateinit var tvDownloadFileTitle: TextView

    private lateinit var ivDownloadFileType: ImageView

    private lateinit var ivCancelDownload: ImageView

    /**
     * fileType and fileTitle are set in parseRuntimeParam and read again when the finished file is
     * opened.
     */
    private var fileType: String? = null

    private var siteInfoBean: EQSiteInfoBean? = null

    private var fileTitle: String? = null

    /**
     * Read and set only in close(), so the page action is dispatched at most once; volatile makes
     * the write visible to whichever thread calls close next.
     */
    @Volatile
    private var closed = false

    override fun onPageFinishInflate() {

    }

    /**
     * The views must be bound here before parseRuntimeParam runs, because the lateinit fields
     * throw on first access otherwise; a max of 100 makes the progress value a percentage.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        tvDownloadFileSize = findViewById<TextView>(R.id.tvDownloadFileSize)!!
        pbDownloadFile = findViewById<ProgressBar>(R.id.pbDownloadFile)!!
        pbDownloadFile.setMax(100)
        tvDownloadState = findViewById<TextView>(R.id.btDownloadState)!!
        tvDownloadFileTitle = findViewById<TextView>(R.id.tvDownloadFileTitle)!!
        ivDownloadFileType = findViewById<ImageView>(R.id.ivDownloadFileType)!!
        ivCancelDownload = findViewById<ImageView>(R.id.ivCancelDownload)!!
        tvDownloadState.setOnClickListener(this)
        ivCancelDownload.setOnClickListener(this)
    }

    override fun lock() {

    }

    /**
     * Cancels through DownloadManager with the bean built in startDownload, so a page removed
     * mid-download stops the transfer.
     */
    override fun onRemove() {
        AppLog.logInfo(TAG, "onRemove")
        cancelDownload()
    }

    override fun unlock() {

    }

    override fun onForeground() {

    }

    override fun onBackground() {

    }

    override fun onActivity() {

    }

    /**
     * Only the cancel icon is handled; the state label shares this listener but no branch acts on
     * it.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.ivCancelDownload) {
            close()
        }
    }

    private fun setFileTypeIcon(type: String?) {
        // The checks run in order: exact "pdf", then any type containing "xls" (so "xlsx" maps to
        // excel), then "doc", then exact pps, ppt or pptx; anything else shows a toast and sets
        // resource 0, leaving the icon empty.
        val ivResId = if (type == "pdf") R.drawable.pdf else if (type != null && type.contains("xls")) R.drawable.excel else if (type != null && type.contains("doc")) R.drawable.word else if (type == "pps" || type == "ppt" || type == "pptx") R.drawable.ppt else {
            ToastUtils.showResId(R.string.preview_failure)
            0
        }
        ivDownloadFileType.setImageResource(ivResId)
    }

    override fun parseRuntimeParam(param: ActionArgs) {
        val siteFile = param.payload as? File
        val url = param.getExtra("url") as? String
        fileType = param.getExtra("filetype") as? String
        fileTitle = param.getExtra("title") as? String
        // The title is shown before validation, so it stays visible even when no download starts.
        tvDownloadFileTitle.setText(fileTitle ?: "NO TITLE")
        // A missing url, type or target file only shows a toast; the page stays open and no
        // download is requested.
        if (url == null || fileType == null || siteFile == null) {
            ToastUtils.showResId(R.string.preview_failure)
            return
        }
        setFileTypeIcon(fileType)
        startDownload(url, siteFile)
    }

    private fun startDownload(url: String, siteFile: File) {
        val fileName = siteFile.name
        val filePath = siteFile.parent
        // The target File is split into its parent directory and name, and onNotifyfinish joins
        // them back with File.separator to find the result.
        siteInfoBean = EQSiteInfoBean(url, filePath, fileName)
        pbDownloadFile.setProgress(0)
        requestDownload()
    }

    override fun onNotifyfinish(siteInfoBean: EQSiteInfoBean?) {
        AppLog.logInfo(TAG, " onNotifyfinish  ")
        siteInfoBean?.let {
            // The path is rebuilt from the bean the manager passes back, e.g. filePath /a/b and
            // fileName c.pdf give /a/b/c.pdf.
            val pdfFile = File(it.filePath + File.separator + it.fileName)
            openDownloadedFile(pdfFile)
        }
        // This runs after openDownloadedFile, which may already have called close().
        pbDownloadFile.setProgress(100)
    }

    override fun onNotifyStoped(needRestart: Boolean) {
        AppLog.logInfo(TAG, " onNotifyStoped  ")
    }

    override fun onNotifyDownLoadError(errorCode: Int, siteInfoBean: EQSiteInfoBean?) {
        // Any error code ends the page through close() after the failure toast.
        AppLog.logInfo(TAG, " errorCode  ：" + errorCode)
        ToastUtils.showResId(R.string.preview_failure)
        //todo 下载失败如何处理 暂定关闭
        close()
    }

    override fun onNotifyProgress(fileName: String?, start: Boolean, current: Long, total: Long) {
        // The size text is posted to the UI thread and shows only the total; the percentage is
        // current over total times 100, e.g. 512 of 2048 gives 25.
        ThreadUtils.runOnUiThread({ tvDownloadFileSize.setText(FileSizeFormatter.formatSize(total.toDouble(), "B")) })
        pbDownloadFile.setProgress((current * 1.0 / total * 100).toInt())
    }

    /**
     * Returns 0 for every url.
     */
    fun OnNotifyProcess(url: String): Int {
        return 0
    }

    private fun cancelDownload() {
        DownloadManager.getInstance().cancelDownload(siteInfoBean)
    }

    private fun requestDownload() {
        // Network type 0 stops here with a toast before the manager is called, so no listener
        // callbacks follow.
        if (HexinUtils.currentNetworkType(HexinApplication.getHxApplication()) == 0) {
            ToastUtils.showResId(R.string.network_not_avaliable)
            return
        }
        DownloadManager.getInstance().startDownload(siteInfoBean, this)
    }

    private fun openDownloadedFile(pdfFile: File) {
        // The file must exist, be a regular file and be non-empty; otherwise only a toast is shown
        // and the page stays open.
        if (!pdfFile.exists() || !pdfFile.isFile() || pdfFile.length() <= 0) {
            ToastUtils.showResId(R.string.file_not_exist)
            return
        }
        // Types containing "pdf" open through openPdf with the title in a Bundle, and all other
        // types go to openFile; both paths then close the page.
        if (fileType?.contains("pdf") == true) {
            val bundle = Bundle()
            bundle.putString("title", fileTitle)
            FileUtils3.openPdf(pdfFile, bundle)
        } else {
            FileUtils3.openFile(pdfFile)
        }
        close()
    }

    private fun close() {
        // The guard makes repeated calls, e.g. an error arriving after the cancel tap, dispatch
        // PageAction(1) only once.
        if (closed) {
            return
        }
        closed = true
        MiddlewareProxy.executorAction(PageAction(1))
    }

    companion object {
        private const val TAG = "DownloadFileProgress"
    }
}
