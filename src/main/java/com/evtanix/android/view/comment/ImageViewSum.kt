/*
 * Base for an icon-and-count button inflated from image_view_sum. A click passes checkNetwork,
 * which either toasts and stops or reports the click, and then runs the subclass's clickAction.
 * Subclasses supply the icon and the report suffix.
 */
package com.evtanix.android.view.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.evtanix.android.component.Browser
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import unnamed.AdBannerHost
import unnamed.BehaviorTracker
import unnamed.ConstraintEditor
import unnamed.NumberUtils
import unnamed.ToastUtils

abstract class ImageViewSum : ConstraintLayout, View.OnClickListener {


    companion object {

    }

    /**
     * 埋点数据
     */
    var buryingPoint = ""

    private var selectedState = false

    protected var clickAble = true

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    protected fun isSelectedState(): Boolean {
        return selectedState
    }

    protected fun setIvSelected(selectedState: Boolean) {
        this.selectedState = selectedState
    }

    abstract fun getIconResId(): Int

    protected lateinit var ivIcon: ImageView

    protected lateinit var tvSum: TextView

    /**
     * Copied from this layout when setCenter first uses it, so later edits start from the
     * constraints as they stood then.
     */
    private val mConstraintSet: ConstraintEditor by lazy {
        ConstraintEditor().apply { cloneFrom(this@ImageViewSum) }
    }

    /**
     * Runs from every constructor, so initSum and getIconResId are called before subclass fields
     * are set.
     */
    private fun initView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.image_view_sum, this, true)
        ivIcon = rootView.findViewById<ImageView>(R.id.ivIcon)!!
        tvSum = rootView.findViewById<TextView>(R.id.tvSum)!!
        tvSum.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_2dp), 0, 0, 0)
        initSum()
        ivIcon.setImageResource(getIconResId())
        setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        if (!checkNetwork()) return
        clickAction()

    }

    /**
     * @return 网络是否好
     */
    private fun checkNetwork(): Boolean {
        // 0 表示当前无网络
        if (HexinUtils.currentNetworkType(context) == 0) {
            ToastUtils.showResId(R.string.network_not_avaliable)
            return false
        }
        // Reporting here means only clicks made with a network are logged, and always before
        // clickAction changes state.
        reportClick()
        return true
    }


    protected open fun reportClick() {
        // E.g. buryingPoint "x" with suffix ".qiehuan" logs "x.qiehuan".
        BehaviorTracker.logRecordFlag("$buryingPoint${getCbas()}", null, false)
    }

    abstract fun clickAction()

    abstract fun getCbas(): String

    /**
     * Resets selection and shows a zero count, which hides the label.
     */
    open fun initSum() {
        selectedState = false
        updateSum(0)
    }

    /**
     * 更新数量
     */
    fun updateSum(sum: Int) {
        tvSum.visibility = View.VISIBLE
        var sumStr = ""
        // Zero and negatives hide the label; 1 to 9999 show as they are; 10000 to 100000 show in
        // units of 10000 to one decimal; anything larger shows 10万+.
        when (sum) {
            in Int.MIN_VALUE..0 -> {
                sumStr = "0"
                tvSum.visibility = View.GONE
            }
            in 1 until 10000 -> sumStr = sum.toString()
            in 10000..100000 -> {
                sumStr = "%s万".format(
                    NumberUtils.roundTo(
                        sum.toDouble() / 10000, 1
                    ).toString().run {
                        // A whole result drops its decimal, e.g. 20000 gives 2.0 and shows 2万, and
                        // 100000 shows 10万.
                        if (indexOf(".0") != -1) {
                            toDouble().toInt().toString()
                        } else {
                            this
                        }
                    }
                )
            }
            else -> {
                sumStr = "10万+"
            }
        }
        tvSum.text = sumStr
    }

    open fun setSelectStatus(isSelected: Boolean) {
        selectedState = isSelected
        ivIcon.setImageResource(getIconResId())
    }

    protected fun findBrowser(): Browser? {
        var parent = parent
        // Walks up to the nearest AdBannerHost; with none it returns null, and callers skip the
        // web call.
        while (null != parent) {
            if (parent is AdBannerHost) {
                return parent.getBrowser()
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * @param isCenter 设置布局是居中, 还是往右对齐
     */
    fun setCenter(isCenter: Boolean) {
        // True ties the icon's right edge to the parent's right edge; false connects it to target
        // -1 instead.
        if (isCenter) {
            mConstraintSet.connect(ivIcon.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        } else {
            mConstraintSet.connect(ivIcon.id, ConstraintSet.RIGHT, -1, ConstraintSet.RIGHT)
        }
        mConstraintSet.applyTo(this)
    }
}
