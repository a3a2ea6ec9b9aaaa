package unnamed;

import com.evtanix.plat.android.HexinApplication;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Function switches per channel, read once from the shipped function.properties: the key
 * "feature_<function id>" lists the channel ids (comma separated) that have the function, "*" all
 * of them. A missing file or key leaves the function off.
 */
public class FeatureSwitch {

    private static Properties config;

    private FeatureSwitch() {
    }

    public static synchronized boolean isEnabled(String channelId, String functionId) {
        if (config == null) {
            Properties loaded = new Properties();
            try (InputStream in = HexinApplication.getHxApplication().getAssets().open("function.properties")) {
                loaded.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            config = loaded;
        }
        String value = config.getProperty("feature_" + functionId, "").trim();
        if (value.length() == 0) {
            return false;
        }
        return "*".equals(value) || (channelId != null && Arrays.asList(value.split("\\s*,\\s*")).contains(channelId.trim()));
    }
}
