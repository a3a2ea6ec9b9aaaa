/*
 * Lets the user build a trade trigger condition, either a price with a "more" or "less" direction
 * or a time of day, optionally joined with a second price condition, and turns the widget state
 * back into a Trigger. setTrigger fills the views from TriggerValue objects and switches between
 * the price and time panels. triggerSignal reads which panel and whether the second price field is
 * shown, then builds PriceTrigger108/109, MacTrigger181, CompoundTrigger1812 or an AndCondition of
 * two price triggers. State lives in view tags: a price field's tag becomes "-1000" once its text
 * is set or edited on its own, and each direction icon's tag holds the drawable id last applied.
 * onFinishInflate must run before every other method, because it binds the lateinit views and
 * wires the watchers that keep the second price copying the first. The check methods validate the
 * entered prices and the trigger time against server time.
 */
package com.evtanix.android.component.condition

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.evtanix.android.futures.R
import com.evtanix.android.weituo.model.PriceType
import com.evtanix.android.weituo.trade.TradePriceEditText

import java.util.ArrayList
import java.util.Calendar

import unnamed.AfterTextChangedListener
import unnamed.BehaviorTracker
import unnamed.AndCondition
import unnamed.CompoundTrigger1812
import unnamed.ConditionTimeDialog
import unnamed.MacTrigger181
import unnamed.PositionInfo
import unnamed.PriceProvider
import unnamed.ServerTimeManager
import unnamed.PriceTrigger108
import unnamed.PriceTrigger109
import unnamed.TriggerValue
import unnamed.ThreadUtils
import unnamed.formatCurrentTime
import unnamed.ToastUtils
import unnamed.Trigger
import unnamed.dropLast
import unnamed.parseDoubleOr
import unnamed.parseIntOr

class ConditionTriggerLayout : LinearLayout, View.OnClickListener {
    /**
     * Main trigger price input. Its tag stays equal to its text while it is untouched, and the
     * watcher sets it to "-1000" once the two differ.
     */
    private lateinit var mTriggerPriceEt: TradePriceEditText

    /**
     * Second price input, shown only in the combined mode. It copies the main price text until its
     * own tag becomes "-1000".
     */
    private lateinit var mExtendTriggerPriceEt: TradePriceEditText

    /**
     * Holds the trigger time as hh:mm:ss. Whether it is shown decides in triggerSignal that a time
     * trigger is built.
     */
    private lateinit var mTriggerTimeTv: TextView

    /**
     * Direction icon for the main price. Its tag carries the drawable id set through
     * setTriggerPriceImg, which isLessIcon and isMoreIcon read.
     */
    private lateinit var mPriceTypeLeftTv: ImageView

    /**
     * Direction icon for the second price. Clicking it toggles the direction once, and the second
     * click hides the second price, as counted by clickCount.
     */
    private lateinit var mAdditionalPriceIv: ImageView

    /**
     * Clicking this shows the second price field, and it is hidden while that field is visible.
     */
    private lateinit var mAdditionalTv: TextView

    /**
     * Step buttons for the main price, hidden while the second price field is visible.
     */
    private lateinit var mReducePriceView: View

    private lateinit var mAddPriceIv: View

    /**
     * Zero-padded strings 00 to 23 for the dialog's hour column. createTimeDialog finds the
     * preselection with indexOf, so the shown time must use the same two-digit form.
     */
    private val hours: ArrayList<String> by lazy { (0..23).mapTo(ArrayList()) { "%02d".format(it) } }

    private val minutes: ArrayList<String> by lazy { (0..59).mapTo(ArrayList()) { "%02d".format(it) } }

    /**
     * Shares the same list instance as minutes, since both cover 00 to 59.
     */
    private val seconds: ArrayList<String> by lazy { minutes }

    /**
     * Counts clicks on the second direction icon since the second price field was last shown. Only
     * setVisibilities with the field visible resets it to 0.
     */
    private var clickCount = 0

    var timer: Runnable? = null
        set(value) {
            // Assigning a different runnable, or null, removes the pending callbacks of the
            // current one. Reassigning the same instance keeps it scheduled.
            if (field != null && value != field) {
                ThreadUtils.removeCallbacks(field)
            }
            field = value
        }

    val triggerJiaEt
        get() = mTriggerPriceEt

