/*
 * Stand-in for the LZQH account-opening SDK's configuration (not served): the opening and video
 * servers of a business type. Here every business type's servers are on this machine.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {

    public static Map<String, String> getConfig(String bussType) {
        Map<String, String> config = new HashMap<String, String>();
        config.put("server_domain", "127.0.0.1");
        config.put("server_port", "18080");
        config.put("video_ishttps", "0");
        config.put("cookie_path", "/");
        config.put("video_server_ip", "127.0.0.1");
        config.put("video_server_port", "8906");
        return config;
    }

    public static Map<String, String> getConfigMap(String bussType) {
        return getConfig(bussType);
    }
}
