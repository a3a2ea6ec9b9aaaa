/*
 * Builds the confirmation dialog for a conditional trade order from a ConditionInfo. It fills in
 * the last logged-in account, the instrument, a coloured trade-type badge, the trigger condition,
 * price, direction, lots and the term tip. It also ties the checkbox to a stored preference. All
 * the work happens in populateView, which init calls once; with no logged-in account the builder
 * gets no title, buttons or content.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.common.library.SuperTextView
import com.evtanix.android.component.condition.TransactionType
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpUserActionPersistence
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import java.lang.StringBuffer
import unnamed.TriggerValue.ProfitLossValue

/**
 * 条件单确认弹出的Dialog
 */
class TradeConditionDialog(context: Context, 
		private val conditionInfo: ConditionInfo, 
		private val termDateTip: String) : AlertDialog2.Builder<TradeConditionDialog>(context) {

	// “不再显示”勾选监听
	private val noMoreShowListener by lazy {
		// Checking the box stores false in conditionConfirm, and unchecking it stores true.
		CompoundButton.OnCheckedChangeListener { _, isChecked ->
			SpUserActionPersistence.conditionConfirm = !isChecked
		}
	}
	
	init {
		populateView()
	}
	
	private fun populateView() {
		val view = LayoutInflater.from(context).inflate(R.layout.trade_condition_create_dialog, null, false)
		// Returning here skips the setTitle and setContentView2 call at the end.
		val accountInfo = WeituoAccountManager.getInstance().lastLoginAccount ?: return
		// 账号名
		val tvAccountName = view.findViewById<TextView>(R.id.tvAccountNameCc)!!
		tvAccountName.text = accountInfo.accountInfo.displayName
		val tvAccount = view.findViewById<TextView>(R.id.tvAccountCc)!!
		// Assumes accountNo is non-null and at least four characters long, then shows only its
		// last four after three asterisks.
		tvAccount.text = "***" + accountInfo.accountNo!!.substring(accountInfo.accountNo!!.length - 4)
		// 股票名
		val tvStockName = view.findViewById<TextView>(R.id.tvStockNameCc)!!
		tvStockName.text = conditionInfo.displayStockName
		// 交易类型
		val transactionType = conditionInfo.transactionType
		val operation = conditionInfo.operation
		val viewOfTradeType = view.findViewById<SuperTextView>(R.id.tvConditionTradeType)!!
		viewOfTradeType.text = transactionType!!.des
		// Buy gets red and sell gets green; any other direction passes -1 to the day colour
		// transform.
		var color = -1
		if (transactionType.direct == TransactionType.Direct.BUY) {
			color = Color.RED
		} else if (transactionType.direct == TransactionType.Direct.SELL) {
			color = Color.GREEN
		}
		viewOfTradeType.setSolidColor(HexinUtils.getDayTransformedColor(color, HexinApplication.getHxApplication()))
		viewOfTradeType.useShape()
		
		// 条件
		val value1 = conditionInfo.triggerValue
		val trigger = conditionInfo.trigger
		val value2 = trigger.toValue()
		val tvCondition = view.findViewById<TextView>(R.id.tvConditionCc)!!
		tvCondition.text = ""
		
		// These are the sparse-array keys in display order: lower bound, its operator, price
		// label, upper operator, upper bound. SparseArray iterates keys in ascending order, so the
		// parts are appended in this order and empty slots are skipped.
		val startIndex = 0
		val operationIndex = 1
		val speIndex = 2
		val operationIndex2 = 3
		val endIndex = 4
		var operation1: String
		var speString = ""

		if (value2 is ProfitLossValue) {
			// 构造消息体
			val textOfSpannable = SparseArray<CharSequence>(5)
			speString = context.getString(R.string.trade_price)
			textOfSpannable.put(speIndex, speString)

			// With two profit/loss values, a negative one fills the left bound and a non-negative
			// one the right, and the second value overwrites the first if both fall on the same
			// side. E.g. a negative "3400" and a non-negative "3600" give "3400 ≤ label ≤ 3600".
			if (value1 is ProfitLossValue) {
				// value1 !=null
				if (value1.isNegative) {
					operation1 = " \u2264 "
					textOfSpannable.put(operationIndex, operation1)
					textOfSpannable.put(startIndex, DigitalFontSpan.spanDigitalText(value1.text))
				} else {
					operation1 = " \u2264 "
					textOfSpannable.put(operationIndex2, operation1)
					textOfSpannable.put(endIndex, DigitalFontSpan.spanDigitalText(value1.text))
				}

				if (value2.isNegative) {
					operation1 = " \u2264 "
					textOfSpannable.put(operationIndex, operation1)
					textOfSpannable.put(startIndex, DigitalFontSpan.spanDigitalText(value2.text))
				} else {
					operation1 = " \u2264 "
					textOfSpannable.put(operationIndex2, operation1)
					textOfSpannable.put(endIndex, DigitalFontSpan.spanDigitalText(value2.text))
				}

			} else {
				// With only value2, the text is always the price label, then an operator, then the
				// value; a negative value takes ≥ and a non-negative one takes ≤.
				if (value2.isNegative) {
					operation1 = " \u2265 "
					textOfSpannable.put(operationIndex2, operation1)
					textOfSpannable.put(endIndex, DigitalFontSpan.spanDigitalText(value2.text))
				} else {
					operation1 = " \u2264 "
					textOfSpannable.put(operationIndex2, operation1)
					textOfSpannable.put(endIndex, DigitalFontSpan.spanDigitalText(value2.text))
				}
			}

			val size = textOfSpannable.size()
			for (i in 0 until size) {
				val charSequence = textOfSpannable[textOfSpannable.keyAt(i)]
				if (TextUtils.isEmpty(charSequence)) {
					continue
				}
				tvCondition.append(charSequence)
			}
		} else {
			// For any other trigger kind, the text starts with a fixed prefix and value2's text.
			// When value1 is a profit/loss value, a price clause on a new line follows, using
			// R.string.dayu for a negative value and R.string.xiaoyu otherwise.
			val tmpBuilder = StringBuffer()
			tmpBuilder.append("当时间在 ")
			tmpBuilder.append(value2.text)
			if (value1 is ProfitLossValue) {
				tmpBuilder.append(" 且\n")
				tmpBuilder.append(context.getString(R.string.trade_price))
				tmpBuilder.append(" ")
				if (value1.isNegative) {
					tmpBuilder.append(HexinApplication.getResString(R.string.dayu))
				} else {
					tmpBuilder.append(HexinApplication.getResString(R.string.xiaoyu))
				}
				tmpBuilder.append(" ")
				tmpBuilder.append(value1.text)
			}
			tvCondition.text = tmpBuilder
		}

		// This suffix is appended after either branch and carries one fixed colour over its whole
		// length.
		val spannableString = SpannableStringBuilder(" 时触发")
		spannableString.setSpan(ForegroundColorSpan(HexinApplication.getResColor(R.color.new_color_3a3a3a)), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		tvCondition.append(spannableString)
		
		var tvTradeOperation : TextView
		// 价格、方向、手数
		val tradePrice = conditionInfo.tradePrice
		val price = tradePrice.price
		// Joins the direction's des and the operation's des with no separator.
		val direction = transactionType.direct.des + operation.des
		val volume = conditionInfo.lots
		val labelOfVolume = context.getString(R.string.trade_volume)
		tvTradeOperation = view.findViewById(R.id.tvTradeOperationCc)!!
		// E.g. price 3500, a sell to open and 2 lots gives "3500, 卖出开仓, 2<volume label>".
		tvTradeOperation.text = "$price, $direction, $volume$labelOfVolume"
		// 条件时间
		tvTradeOperation = view.findViewById(R.id.tvTermCc)!!
		tvTradeOperation.text = termDateTip
		
		// 不再显示
		val cbNoMoreShow = view.findViewById<CheckBox>(R.id.cbNoMoreShowCc)!!
		// The checkbox keeps its inflated state, and the listener writes the preference on every
		// toggle.
		cbNoMoreShow.setOnCheckedChangeListener(noMoreShowListener)
		
		// 标题、取消按钮与内容
		setTitle(R.string.trade_setting_condition_confirm).setNegativeButton(R.string
				.button_cancel, null).setContentView2(view)
	}
}