    /**
     * 二选一的价格输入框
     */
    val extendTriggerJiageEt
        get() = mExtendTriggerPriceEt

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Both price fields start with tag "", which equals their empty text, so they count as
        // untouched.
        mTriggerPriceEt = findViewById<TradePriceEditText>(R.id.etTriggerJiage)!!
        mTriggerPriceEt.tag = ""
        mTriggerPriceEt.setEditTextType(PriceType.ChuFaJia.tip)
        mTriggerPriceEt.priceType = PriceType.ChuFaJia

        mExtendTriggerPriceEt = findViewById<TradePriceEditText>(R.id.etAdditionalPriceCp)!!
        mExtendTriggerPriceEt.tag = ""
        mExtendTriggerPriceEt.setEditTextType(PriceType.ChuFaJia.tip)
        mExtendTriggerPriceEt.priceType = PriceType.ChuFaJia
        // A change that leaves the main text different from its tag marks the main field "-1000".
        // While the second field is unmarked, its tag is set to the new text before copying, so
        // its own watcher sees the tag equal to the text and leaves it unmarked. Example: typing
        // 3500 marks the main field and copies 3500 into an unmarked second field, which
        // triggerSignal then reports as default.
        mTriggerPriceEt.setAfterTextWatcher (object : AfterTextChangedListener {
            override fun afterTextChanged(editable: Editable?) {
                if ( mTriggerPriceEt.tag == null || !TextUtils.equals(mTriggerPriceEt.tag.toString(), mTriggerPriceEt.text.toString())) {
                    mTriggerPriceEt.tag = "-1000"
                }
                if ("-1000" != mExtendTriggerPriceEt.tag) {
                    mExtendTriggerPriceEt.tag = mTriggerPriceEt.text.toString()
                    mExtendTriggerPriceEt.setTextAndSelection(mTriggerPriceEt.text.toString(), true)
                }
            }

        })
        // Marks the second field once its text no longer equals its tag, which stops any further
        // copying from the main field.
        mExtendTriggerPriceEt.setAfterTextWatcher (object : AfterTextChangedListener {
            override fun afterTextChanged(editable: Editable?) {
                if (mExtendTriggerPriceEt.tag == null || !TextUtils.equals(mExtendTriggerPriceEt.tag.toString(), mExtendTriggerPriceEt.text)) {
                    mExtendTriggerPriceEt.tag = "-1000"
                }
            }

        })

