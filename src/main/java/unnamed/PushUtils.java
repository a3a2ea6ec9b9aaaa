/*
 * Helpers for the push code: null and empty checks, a broadcast intent limited to the app's own
 * package, and a device id that stays the same across calls once PushFileManager has stored it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * PUSH相关工具类
 *
 */
public class PushUtils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNullContext(Context ctx) {
        return (ctx == null);
    }

    public static boolean isEmpty(String str) {
        return (str == null || "".equals(str));
    }

    /**
     * True when the info is null or any required string field is null or empty.
     */
    public static boolean hasNullFields(ClientInfo pushInfo) {
        return (isNull(pushInfo)
            || isEmpty(pushInfo.getAccessToken()) || isEmpty(pushInfo.getAppId())
            || isEmpty(pushInfo.getMessageReceiverAction()) || isEmpty(pushInfo.getMessageReceiverName())
            || isEmpty(pushInfo.getAccessToken()));
    }


    /**
     * A null context gives null; the intent carries method_version "v1" and reaches only this
     * package, including stopped components on API 12 and above.
     */
    public static Intent buildPushIntent(Context context) {
        if (isNullContext(context)) {
            return null;
        }

        Intent baseIntent = new Intent("com.evtanix.android.push.action.METHOD");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            baseIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        baseIntent.putExtra("method_version", "v1");
        baseIntent.setPackage(context.getPackageName());
        return baseIntent;
    }

    /**
     * A null context gives a fresh random UUID that is not stored.
     */
    public static String getDeviceId(Context context) {
        if (isNullContext(context)) {
            LogUtil.log("PushUtils", "PushUtils_getDevid:context = " + context);
            UUID deviceUuid = UUID.randomUUID();
            return deviceUuid.toString();
        }

        String uuid = PushFileManager.loadPushUuid(context);
        if (!isEmpty(uuid)) {
            return uuid;
        }

        String macSerial = null;
        String id = null;
        String subscriberId = null;
        // Any exception leaves the values null, which leads to a random UUID.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macSerial = wifi.getConnectionInfo().getMacAddress();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
            subscriberId = tm.getSimSerialNumber();
        } catch (Exception e) {
        }

        String res = null;
        if (isEmpty(macSerial) || isEmpty(id) || isEmpty(subscriberId)) {
            UUID deviceUuid = UUID.randomUUID();
            res = deviceUuid.toString();
        }
        else {
            // MAC hash fills the high 64 bits; the id hash goes in the upper and the serial hash
            // in the lower half of the low 64 bits, masked so a negative serial hash such as -1
            // becomes 0xffffffff instead of overwriting the id bits.
            UUID deviceUuid = new UUID((long) macSerial.hashCode(),
                ((long) id.hashCode() << 32) | (subscriberId.hashCode() & 0xffffffffL));

            res = deviceUuid.toString();
        }

        // Saved so later calls return it from loadPushUuid.
        PushFileManager.savePushUuid(context, res);

        return res;
    }
}
