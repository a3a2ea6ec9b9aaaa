/*
 * Supplies the app and device fields of every ELK record. Device and app values are read live from
 * the Android context on each call. The server address, host and user come from abstract methods
 * that a subclass fills in. getServerIp and getOperation map those subclass values onto the
 * inherited fields.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * The app information of the ELK records, read when each record is made: device and app values
 * from the context, and the server host, ip, port and user from the subclass.
 */
public abstract class LogConfig extends LogCommonInfo {
    private final Context context;

    public LogConfig(Context context) {
        // Only the application context is kept, so a config built from an Activity does not keep
        // that Activity.
        this.context = context.getApplicationContext();
    }

    public abstract String getHost();

    public abstract String getIp();

    public abstract String getPort();

    @Override
    public abstract String getUserId();

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        try {
            // Reads the versionName of this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getServerIp() {
        // Joins ip and port with a colon, e.g. "host" and "9200" give "host:9200".
        return getIp() + ":" + getPort();
    }

    @Override
    public String getOperation() {
        // The operation field carries the value of getHost.
        return getHost();
    }

    @Override
    public String getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives "none" when there is no connectivity service, no active network, or the network is
        // not connected. Otherwise it gives the network's type name, such as "WIFI".
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }
}