        mTriggerTimeTv = findViewById<TextView>(R.id.tvTriggerTimeCp)!!
        // Every tappable view routes through onClick, which identifies the source by reference.
        findViewById<ConstraintLayout>(R.id.tvTriggerTimeCl)!!.setOnClickListener(this)
        mPriceTypeLeftTv = findViewById<ImageView>(R.id.tvPriceTypeLeftCp)!!
        mPriceTypeLeftTv.setOnClickListener(this)
        mAdditionalTv = findViewById<TextView>(R.id.tvAdditionalCp)!!
        mAdditionalTv.setOnClickListener(this)
        mAdditionalPriceIv = findViewById<ImageView>(R.id.tvAdditionalPriceCp)!!
        mAdditionalPriceIv.setOnClickListener(this)
        mReducePriceView = findViewById<View>(R.id.ivReducePrice)!!
        mReducePriceView.setOnClickListener(this)
        mAddPriceIv = findViewById<View>(R.id.ivAddPrice)!!
        mAddPriceIv.setOnClickListener(this)
    }

    fun setPriceProvider(priceProvider: PriceProvider?) {
        mTriggerPriceEt.setHQProvider(priceProvider)
        mExtendTriggerPriceEt.setHQProvider(priceProvider)
    }

    fun setTransactionInfoProvider(positionInfo: PositionInfo?) {
        mTriggerPriceEt.setTransactionInfoProvider(positionInfo)
        mExtendTriggerPriceEt.setTransactionInfoProvider(positionInfo)
    }

    // 设置触发条件
    fun setTrigger(signalValue: TriggerValue, extendValue: TriggerValue?) {
        // The second value is applied before the main one. If the second field is left default
        // (tag ""), setting the main text then copies into it through the main watcher. A
        // non-default second value is kept by its "-1000" tag.
        var priceVisible = true

        // 设置二选一的值
        var extendVisible = false
        // Only a ProfitLossValue shows the second field. Null or any other kind hides it through
        // setVisibilities.
        if (extendValue is TriggerValue.ProfitLossValue) {
            if (!extendValue.isDefault) {
                // The tag is set to "-1000" before setText, so the value counts as explicitly set
                // whatever the watcher compares.
                mExtendTriggerPriceEt.tag = "-1000"
                mExtendTriggerPriceEt.setText(extendValue.text)
            } else {
                mExtendTriggerPriceEt.tag = ""
                mExtendTriggerPriceEt.setText("")
            }
            // A positive value shows the "more" icon, otherwise the "less" icon. The setter also
            // stores the id as the icon's tag.
            if (extendValue.isPositive) {
                setExtendTriggerPriceImg(R.drawable.trigger_price_more_latest_price)
            } else {
                setExtendTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
            }
            extendVisible = true
        }

        // 处理信号
        if (signalValue is TriggerValue.ProfitLossValue) {
            if (!signalValue.isDefault) {
                mTriggerPriceEt.tag = "-1000"
                mTriggerPriceEt.setText(signalValue.text)
            } else {
                mTriggerPriceEt.tag = ""
                mTriggerPriceEt.setText("")
            }
            if (signalValue.isPositive) {
                setTriggerPriceImg(R.drawable.trigger_price_more_latest_price)
            } else {
                setTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
            }
        } else if (signalValue is TriggerValue.MacValue) {
            val text = signalValue.text
            // A time is shown only when its text is non-empty and the value is not flagged empty.
            // Otherwise the text is cleared and the current time becomes the hint, which
            // timeTvString falls back on.
            if (!TextUtils.isEmpty(text) && !signalValue.isEmpty) {
                mTriggerTimeTv.text = text
            } else {
                mTriggerTimeTv.hint = formatCurrentTime()
                mTriggerTimeTv.setText("")
            }
            // Only a time value switches to the time panel. Any other kind of signalValue keeps
            // the price panel and leaves the main price field untouched.
            priceVisible = false
        }
        setVisibilities(priceVisible, extendVisible)
    }

    /**
     * Toggles the price and time panels as a pair and swaps the step buttons and add label for the
     * second price field. The main field gets 70dp width with the second field shown and 65dp
     * without.
     */
    private fun setVisibilities(priceVisible: Boolean, extendVisible: Boolean) {
        if (priceVisible) {
            findViewById<View>(R.id.price)!!.visibility = VISIBLE
            findViewById<View>(com.evtanix.android.futures.R.id.time)!!.visibility = GONE
        } else {
            findViewById<View>(R.id.price)!!.visibility = GONE
            findViewById<View>(com.evtanix.android.futures.R.id.time)!!.visibility = VISIBLE
        }
        if (extendVisible) {
            clickCount = 0
            mReducePriceView.visibility = GONE
            mAddPriceIv.visibility = GONE
            mAdditionalTv.visibility = GONE
            mAdditionalPriceIv.visibility = VISIBLE
            mExtendTriggerPriceEt.visibility = VISIBLE
            mTriggerPriceEt.setWidth(resources.getDimensionPixelOffset(R.dimen.dimen_70dp))
        } else {
            mReducePriceView.visibility = VISIBLE
            mAddPriceIv.visibility = VISIBLE
            mAdditionalTv.visibility = VISIBLE
            mAdditionalPriceIv.visibility = GONE
            mExtendTriggerPriceEt.visibility = GONE
            mTriggerPriceEt.setWidth(resources.getDimensionPixelOffset(R.dimen.dimen_65dp))
        }
    }

    /**
     * Built from what is on screen. isShown also checks ancestors, so the result depends on the
     * views being attached and visible, not only on the arguments last passed to setVisibilities.
     */
    val triggerSignal: Trigger
        get() {
            if (mTriggerTimeTv.isShown) {
                val timeTvString = this.timeTvString
                if (mExtendTriggerPriceEt.isShown) {
                    // For a time plus a second price, the direction is -1 for the "less" icon and
                    // 1 otherwise. The empty flag reflects only whether a time was entered, since
                    // timeTvString may have fallen back to the hint.
                    val value = if (isLessIcon(mAdditionalPriceIv)) -1 else 1
                    val trigger = CompoundTrigger1812.create(timeTvString, mExtendTriggerPriceEt.text.toString(), value)
                    trigger.isEmpty = TextUtils.isEmpty(mTriggerTimeTv.text.toString())
                    val extendVal = trigger.asProfitLossValue()
                    // Unless the second field was edited or set explicitly, its value is flagged
                    // default.
                    if ("-1000" != mExtendTriggerPriceEt.tag)
                        extendVal.setDefault(true)
                    return trigger
                } else {
                    // A plain time trigger carries the shown time or, if that is blank, the hint.
                    val trigger = MacTrigger181.create()
                    val macValue = trigger.asMacValue()
                    macValue.text = timeTvString
                    trigger.isEmpty = TextUtils.isEmpty(mTriggerTimeTv.text.toString())
                    return trigger
                }
            } else {
                // The less icon selects PriceTrigger108. Any other tag, including an unset one, selects
                // PriceTrigger109.
                val trigger = if (isLessIcon(mPriceTypeLeftTv)) PriceTrigger108.create() else PriceTrigger109.create()
                // The cast throws ClassCastException if toValue returns another kind of value.
                val priceValue = trigger.toValue() as TriggerValue.ProfitLossValue
                priceValue.text = mTriggerPriceEt.text.toString()
                if ("-1000" != mTriggerPriceEt.tag)
                    priceValue.setDefault(true)
                // With the second field shown, both price conditions are returned joined by
                // AndCondition, and each side takes its direction from its own icon.
                if (mExtendTriggerPriceEt.isShown) {
                    val extendTrigger = if (isLessIcon(mAdditionalPriceIv)) PriceTrigger108.create() else PriceTrigger109.create()
                    val extendValue = extendTrigger.toValue() as TriggerValue.ProfitLossValue
                    extendValue.text = mExtendTriggerPriceEt.text.toString()
                    if ("-1000" != mExtendTriggerPriceEt.tag)
                        extendValue.setDefault(true)
                    return AndCondition.of(trigger, extendTrigger)
                }
                return trigger
            }
        }

    /**
     * Only an Int tag equal to the drawable id counts, so a view whose tag was never set is
     * neither "more" nor "less".
     */
    private fun isMoreIcon(view: View): Boolean {
        val tag = view.tag
        return tag is Int && R.drawable.trigger_price_more_latest_price == tag
    }

    private fun isLessIcon(view: View): Boolean {
        val tag = view.tag
        return tag is Int && R.drawable.trigger_price_less_latest_price == tag
    }

    override fun onClick(v: View) {
        // Clicks on the step buttons, the time row and the main direction icon return early. The
        // last two branches need to know which panel is active.
        if (v == mReducePriceView) {
            BehaviorTracker.logPageToggle("cfjgjian", true)
            mTriggerPriceEt.priceSub()
            return
        } else if (v == mAddPriceIv) {
            BehaviorTracker.logPageToggle("cfjgjia", true)
            mTriggerPriceEt.priceAdd()
            return
        } else if (v === findViewById<View>(R.id.tvTriggerTimeCl)) {
            BehaviorTracker.logPageToggle("shijianshuru", true)
            val dialog = createTimeDialog()
            dialog.setSelections(context.getString(R.string.trade_hour), context.getString(R.string.trade_minute), context.getString(R.string.trade_second))
            dialog.show()
            return
        } else if (v === mPriceTypeLeftTv) {
            BehaviorTracker.logPageToggle("cftjfangxiang", true)
            // If the icon's tag was never set, neither branch runs and the click only logs.
            if (isLessIcon(v)) {
                setTriggerPriceImg(R.drawable.trigger_price_more_latest_price)
            } else if (isMoreIcon(v)) {
                setTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
            }
            return
        }

        // Read before setVisibilities runs, so the same panel stays active.
        val price = mTriggerPriceEt.isShown

        if (v === mAdditionalTv) {
            BehaviorTracker.logPageToggle("fujia", true)
            mExtendTriggerPriceEt.setTag("")
            mExtendTriggerPriceEt.setText("")
            // In price mode the second direction starts opposite to the main one: "less" gives
            // "more", and anything else gives "less". In time mode it always starts as "less".
            if (price) {
                if (isLessIcon(mPriceTypeLeftTv)) {
                    setExtendTriggerPriceImg(R.drawable.trigger_price_more_latest_price)
                } else {
                    setExtendTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
                }
            } else {
                setExtendTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
            }
            setVisibilities(price, true)
            // Calls the main watcher directly, so the freshly cleared and unmarked second field
            // receives a copy of the main price.
            mTriggerPriceEt.afterTextWatcher.afterTextChanged(mTriggerPriceEt.text)
            mExtendTriggerPriceEt.requestFocus()
        } else if (v === mAdditionalPriceIv) {
            BehaviorTracker.logPageToggle("cftjfangxiang", true)
            // Once the field is shown the count is 0. The first click toggles the direction and
            // the second hides the field. The count is reset only when the field is shown again.
            clickCount++
            if (clickCount >= 2) {
                setVisibilities(price, false)
            } else if (isLessIcon(v)) {
                setExtendTriggerPriceImg(R.drawable.trigger_price_more_latest_price)
            } else if (isMoreIcon(v)) {
                setExtendTriggerPriceImg(R.drawable.trigger_price_less_latest_price)
            }
        }
    }

    private fun setExtendTriggerPriceImg(resid: Int) {
        // Keeps the image and the tag in step, since direction checks read the tag, not the
        // drawable.
        mAdditionalPriceIv.setImageResource(resid)
        mAdditionalPriceIv.tag = resid
    }

    private fun setTriggerPriceImg(resid: Int) {
        mPriceTypeLeftTv.setImageResource(resid)
        mPriceTypeLeftTv.tag = resid
    }

    fun checkTriggerPrice(): Boolean {
        val priceText = mTriggerPriceEt.text.toString()
        // Rejects text that does not parse to a positive number (unparsable text falls back to
        // -1.0), that ends or starts with a dot, or that has a leading zero not followed by a dot.
        // For example, 0.5 passes, while 05, 5., .5 and an empty field fail.
        if (priceText.parseDoubleOr(-1.0) <= 0 || priceText.endsWith(".") || priceText.startsWith(".") || priceText.startsWith("0") && !priceText.startsWith("0.")) {
            ToastUtils.showResIdWithDuration(R.string.trade_trigger_price_error, Toast.LENGTH_LONG)
            return false
        }
        return true
    }

    fun checkExtendTrigger(): Boolean {
        // A hidden second field always passes.
        if (!mExtendTriggerPriceEt.isShown) {
            return true
        }
        val priceText = mExtendTriggerPriceEt.text.toString()
        if (priceText.parseDoubleOr(-1.0) <= 0 || priceText.endsWith(".") || priceText.startsWith(".") || priceText.startsWith("0") && !priceText.startsWith("0.")) {
            ToastUtils.showResIdWithDuration(R.string.trade_trigger_price_error, Toast.LENGTH_LONG)
            return false
        }
        return true
    }

    /**
     * 校验触发日期和触发时间是否有效
     *
     * @param currValidTime Int
     * @param currValidTimeYYMMDD String?
     * @return Boolean
     */
    fun isValidTimeOk(currValidTime: Int, currValidTimeYYMMDD: String?): Boolean {
        // 判断一下触发日期是否正确
        if (currValidTime == 1) {
            // Only currValidTime 1 is checked, and any other value returns true. Starting from
            // false means a time that is not three colon-separated non-negative numbers ends in
            // false.
            var validTimeIsOK = false

            if (currValidTimeYYMMDD != null && currValidTimeYYMMDD.isNotEmpty()) {
                // Only 8-character text is split as year, month and day. Any other length, missing
                // text or a zero or unparsable part passes.
                if (currValidTimeYYMMDD.length != 8)
                    return true

                val year = currValidTimeYYMMDD.substring(0, 4).parseIntOr(0)
                val month = currValidTimeYYMMDD.substring(4, 6).parseIntOr(0)
                val day = currValidTimeYYMMDD.substring(6).parseIntOr(0)
                if (year > 0 && month > 0 && day > 0) {
                    val timeArr = mTriggerTimeTv.text.toString().split(":")
                    if (timeArr.size == 3) {
                        val hour = timeArr[0].trim().parseIntOr(-1)
                        val minute = timeArr[1].trim().parseIntOr(-1)
                        val second = timeArr[2].trim().parseIntOr(-1)
                        if (hour >= 0 && minute >= 0 && second >= 0) {
                            val cal3 = Calendar.getInstance()
                            // 以服务器时间为准
                            val showTime = ServerTimeManager.getServerTimeMillis()
                            // Starts from server time with milliseconds zeroed, so eTimeMillis is
                            // the server's current moment to the second.
                            cal3.timeInMillis = showTime
                            cal3.set(Calendar.MILLISECOND, 0)
                            val eTimeMillis = cal3.timeInMillis

                            //触发时间
                            cal3.set(Calendar.YEAR, year)
                            // Calendar months are zero-based, hence month - 1.
                            cal3.set(Calendar.MONTH, month - 1)
                            cal3.set(Calendar.DATE, day)

                            // The date is moved while keeping the current time of day, so only an
                            // earlier day falls below eTimeMillis. Today itself goes on to the
                            // full check.
                            if (cal3.timeInMillis < eTimeMillis) {
                                //OK 当用户输入的触发日期早于本日，而时分秒的填写不做校验, 判定OK
                                validTimeIsOK = true
                            } else {
                                // From 15:15 on, the day steps back once and then past the
                                // weekend. A Monday date at 20:00:00 becomes Sunday, then
                                // Saturday, then Friday at 20:00:00.
                                if (hour > 15 || (hour == 15 && minute >= 15)) {
                                    //时间晚于15点15分，日期往前顺延，并跳过周末
                                    cal3.add(Calendar.DATE, -1) //往前推一天

                                    var dayOfWeek = cal3.get(Calendar.DAY_OF_WEEK)
                                    if (dayOfWeek == Calendar.SUNDAY) {
                                        cal3.add(Calendar.DATE, -1)
                                        dayOfWeek = cal3.get(Calendar.DAY_OF_WEEK)
                                    }//判断上一步操作顺延后的日期落在SUNDAY? 继续顺延1天
                                    if (dayOfWeek == Calendar.SATURDAY) {
                                        cal3.add(Calendar.DATE, -1)
                                    }//判断上一步操作顺延后，最终落在SATURDAY? 继续顺延1天
                                }

                                cal3.set(Calendar.HOUR_OF_DAY, hour)
                                cal3.set(Calendar.MINUTE, minute)
                                cal3.set(Calendar.SECOND, second)

                                // Only a moment strictly after server time is valid, so a time
                                // equal to the server time fails.
                                if (cal3.timeInMillis > showTime) {
                                    //需要比较时间(不能比当前服务器时间早或者相等)
                                    validTimeIsOK = true
                                }
                            }
                        }
                    }
                } else {
                    //OK 日期无效时不做校验
                    validTimeIsOK = true
                }
            } else {
                //OK 没有选择日期
                validTimeIsOK = true
            }

            if (!validTimeIsOK) {
                return false
            }
        }
        return true
    }

    /**
     * Falls back to the hint, which setTrigger fills with the current time when no time is set.
     */
    private val timeTvString: String
        get() {
            var timeStr = mTriggerTimeTv.text.toString()
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = mTriggerTimeTv.hint.toString()
            }
            return timeStr
        }

    /**
     * Preselects the wheels from the shown time or the hint. Text not split into three parts
     * leaves 00, and a part missing from the lists gives index -1 from indexOf.
     */
    private fun createTimeDialog(): ConditionTimeDialog {
        val timeTvString = this.timeTvString
        var hourSel = "00"
        var minuteSel = "00"
        var secondSel = "00"
        if (!TextUtils.isEmpty(timeTvString)) {
            val timeArr = timeTvString.split(":")
            if (timeArr.size == 3) {
                hourSel = timeArr[0].trim()
                minuteSel = timeArr[1].trim()
                secondSel = timeArr[2].trim()
            }
        }
        val dialog = ConditionTimeDialog(context)
        dialog.setLeftItems(hours, hours.indexOf(hourSel))
        dialog.setCenterItems(minutes, minutes.indexOf(minuteSel))
        dialog.setRightItems(seconds, seconds.indexOf(secondSel))
        dialog.setListener(object : ConditionTimeDialog.OnConditionSelectedListener {
            override fun onTimeSelected(hour: String, minute: String, second: String) {
                // Drops the last character of each selected part and writes hh:mm:ss back into
                // mTriggerTimeTv only, where triggerSignal and isValidTimeOk later read it.
                val time = hour.dropLast(1) + ":" + minute.dropLast(1) + ":" + second.dropLast(1)
                mTriggerTimeTv.text = time
            }
        })
        return dialog
    }
}
