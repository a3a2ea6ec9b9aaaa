/*
 * Shows a small placeholder float window, either the no-network layout (mode 2) or the no-codes
 * layout. It ignores screen events and code changes. When a self-stock is added in mode 3, or a
 * sync leaves a logged-in user with stocks, it schedules the shared RestoreTask after 500 ms. That
 * task stops the window and restarts it in the saved size state. setScrollEnabled switches modes
 * immediately instead of waiting.
 */
package com.evtanix.android.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpDingPanRecord
import com.evtanix.middleware.MiddlewareProxy

import unnamed.ColorUtils
import unnamed.FloatWindowManager
import unnamed.SelfStockFloatManager

@SuppressLint("ViewConstructor")
class FloatWindowSmallMicroView(context: Context, sizeMode: Int) : FloatWindowSmallBaseView(context, sizeMode) {

    /**
     * This is the shared RestoreTask object, so removeCallbacks in registerListeners can cancel a
     * restore that is already posted before posting it again.
     */
    private val modeChangeTask: Runnable = RestoreTask

    override fun initLayout(context: Context?) {
        // 2: no network mode, otherwise no codes mode
        if (mode == 2) {
            LayoutInflater.from(context).inflate(R.layout.float_window_small_micro_nonetwork, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.float_window_small_micro_nocodes, this)
        }
    }

    override fun onScreenOn() {
    }

    override fun onUserPresent() {
    }

    override fun onScreenOff() {
    }

    override fun onCodesChange(stockCode: String?) {
    }

    override fun selfStockChange(isAddSelfStock: Boolean, stockCode: String?) {
        if (mode == 3 && isAddSelfStock) {
            registerListeners()
        }
    }

    override fun syncSelfStockSuccess() {
        // Codes count as present only for a non-temporary user whose self-stock list is not empty;
        // otherwise the placeholder stays.
        val hasCodes: Boolean = !MiddlewareProxy.isUserInfoTemp() && !SelfStockFloatManager.isSelfStockEmpty()
        if (hasCodes) {
            registerListeners()
        }
    }

    private fun registerListeners() {
        // Removing first collapses repeated triggers into one restart. For example, calls at 0 ms
        // and 200 ms run the restore once, at 700 ms.
        removeCallbacks(modeChangeTask)
        postDelayed(modeChangeTask, MODE_CAHNGE_DELAY)
    }

    override fun onAuthSuccess(isRefreshPassport: Boolean) {
        if (MiddlewareProxy.isUserInfoTemp()) { //未登录 或者切换成了游客账号
            //关闭盯盘记录
            SpDingPanRecord.isDingPanOpened = false
            // Only the temporary-user case closes the window; other auth results leave the
            // placeholder as it is.
            SelfStockFloatManager.stopFloatWindow()
        }
    }

    override fun setBackground(model: DataItemModel?) {
        // States 0 and 1 get the lighter micro background, and any other state gets the deep one.
        if ((state == 0 || state == 1)) {
            contentView.setBackgroundResource(R.drawable.floatwindow_micro_bg_night)
        } else {
            contentView.setBackgroundResource(R.drawable.floatwindow_micro_deep_bg_night)
        }

        if (mode == 3) {
            // The id must belong to the layout inflated in initLayout: no_codes_tv lives in the
            // no-codes layout and no_network_tv in the no-network layout, and the non-null
            // assertion depends on that match.
            findViewById<TextView>(R.id.no_codes_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_dddddd))
        } else {
            findViewById<TextView>(R.id.no_network_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_dddddd))
        }
    }

    override fun setScrollEnabled(isSelfStockEmpty: Boolean) {
        if (mode == 3 && !isSelfStockEmpty) {
            // In no-codes mode, a non-empty list restarts the window through SelfStockFloatManager
            // in mode 2.
            SelfStockFloatManager.stopFloatWindow()
            SelfStockFloatManager.startFloatWindowMode(2)

        } else if (mode == 2 && isSelfStockEmpty) {
            // In mode 2 with an empty list, the window restarts in the saved size state. The local
            // val shadows the mode property.
            SelfStockFloatManager.stopFloatWindow()
            val mode = FloatWindowManager.getSavedSizeState()
            SelfStockFloatManager.startFloatWindowMode(mode)
        }
    }

    companion object {

        /**
         * Delay in milliseconds before the posted RestoreTask runs.
         */
        const val MODE_CAHNGE_DELAY: Long = 500
    }

}
