/*
 * Mutable response holder whose getValue reads one key from the first result row.
 */
package unnamed;

import java.util.HashMap;
import java.util.Vector;

public class ApiResponse2 {
    public String code = "";
    public String message = "";
    public String data = "";
    public String sign = "";
    public Vector<HashMap<String, String>> results = null;

    /**
     * defaultValue applies only when results is null or empty; a key missing from the first row
     * yields null.
     */
    public String getValue(String key, String defaultValue) {
        if (results != null && results.size() > 0) {
            return results.get(0).get(key);
        }
        return defaultValue;
    }
}
