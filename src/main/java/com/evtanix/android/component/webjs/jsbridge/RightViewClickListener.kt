/*
 * Handles taps on the title bar's right view. It first logs a tracking action if an event id was
 * given. It then starts the login screen when login is required and
 * MiddlewareProxy.isUserInfoTemp() is true, and otherwise loads the jump URL in the same browser.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.text.TextUtils
import android.view.View

import com.evtanix.android.component.Browser
import com.evtanix.middleware.MiddlewareProxy

import unnamed.BehaviorTracker
import unnamed.StartActivityAction

/**
 * All four values are fixed when TaskSetTitleBar builds the listener from the JS parameters, so
 * they cannot change between clicks.
 */
internal class RightViewClickListener(
    private val cbasObj: String,
    private val isNeedLogin: Boolean,
    private val browser: Browser,
    private val jumpUrl: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 1. cbas
        if (!TextUtils.isEmpty(cbasObj)) {
            // The action is logged before the jump is decided, so it is recorded on both the login
            // path and the URL path.
            BehaviorTracker.logStockAction(1, cbasObj, null, false)
        }

        // 2. 跳转
        if (isNeedLogin && MiddlewareProxy.isUserInfoTemp()) {
            // 跳转到登录页面
            MiddlewareProxy.executorAction(StartActivityAction(1, 0, false))
        } else {
            // 跳转其他url
            browser.safeLoadUrl(jumpUrl)
        }
    }
}
