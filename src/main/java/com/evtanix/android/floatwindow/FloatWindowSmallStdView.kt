/*
 * Shows a standard-size float window for self-selected stocks. It reloads and re-requests data on
 * code changes, stock removals, successful syncs, account switches and screen unlock, and
 * unsubscribes real-time data when the screen turns off. An empty self-stock list moves the window
 * to mode 3, either at once or after 500 ms through SetNoCodesTask. A non-empty list passed to
 * setScrollEnabled restarts it in mode 2. Colours follow the item's rise/fall flag and the pressed
 * state, and subclasses override only the layout and size mode.
 */
package com.evtanix.android.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpDingPanRecord
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.CommunicationService
import com.evtanix.util.HexinUtils

import unnamed.AppLog
import unnamed.ColorUtils
import unnamed.SelfStockFloatManager

@SuppressLint("ViewConstructor")
open class FloatWindowSmallStdView(context: Context, sizeMode: Int) : FloatWindowSmallBaseView(context, sizeMode) {
    /**
     * This is the shared SetNoCodesTask object, so removeCallbacks in unregisterListeners can
     * cancel a pending switch before posting it again.
     */
    private val modeChangeTask: Runnable = SetNoCodesTask

    override fun initLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.float_window_small_std, this)
    }

    override fun resetSizeMode() {
        if (scrollView != null) {
            // 0: standard size mode
            scrollView.setSizeMode(0)
        }
    }

    override fun onCodesChange(stockCode: String?) {
        // Null or empty codes are ignored. Any other code reloads everything, since refreshData
        // and sendRequest take no code.
        if (TextUtils.isEmpty(stockCode)) {
            return
        }
        refreshData()
        sendRequest()
    }

    override fun selfStockChange(isAddSelfStock: Boolean, stockCode: String?) {
        // Removing the last stock switches straight to the no-codes window without the delay.
        if (!isAddSelfStock && SelfStockFloatManager.isSelfStockEmpty()) {
            //无数据
            initScrollData()
            return
        }
        // A removal refreshes only when the removed code is among the shown stocks and
        // hasDataChanged reports a change. Additions never get past either check.
        if (!isAddSelfStock && !TextUtils.isEmpty(stockCode) && containsStock(stockCode) && hasDataChanged()) {
            registerListeners()
        }
    }

    override fun syncSelfStockSuccess() {
        AppLog.logInfo(LOG_TAG, "syncSelfStockSuccess")
        // Temporary users never refresh on sync, even if the data changed.
        val needRefresh = (!MiddlewareProxy.isUserInfoTemp() && hasDataChanged())
        if (needRefresh) {
            registerListeners()
        }
    }

    override fun onScreenOn() {
    }

    override fun onScreenOff() {
        unsubscribeRealData()
    }

    override fun onUserPresent() {
        // Data is reloaded after unlock only when a CommunicationService instance exists and the
        // float window is showing.
        if (CommunicationService.getInstance() != null && SelfStockFloatManager.hasFloatWindow()) {
            registerListeners()
        }
    }

    private fun registerListeners() {
        if (SelfStockFloatManager.isSelfStockEmpty()) {
            // With an empty list, the delayed switch to mode 3 is scheduled only on the main
            // thread; off the main thread nothing happens.
            if (HexinUtils.isMainThread()) {
                unregisterListeners()
            }
        } else {
            refreshData()
            sendRequest()
        }
    }

    private fun unregisterListeners() {
        // Repeated calls collapse into one switch. For example, calls at 0 ms and 300 ms run the
        // task once, at 800 ms.
        removeCallbacks(modeChangeTask)
        postDelayed(modeChangeTask, MODE_CAHNGE_DELAY)
    }

    override fun onAuthSuccess(isRefreshPassport: Boolean) {
        AppLog.logInfo(LOG_TAG, "onAuthSuccess(), isRefreshPassport=$isRefreshPassport")
        if (MiddlewareProxy.isUserInfoTemp()) { //未登录 或者切换成了游客账号
            //关闭盯盘记录
            SpDingPanRecord.isDingPanOpened = false
            SelfStockFloatManager.stopFloatWindow()
        } else { //切换账号 刷新数据
            refreshData()
            sendRequest()
        }
    }

    override fun setBackground(model: DataItemModel?) {
        // Without a model, the colours are left unchanged.
        model ?: return
        // Only the flags -1 (green), 0 (grey, using the micro view's drawables) and 1 (red) change
        // the colours. Any other value leaves the current background and text.
        when (HexinUtils.getZhangdiefuFlag(model.riseFail)) {
            -1 -> {
                // States 0 and 1 select the pressed drawable, and any other state selects the
                // normal one.
                if ((state == 0 || state == 1)) {
                    contentView.setBackgroundResource(R.drawable.floatwindow_green_pressed_night)
                } else {
                    contentView.setBackgroundResource(R.drawable.floatwindow_green_night)
                }
                contentView.findViewById<TextView>(R.id.stock_price_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_0e8936_009b32_night))
                contentView.findViewById<TextView>(R.id.stock_name_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_222222_ffffff_night))
            }
            0 -> {
                if ((state == 0 || state == 1)) {
                    contentView.setBackgroundResource(R.drawable.floatwindow_micro_bg_night)
                } else {
                    contentView.setBackgroundResource(R.drawable.floatwindow_micro_deep_bg_night)
                }
                contentView.findViewById<TextView>(R.id.stock_price_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_dddddd))
                contentView.findViewById<TextView>(R.id.stock_name_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_dddddd))
            }
            1 -> {
                if ((state == 0 || state == 1)) {
                    contentView.setBackgroundResource(R.drawable.floatwindow_red_pressed_night)
                } else {
                    contentView.setBackgroundResource(R.drawable.floatwindow_red_night)
                }
                contentView.findViewById<TextView>(R.id.stock_price_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.new_color_ff2433))
                contentView.findViewById<TextView>(R.id.stock_name_tv)!!.setTextColor(ColorUtils.getColor(context, R.color.color_ffffff))
            }
        }
    }

    override fun setScrollEnabled(isSelfStockEmpty: Boolean) {
        // A non-empty list restarts the window in mode 2. An empty list is left to selfStockChange
        // and registerListeners.
        if (!isSelfStockEmpty) {
            loadLocalData()
        }
    }

    private fun loadLocalData() {
        SelfStockFloatManager.stopFloatWindow()
        val mode: Int = 2
        SelfStockFloatManager.startFloatWindowMode(mode)
    }

    private fun initScrollData() {
        SelfStockFloatManager.stopFloatWindow()
        //转为无数据
        val mode: Int = 3
        SelfStockFloatManager.startFloatWindowMode(mode)
    }

    companion object {
        /**
         * Milliseconds that SetNoCodesTask waits after the last unregisterListeners call.
         */
        const val MODE_CAHNGE_DELAY: Long = 500
    }

}
