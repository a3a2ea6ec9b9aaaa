package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network check before the quote connection: tells whether a network is up and of which
 * kind, and calls back once it knows.
 */
public class NetworkUtils {

    /** Network kinds as the connection manager counts them. */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    /**
     * Told the outcome of connect/checkNetwork. Callers implement either pair; the other pair
     * hands on to it.
     */
    public interface NetworkCallback {
        default void onConnected(int networkType) {
            onSuccess(networkType);
        }

        default void onConnectFailed() {
            onFailure();
        }

        default void onSuccess(int networkType) {
        }

        default void onFailure() {
        }
    }

    /** The application context, kept by the first NetworkUtils made, for the static checks. */
    private static Context appContext;

    private final Context context;
    private int networkErrorCode;

    public NetworkUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = this.context;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(appContext);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(appContext);
        return info != null && info.isConnected();
    }

    /** Calls back onConnected with the network kind, or onConnectFailed when none is up. */
    public void connect(NetworkCallback callback) {
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.isConnected()) {
            networkErrorCode = 0;
            if (callback != null) {
                callback.onConnected(typeOf(info));
            }
        } else {
            networkErrorCode = -1;
            if (callback != null) {
                callback.onConnectFailed();
            }
        }
    }

    public void checkNetwork(NetworkCallback callback) {
        connect(callback);
    }

    public int checkNetworkInfo(int uiType, NetworkInfo network) {
        if (network == null || !network.isConnected()) {
            return TYPE_NONE;
        }
        return typeOf(network);
    }

    private int typeOf(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        return convertType(getMobileType(info));
    }

    public int getNetworkErrorCode() {
        return networkErrorCode;
    }

    public int getMobileType(NetworkInfo info) {
        return info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype();
    }

    public int getNetworkSubType() {
        NetworkInfo info = activeNetwork(context);
        return getMobileType(info);
    }

    /** Maps a TelephonyManager network type to 2G, 3G or 4G. */
    public int convertType(int mobileType) {
        switch (mobileType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                return TYPE_3G;
        }
    }

    private static final String[] APNS = {"3gnet", "3gwap", "uninet", "uniwap", "cmnet", "cmwap", "ctnet", "ctwap"};

    /** The APN of the mobile network: 1 3gnet, 2 3gwap, 3 uninet, 4 uniwap, 5 cmnet, 6 cmwap, 7 ctnet, 8 ctwap, else 0. */
    public int getApnType() {
        NetworkInfo info = activeNetwork(context);
        String extra = info == null ? null : info.getExtraInfo();
        if (extra != null) {
            extra = extra.toLowerCase();
            for (int i = 0; i < APNS.length; i++) {
                if (extra.startsWith(APNS[i])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /** The SIM's operator: 1 China Mobile, 2 China Unicom, 3 China Telecom (as address.xml's net), else 0. */
    public int getCarrierType() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46007":
                return 1;
            case "46001":
            case "46006":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /** Closes the screen that could not reach the network. */
    public void handleNetworkError(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
