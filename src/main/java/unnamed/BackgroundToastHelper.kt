/*
 * Shows a delayed tip about the missing permission to start activities from the background.
 * scheduleToast posts the one shared toastTask with a five-second delay, but only while the
 * communication service exists, is in active mode, and the process is in foreground mode or
 * visible. cancelToast removes that same Runnable instance, so a cancel that comes before the
 * delay ends stops the tip from showing.
 */
package unnamed

import com.evtanix.android.futures.R
import com.evtanix.plat.android.CommunicationService

/**
 * 后台启动 Activity 权限提示辅助类
 */
object BackgroundToastHelper {
    /** 提示任务（后台启动Activity权限不足） */
    private val toastTask: Runnable = object : Runnable {
        override fun run() {
            ToastUtils.showResId(R.string.dingpan_no_background_start_activity_permission)
        }
    }

    /**
     * 判断条件，满足则延时提示
     */
    @JvmStatic
    fun scheduleToast() {
        if (shouldShowToast()) {
            ThreadUtils.postDelayed(
                toastTask,
                5000L
            )
        }
    }

    private fun shouldShowToast(): Boolean {
        if (CommunicationService.getInstance() != null && CommunicationService.getInstance().isActiveMode()) {
            val foreground = (ProcessStatus.isForegroundMode() || ProcessStatus.isForegroundVisible())
            return foreground
        }
        return false
    }

    /**
     * 取消弹窗逻辑
     */
    @JvmStatic
    fun cancelToast() {
        ThreadUtils.removeCallbacks(toastTask)
    }
}
