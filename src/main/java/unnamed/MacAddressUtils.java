/*
 * Finds the Wi-Fi MAC address by walking the network interfaces to the one named wlan0,
 * case-insensitively. It formats that interface's hardware address as colon-separated, lower-case
 * two-digit hex. It returns null when there is no such interface, no address, or any exception.
 */
package unnamed;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", read from the network interface wlan0;
 * null when there is none.
 */
public class MacAddressUtils {

    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Every interface other than wlan0 is skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // An interface that reports no hardware address gives null, without looking at
                // other interfaces.
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff keeps negative bytes to two digits, e.g. (byte) -1 prints
                    // "ff" instead of a sign-extended value.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while listing or reading the interfaces gives null instead of an
            // exception.
            return null;
        }
        return null;
    }
}
