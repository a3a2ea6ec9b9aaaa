/*
 * Reports network type and signal strength: it reads the Wi-Fi RSSI or the cellular dBm value,
 * builds a two-control parameter block with the given timestamp, and sends it through
 * MiddlewareProxy.request under the id from resolveId.
 */
package unnamed

import android.content.Context
import android.net.wifi.WifiManager
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.Hexin
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils

/**
 * 自动代号:  SignalStrengthReporter
 * 功能: 上报 手机信号的强度
 *
 */
class SignalStrengthReporter : DataReceiver {
    companion object

    private val defaultRssi = -127
    /**
     * Keeps the last reading between calls; it starts at -127, the same value used when Wi-Fi
     * connection info is missing.
     */
    private var rssi = defaultRssi


    fun reportSignal(timeStamp: String) {
        val t = resolveId()
        val hxApplication = HexinApplication.getHxApplication()
        var netState: String = HexinUtils.getCurrentNetworkType(hxApplication)
        var parameter = ""
        if ("wifi" == netState) {
            val wifiManager = HexinApplication.getHxApplication().applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager?.connectionInfo
            rssi = if (wifiInfo != null) {
                wifiInfo.rssi
            } else defaultRssi
            // Only the Wi-Fi label is rewritten; other types are sent as getCurrentNetworkType
            // returned them.
            netState = "Wi-Fi"
        } else {
            rssi = Hexin.signalStrengthDbm
        }

        ClientInstanceRegistry.takeClientByInstanceId(t)
        // trimIndent strips the shared indent and leaves newline-separated lines; for Wi-Fi at -60
        // the last line reads ctrlvalue_1=netType=Wi-Fi,sigIntensity=-60.
        parameter = """
                    ctrlcount=2
                    ctrlid_0=20310
                    ctrlvalue_0=$timeStamp
                    ctrlid_1=20311
                    ctrlvalue_1=netType=$netState,sigIntensity=$rssi
                    """.trimIndent()
        MiddlewareProxy.request(
                2001,
                2031,
                t,
                parameter,
                true,
                true,
                false
        )
    }

    override fun request() {
    }

    override fun receive(struct: ResponseData) {
    }
}
