/*
 * Gives the rest of the code the application-context WifiManager and Context, both looked up anew
 * on each call. It also holds a one-shot Wi-Fi scan receiver: on its first broadcast it
 * unregisters itself, then passes scan results to scanCallback, or null if reading them throws a
 * RuntimeException.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.evtanix.plat.android.HexinApplication

/**
 * 处理wifi扫描结果
 */
object WifiScanHelper {
    /**
     * 扫描回调
     */
    interface ScanCallback {
        fun onScanResults(results: List<ScanResult>?)
    }

    private var scanCallback: ScanCallback? = null

    /**
     * 扫描结果接收器
     */
    private val scanReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unregistering before any other work means each registration delivers at most one
            // result. This step runs even when no callback is set.
            getContext().unregisterReceiver(this)
            scanCallback?.run {
                val manager = getWifiManager()
                try {
                    onScanResults(manager.scanResults)
                } catch (e: RuntimeException) {
                    AppLog.logThrowable(e)
                    // The callback is still invoked, with null, so a waiting caller gets an
                    // answer.
                    onScanResults(null)
                }
            }
        }
    }

    /**
     * WIFI管理器
     */
    fun getWifiManager(): WifiManager =
        HexinApplication.getHxApplication().applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager

    /**
     * 获取Context
     */
    fun getContext(): Context = HexinApplication.getHxApplication().applicationContext

}
