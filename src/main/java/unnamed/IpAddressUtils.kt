/*
 * Reports whether IPv6 is usable and picks one IPv6 address for the device. ipv6Status re-runs
 * IPStackUtil.detect on every read and falls back to 0 on exception. ipv6Address walks the up,
 * non-loopback interfaces into maps keyed by the upper-cased display name, with IPv6 values
 * normalized. When the status is 3 it prefers the IPv6 address of an interface that also has IPv4;
 * otherwise chooseAddress prefers a name containing "WLAN" while Wi-Fi is connected, then any
 * value. getIpv6Flag joins the configurable switch with availability. localIpAddress separately
 * returns the first non-IPv6 address.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.evtanix.android.network.IPStackUtil
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.HashMap
import java.util.Locale

class IpAddressUtils {
    companion object {
        /**
         * Starts true, so the flag depends only on availability until setIpv6Enabled is called.
         */
        private var ipv6Enabled = true

        fun setIpv6Enabled(isInternalVersion: String?) {
            // Overwrites the switch with whatever VersionControl.isInternalVersionListed returns
            // for the argument.
            ipv6Enabled = VersionControl.isInternalVersionListed(isInternalVersion)
        }

        fun isIpv6Enabled(): Boolean {
            return ipv6Enabled
        }

        @JvmStatic
        fun isIpv6Available(): Boolean {
            // Detection runs once here and again inside ipv6Address, so the two reads can see
            // different statuses.
            return isIpv6StatusValid() && !TextUtils.isEmpty(ipv6Address)
        }

        @JvmStatic
        fun getIpv6Flag(): String {
            // "1" only when the switch is on and a non-empty address exists under status 2 or 3;
            // in every other case "0".
            return if (isIpv6Enabled() && isIpv6Available()) "1" else "0"
        }

        private fun isIpv6StatusValid(): Boolean {
            val status = ipv6Status
            // Only statuses 2 and 3 count as valid, and 0 (the failure fallback) never does.
            return status == 2 || status == 3
        }

        @JvmStatic
        val ipv6Status: Int
            get() {
                try {
                    return IPStackUtil.detect()
                } catch (e: Exception) {
                    AppLog.logThrowable(e)
                    return 0
                }
            }

        val ipv6Address: String
            get() {
                // A null interface enumeration yields an empty address before any status check.
                val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
                val status = ipv6Status
                AppLog.logDebug("Ipv6Utils", "status = $status")
                // 状态为3时同时收集IPv4和IPv6地址，优先取与IPv4同名网卡的IPv6地址
                return if (status == 3) {
                    val ipv4Addresses = HashMap<String, String>()
                    val ipv6Addresses = HashMap<String, String>()
                    collectIpAddresses(networkInterfaces, ipv4Addresses, ipv6Addresses)
                    // An empty string means no interface name appears in both maps. Example: IPv4
                    // {WLAN0} and IPv6 {WLAN0, RMNET0} gives WLAN0.
                    val commonInterface = findCommonInterface(ipv4Addresses, ipv6Addresses)
                    if (commonInterface != "") {
                        // The key came from the IPv6 map's own keys, so the lookup finds a value.
                        ipv6Addresses[commonInterface].toString()
                    } else {
                        chooseAddress(ipv6Addresses)
                    }
                } else {
                    // Every status other than 3, including 0 and 2, collects only IPv6, and
                    // link-local addresses are not filtered out on this path.
                    val ipv6Addresses = HashMap<String, String>()
                    collectIpv6Addresses(networkInterfaces, ipv6Addresses)
                    chooseAddress(ipv6Addresses)
                }
            }


        private fun chooseAddress(addresses: HashMap<String, String>): String {
            return if (addresses.isNotEmpty()) {
                // Wi-Fi state is queried only when there is at least one candidate.
                if (isWifiConnected) {
                    val wlanAddress = findWlanAddress(addresses)
                    if (wlanAddress != "") {
                        return wlanAddress
                    }
                }
                // HashMap order is unspecified, so "first" is whichever entry iteration reaches
                // first.
                firstNonNullValue(addresses)
            } else {
                ""
            }
        }

        private fun firstNonNullValue(addresses: HashMap<String, String>): String {
            for (key in addresses.keys) {
                val value = addresses[key]
                if (value != null) {
                    return value
                }
            }
            return ""
        }

        private fun collectIpv6Addresses(
            networkInterfaces: Enumeration<NetworkInterface>,
            ipv6Addresses: HashMap<String, String>,
        ) {
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement() as NetworkInterface
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val inetAddresses = networkInterface.inetAddresses
                    if (inetAddresses != null) {
                        while (inetAddresses.hasMoreElements()) {
                            val inetAddress = inetAddresses.nextElement()
                            if (inetAddress is Inet6Address && !inetAddress.isLoopbackAddress) {
                                val localIp = inetAddress.hostAddress
                                val name = networkInterface.displayName
                                AppLog.logDebug("Ipv6Utils", "name = $name, localIp = $localIp")
                                if (name != null && localIp != null) {
                                    val upperCaseName = name.uppercase(Locale.getDefault())
                                    val normalizedIp = normalizeAddress(localIp)
                                    // One entry per interface name, so a later address overwrites
                                    // an earlier one. Example: link-local then global on WLAN0
                                    // keeps only the global one.
                                    ipv6Addresses[upperCaseName] = normalizedIp
                                }
                            }
                        }
                    }
                }
            }
        }

        private fun findCommonInterface(
            ipv4Addresses: HashMap<String, String>,
            ipv6Addresses: HashMap<String, String>,
        ): String {
            // The break leaves only the inner loop, and the outer loop keeps going. The result is
            // therefore the last IPv4 name, in map order, that also has IPv6.
            var commonInterface = ""
            for (interfaceName in ipv4Addresses.keys) {
                for (ipv6InterfaceName in ipv6Addresses.keys) {
                    if (interfaceName == ipv6InterfaceName) {
                        commonInterface = interfaceName
                        break
                    }
                }
            }
            return commonInterface
        }

        private fun findWlanAddress(addresses: HashMap<String, String>): String {
            var wlanInterface = ""
            for (interfaceName in addresses.keys) {
                // The names are already upper-cased, so an interface shown as "wlan0" matches. The
                // first hit in map order is used.
                if (interfaceName.contains("WLAN")) {
                    wlanInterface = interfaceName
                    break
                }
            }
            if (wlanInterface != "") {
                val value = addresses[wlanInterface]
                if (value != null) {
                    return value
                }
            }
            return ""
        }

        private fun collectIpAddresses(
            networkInterfaces: Enumeration<NetworkInterface>,
            ipv4Addresses: HashMap<String, String>,
            ipv6Addresses: HashMap<String, String>,
        ) {
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val inetAddresses = networkInterface.inetAddresses
                    if (inetAddresses != null) {
                        while (inetAddresses.hasMoreElements()) {
                            val inetAddress = inetAddresses.nextElement()
                            // Unlike the IPv6-only collector, this skips link-local addresses for
                            // both families.
                            if (inetAddress != null && !inetAddress.isLoopbackAddress && !inetAddress.isLinkLocalAddress) {
                                val name = networkInterface.displayName
                                val localIp = inetAddress.hostAddress
                                AppLog.logDebug("Ipv6Utils", "name = $name, localIp = $localIp")
                                if (name != null && localIp != null) {
                                    val upperCaseName = name.uppercase(Locale.getDefault())
                                    if (inetAddress is Inet4Address) {
                                        // IPv4 values are stored raw; only IPv6 values go through
                                        // normalizeAddress.
                                        ipv4Addresses[upperCaseName] = localIp
                                    } else if (inetAddress is Inet6Address) {
                                        val normalizedIp = normalizeAddress(localIp)
                                        ipv6Addresses[upperCaseName] = normalizedIp
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        private val isWifiConnected: Boolean
            private get() {
                val wifiManager: WifiManager = WifiScanHelper.getWifiManager()
                // When Wi-Fi is disabled, the connectivity service is never queried.
                return if (!wifiManager.isWifiEnabled) {
                    false
                } else { // Wi-Fi is enabled; now check if it's connected
                    val connectivityManager = WifiScanHelper.getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager
                    val networkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    // Connected only when Wi-Fi network info exists and reports isConnected.
                    networkInfo != null && networkInfo.isConnected
                }
            }

        private fun normalizeAddress(address: String): String {
            // Drops the scope suffix and upper-cases the rest. Example: "fe80::1a2b%wlan0" becomes
            // "FE80::1A2B". Addresses without a '%' are only upper-cased.
            val pos = address.indexOf("%")
            return if (pos < 0) address.uppercase(Locale.getDefault()) else address.substring(0, pos).uppercase(Locale.getDefault())
        }

        val localIpAddress: String?
            /**
             * @return 返回本地内网的ip地址
             */
            get() {
                try {
                    val networkInterfaces =
                        NetworkInterface.getNetworkInterfaces()
                    while (networkInterfaces.hasMoreElements()) {
                        val networkInterface = networkInterfaces.nextElement();
                        if (!networkInterface.isLoopback // 不是回环地址
                            && networkInterface.isUp // 网络连接正常
                        ) {
                            val inetAddresses = networkInterface.inetAddresses
                            while (inetAddresses.hasMoreElements()) {
                                val address = inetAddresses.nextElement()
                                // Returns the first address that is not Inet6Address, in
                                // enumeration order, on the first up non-loopback interface that
                                // has one.
                                if (!(address is Inet6Address)) {
                                    return address.hostAddress
                                }
                            }
                        }
                    }
                } catch (e: SocketException) {
                    // SocketException is rethrown unchecked, so callers see a RuntimeException
                    // rather than null.
                    throw RuntimeException(e)
                }
                // Null when no up non-loopback interface has a non-IPv6 address.
                return null
            }
    }
}
