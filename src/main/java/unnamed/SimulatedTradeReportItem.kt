/*
 * Parses a typed delay schedule and posts a test trade report for each delay. The positive button
 * tries the interval parser, then the timing parser, and stops at the first that accepts the text.
 * Each accepted delay posts its own report through ThreadUtils.postDelayed. If onEditTextCreated
 * has not run when the button is pressed, the input is read as empty and the default schedule is
 * used.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.widget.EditText
import com.evtanix.android.service.push.TransactionBackReport
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication

class SimulatedTradeReportItem :
    EditTextDialog.EditDialogOptions() {

    private var editText: EditText? = null

    private val abstractUIManager by lazy {
        MiddlewareProxy.getUiManager()
    }

    /**5000.10000 表示5秒，10s后分别发送一个成交回报;
     */
    private val timingReport by lazy {
        { count: String ->
            if (count.indexOf(".") < 0) {
                false
            } else {
                try {
                    // Each dot-separated part is read as a delay in milliseconds, so "5000.10000"
                    // posts at 5000 and 10000 ms; a part that is no number throws mid-loop, which
                    // keeps the reports already posted.
                    count.split("\\.".toRegex())
                        .toTypedArray()
                        .forEach {
                            ThreadUtils.postDelayed({
                                TransactionBackReport.getInstance().showReport(createReportData())
                            }, it.toLong())
                        }
                } catch (e: Exception) {
                }
                // Returns true whenever a dot is present, even if parsing failed, so no later
                // parser is tried.
                true
            }
        }
    }

    /**5000-10000,500 表示5秒后开始，每0.5s发一个成交回报，直到第10s；
     */
    private val intervalReport by lazy {
        { count: String ->
            val mid = count.indexOf("-")
            if (mid < 0) {
                false
            } else {
                val midEnd = count.indexOf(",")
                val step = if (midEnd < 0) {
                    1000
                } else {
                    // a step that is no number counts as 0, which posts nothing below
                    count.subSequence(midEnd + 1, count.length).toString().toIntOrNull() ?: 0
                }
                try {
                    val start = count.subSequence(0, mid).toString().toInt()
                    // without a step part the end runs to the end of the input
                    val end = count.subSequence(mid + 1, if (midEnd < 0) count.length else midEnd).toString().toInt()

                    // For "5000-10000,500" this posts at 5000, 5500, up to 10000 ms, eleven
                    // reports in all; a start above the end gives an empty range and posts
                    // nothing.
                    for (i in start..end step step) {
                        ThreadUtils.postDelayed({
                            TransactionBackReport.getInstance().showReport(createReportData())
                        }, i.toLong())
                    }
                } catch (e: Exception) {
                }
                // Any dash makes this parser claim the input, so text holding both a dash and a
                // dot never reaches the timing parser.
                true
            }
        }
    }

    private val process by lazy {
        // The order here decides which parser wins when the text fits both.
        arrayListOf(
            intervalReport,
            timingReport
        )
    }

    override fun onEditTextCreated(editText: EditText) {
        editText.hint = "5000.10000 表示5秒，10s后分别发送一个成交回报;\n 5000-10000,500 表示5s后开始，每0.5s发一个成交回报，直到第10s"
        editText.setHintTextColor(Color.RED)
        editText.setTextColor(HexinApplication.getResColor(com.evtanix.android.futures.R.color.black))
        this.editText = editText
    }

    override fun getPositiveText(): String {
        return HexinApplication.getResString(com.evtanix.android.futures.R.string.ok)
    }

    override fun getPositiveListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { _, _ ->
            val content = editText?.editableText?.toString() ?: ""
            var success = false
            // Empty input falls back to the interval schedule that starts at 5 s and ends at 10 s,
            // stepping 0.5 s.
            val str = if (TextUtils.isEmpty(content)) {
                "5000-10000,500"
            } else
                content
            for (fn in process) {
                success = fn.invoke(str)
                if (success) {
                    break
                }
            }
        }
    }

    override fun getNegativeText(): String {
        return HexinApplication.getResString(com.evtanix.android.futures.R.string.button_cancel)
    }

    override fun getTitle(): String {
        return "模拟成交回报"
    }

    private fun createReportData(): TransactionBackReport.ReportData {
        // A fresh ReportData is built on every call, so each delayed post shows its own instance.
        val data = TransactionBackReport.ReportData("2", 0)
        val app = HexinApplication.getHxApplication()
        val tipTitle = app.resources.getString(com.evtanix.android.futures.R.string.hxim_push_tip_title)
        data.tipText = tipTitle
        data.extraTipText = ""
        data.reportContent = "测试成交回报"
        data.resultCode = "1"
        return data
    }
}
