package unnamed;

import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The app's function switches, read at start (HexinApplication.onCreate) from the shipped
 * function.properties: the market-66 trade feature, the FPS gray release, the performance monitor,
 * and which brokers (qsid) and trade ids offer fingerprint login. A missing file or key leaves a
 * switch off and a list empty; an empty list allows every id.
 */
public class ConfigUtils {

    private static final String CONFIG_FILE = "function.properties";
    private static Properties config = new Properties();

    private ConfigUtils() {
    }

    public static void initConfig() {
        Properties loaded = new Properties();
        try (InputStream in = HexinApplication.getHxApplication().getAssets().open(CONFIG_FILE)) {
            loaded.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        config = loaded;
    }

    private static boolean isOn(String key) {
        return Boolean.parseBoolean(config.getProperty(key, "false").trim());
    }

    private static boolean isListed(String key, String id) {
        String value = config.getProperty(key, "").trim();
        if (value.length() == 0) {
            return true;
        }
        List<String> ids = Arrays.asList(value.split("\\s*,\\s*"));
        return id != null && ids.contains(id.trim());
    }

    public static boolean isFeatureEnabled() {
        return isOn("feature_market66_trade");
    }

    public static boolean isFpsGrayEnabled() {
        return isOn("fps_gray");
    }

    public static boolean isMonitorEnabled() {
        return isOn("performance_monitor");
    }

    public static boolean isValidClientId(String clientId) {
        return !TextUtils.isEmpty(clientId) && clientId.trim().length() > 0;
    }

    public static boolean isFingerTipSupported(String qsId) {
        return isListed("fingerprint_qsids", qsId);
    }

    public static boolean isFingerprintLoginConfigured(String wtId) {
        return isListed("fingerprint_wtids", wtId);
    }

    /**
     * A fingerprint binding of a valid client stays in force while fingerprint login is on.
     */
    public static boolean isBindingFresh(String clientId) {
        return isValidClientId(clientId) && !isOn("fingerprint_login_off");
    }
}
