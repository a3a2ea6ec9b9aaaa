/*
 * Handles the setTitleBar JS call by configuring the right view of the browser's title bar from
 * JSON parameters. run reads the keys and tries to decode a bitmap from the text after the first
 * comma in imgUrl. It then either hides the right view, or, for the RoundImageView type, inflates
 * a round image, fills it from the bitmap or through Glide from imgUrl, and attaches a
 * RightViewClickListener. When run reaches its end it posts RefreshTitleBarRunnable to the UI
 * thread. cancel nulls the right view and then posts ClearTitleBarRunnable.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.view.View

import com.bumptech.glide.Glide
import com.evtanix.android.component.Browser
import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine
import com.evtanix.android.component.webjs.task.WebTaskEngine
import com.evtanix.android.futures.R
import com.evtanix.android.ui.RoundImageView

import org.json.JSONObject

import unnamed.BitmapUtil
import unnamed.ThreadUtils
import unnamed.TitleBarLayouts

/**
 * 设置二级页面界面样式
 */
class TaskSetTitleBar(taskEngine: TaskEngine) : Task(taskEngine) {
    /**
     * These are the JSON keys read by run and the public rightViewType values. Of the type values,
     * run only acts on RoundImageView; any other type with stopSetNil "yes" builds no view, though
     * a refresh is still posted.
     */
    companion object {
        // 二级页面右上角View
        private const val RIGHT_VIEW_TYPE = "rightViewType"
        // 图片、标题、按钮
        private const val IMG_URL = "imgUrl"
        private const val TEXT_CONTENT = "textContent"
        private const val BUTTON_NAME = "buttonName"
        /**
         * 字段为yes时 设置右View；其他情况 隐藏右View
         */
        private const val STOP_SET_NIL = "stopSetNil"
        /**
         * The comparison is exact and case-sensitive, so "Yes" or "YES" counts as not yes, and the
         * right view is hidden.
         */
        private const val STOP_SET_NIL_YES = "yes"
        // 跳转路径
        private const val JUMP_URL = "jumpUrl"
        // 交易cbas事件id
        private const val CBAS_OBJ = "cbasObj"
        // 是否需要登陆
        private const val IS_NEED_LOGIN = "isNeedLogin"
        // 右侧展示 图片。
        const val RIGHT_VIEW_TYPE_IMAGE_VIEW = "ImageView"
        // 右侧展示 图片-圆形
        const val RIGHT_VIEW_TYPE_ROUND_IMAGE_VIEW = "RoundImageView"

        const val RIGHT_VIEW_TYPE_IMAGE_FUNCTION_VIEW = "ImageFunctionView"

        // 分享icon
        const val RIGHT_VIEW_TYPE_SHARE_IMAGE_VIEW = "ShareImageView"
        // 标题
        const val RIGHT_VIEW_TYPE_TEXT_VIEW = "TestView"
        const val RIGHT_VIEW_TYPE_TEXT_FUNCTION_VIEW = "TextFunctionView"
    }

    override fun run(param: JSONObject) {
        // If the engine is not a WebTaskEngine, nothing happens, not even a refresh.
        val webTaskEngine = taskEngnie as? WebTaskEngine ?: return
        // The opt* getters fall back to false or an empty string when a key is missing. A missing
        // field therefore behaves like an empty one, and a missing stopSetNil means the right view
        // is hidden.
        val isNeedLogin = param.optBoolean(IS_NEED_LOGIN)
        val rightViewType = param.optString(RIGHT_VIEW_TYPE)
        val stopSetNil = param.optString(STOP_SET_NIL)
        val cbasObj = param.optString(CBAS_OBJ)
        val jumpUrl = param.optString(JUMP_URL)
        val imgUrl = param.optString(IMG_URL)
        // 1. local bitmap
        val start = imgUrl.indexOf(",") + 1
        val end = imgUrl.length
        // An empty imgUrl, or one ending in a comma, returns here only when stopSetNil is "yes";
        // otherwise the right view is still hidden below.
        if (start >= end && stopSetNil == STOP_SET_NIL_YES) {
            return
        }
        val base64Str = imgUrl.subSequence(start, end)
        // Decoding is tried only when there is text after the comma; otherwise bitmap stays null
        // and the image comes from Glide.
        val bitmap = if (start < end) BitmapUtil.loadDecryptedBitmap(base64Str.toString()) else null
        // 2. server img
        val browser = webTaskEngine.webView as? Browser ?: return
        if (stopSetNil != STOP_SET_NIL_YES) {
            // The safe call leaves things unchanged when no right view is set; the refresh below
            // is still posted.
            browser.titleRightView?.visibility = View.GONE
        } else if (rightViewType == RIGHT_VIEW_TYPE_ROUND_IMAGE_VIEW) {
            // The view is inflated with the browser's context and replaces any previous right view
            // once it is assigned below.
            val flRightView = TitleBarLayouts.inflateRoundImage(browser.context)
            val imageView = flRightView.findViewById<RoundImageView>(R.id.rivTitleRightView)

            if (bitmap != null) {
                imageView!!.setImageBitmap(bitmap)
            } else {
                // Glide is given the full imgUrl string, prefix included, exactly as it arrived.
                Glide.with(browser.context).load(imgUrl).into(imageView)
            }

            flRightView.visibility = View.VISIBLE

            // The new view is assigned before the click listener is set, and the listener captures
            // this call's cbasObj, isNeedLogin and jumpUrl.
            browser.titleRightView = flRightView
            val clickListener = RightViewClickListener(cbasObj, isNeedLogin, browser, jumpUrl)
            browser.setTitleRightViewOnClick(clickListener)
        }
        // This is posted on both the hide path and the show path, so the title bar is redrawn on
        // the UI thread after any change made above.
        ThreadUtils.runOnUiThread(RefreshTitleBarRunnable(browser))
    }

    override fun cancel() {
        super.cancel()
        // As in run, cancel does nothing more than super.cancel() unless the engine is a
        // WebTaskEngine whose web view is a Browser.
        val browser = (taskEngnie as? WebTaskEngine)?.webView as? Browser
            ?: return
        browser.titleRightView = null
        ThreadUtils.runOnUiThread(ClearTitleBarRunnable(browser))
    }
}
