/*
 * Throttles transaction back reports of type "2" when the reportRequest setting gives a positive
 * delay in seconds; other reports go straight to TransactionBackReport. The first throttled report
 * is sent at once and opens a window. Later reports in that window only replace pendingData, and a
 * main-looper handler message sends the newest one when the window closes.
 */
package unnamed

import android.os.Looper
import android.os.Message
import com.evtanix.android.service.push.TransactionBackReport

object ReportRequestManager {
    private val mainHandler: RequestHandler by lazy { RequestHandler() }

    private var pendingData: TransactionBackReport.ReportData? = null
    private var hasPending = false
    private var canSend = true
    private var delayMillis = 0L

    fun schedule(data: TransactionBackReport.ReportData?) {
        val raw = ReportRequestConfig.getValue("reportRequest") as? String
        val seconds = NumberParser.parseDouble(raw ?: "", 0.0)
        // A setting of '1.5' seconds gives 1500 ms; any value yielding 0 or less sends every
        // report immediately.
        delayMillis = (seconds * 1000).toLong()
        val shouldDelay = delayMillis > 0 && data?.reportType == "2"
        if (!shouldDelay) {
            sendReport(data)
            return
        }

        pendingData = data
        if (canSend) {
            mainHandler.sendEmptyMessageDelayed(MSG_SEND_LAST_REPORT, delayMillis)
            sendReport(pendingData)
            canSend = false
        }
        else {
            hasPending = true
        }
    }

    private fun clearPending() {
        mainHandler.removeMessages(MSG_SEND_LAST_REPORT)
        resetFlags()
    }

    private fun resetFlags() {
        canSend = true
        hasPending = false
    }

    private fun sendReport(data: TransactionBackReport.ReportData?) {
        TransactionBackReport.dispatchReportData(data)
    }

    private const val MSG_SEND_LAST_REPORT = 1

    class RequestHandler : WeakHandler<Unit>(Looper.getMainLooper(), Unit) {
        override fun handleMessage(msg: Message) {
            if (msg.what != MSG_SEND_LAST_REPORT) {
                return
            }
            // Sends only the newest report queued during the window, then resets the flags so the
            // next report goes out at once and opens a new window.
            if (hasPending) {
                sendReport(pendingData)
            }
            clearPending()
        }

        companion object
    }
}
