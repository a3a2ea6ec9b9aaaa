/*
 * Sends the open-account JSON that KhWebView stores in AppConfigStore to a configured URL on a
 * ThreadPool worker.
 */
package com.beldavia.app.sjkh.ths

import com.evtanix.android.futures.R
import com.evtanix.util.HexinUtils

import kotlin.jvm.JvmStatic

import unnamed.AppConfigStore
import unnamed.GsonUtil
import unnamed.ResourceUrlManager
import unnamed.ThreadPool

object OpenAccountManager {

    // Posts the cached open-account record and clears the cache once the server accepts it
    @JvmStatic
    fun upBeldaviaRecord() {
        // An empty store means nothing is pending, so no task is queued.
        if (AppConfigStore.openAccountFile.length == 0) {
            return
        }

        ThreadPool.getInstance().execute(Runnable {
            val url = ResourceUrlManager.getStringByIdStatic(R.string.kh_cfmmcc_post)
            val httpResultUpload = HexinUtils.requestJsonTypeByPost(
                AppConfigStore.openAccountFile, url)
            if (httpResultUpload != null) {
                val resultBean = GsonUtil.fromJson(httpResultUpload, ResultBean::class.java)
                if (resultBean != null && 0 == resultBean.code) {
                    // A null response or result, a nonzero code, or data other than true leaves
                    // the store as it is for the next call to resend.
                    if (resultBean.data == true) {
                        AppConfigStore.openAccountFile = ""
                    }
                }
            }
        })
    }
}
