/*
 * Prepares a confirmation dialog for following up one pending order and returns the builder for
 * the caller to show. A spanned title is built from the order name and its type text, and the type
 * part is colored by its content. The confirm button passes the order to the listener with action
 * code 2. Both buttons log a click event before dismissing the dialog.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.android.weituo.component.GuadanColumnDragableTable

/**
 * 挂单跟进确认弹窗
 */
class GuadanFollowUpDialog(context: Context) : AlertDialog2.Builder<GuadanFollowUpDialog>(context,true) {

    /**
     * Returns null without configuring anything when no order is given.
     */
    fun showFollowUpDialog(codenanme: GuaDanListModel?, listener: GuadanColumnDragableTable.GuaDanFunctionClickListener?): GuadanFollowUpDialog? {
        if (codenanme == null) return null

        val type = codenanme.kaipingTypeTv
        // Red when the type contains 买, green when it contains 卖, and the theme text color
        // otherwise.
        val typeTextColor = when {
            type.contains("买") -> ThemeManager.getColor(R.color.theme_red_ff0012_ff2433)
            type.contains("卖") -> ThemeManager.getColor(R.color.theme_green_0e8936_009b32)
            else -> ThemeManager.getColor(R.color.theme_text_000000_eeeeee)
        }

        //生成带有文字颜色的标题
        val titleStr = codenanme.name + "\t\t\t" + type
        val spannable = SpannableString(titleStr)
        // The span covers only the trailing type text: with name "AB" and type "买入", the title is
        // 7 characters long and indices 5 to 7 are colored.
        spannable.setSpan(ForegroundColorSpan(typeTextColor), titleStr.length - type.length, titleStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        setTitle(spannable)
        setMessage(R.string.transation_follow_up_msg)
        setNegativeButton(R.string.cancel) { dialog, which ->
            trackClick("djgj.quxiao")
            dialog?.dismiss()
        }
        setPositiveButton(R.string.consideration_follow_up) { dialog, which ->
            trackClick("djgj.queren")
            listener?.onGuaDanFunctionClick(2, codenanme)
            dialog?.dismiss()
        }
        setTitle("")
        return this@GuadanFollowUpDialog
    }



    private fun trackClick(suffix: String) {
        // The event name prefix depends on simulated mode, for example
        // "monijiaoyi_xiadan_guadan.queren".
        val prefix = if (TradeCalcUtil.isCurrentSimulated()) "monijiaoyi_xiadan" else "jiaoyi_xiadan"
        BehaviorTracker.logPageToggle("${prefix}_guadan.$suffix", false)
    }

}
