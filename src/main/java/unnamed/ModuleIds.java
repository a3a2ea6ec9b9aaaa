/*
 * Static lookup from two module names to integer ids, filled when the class loads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ModuleIds {
    public static Map<String,Integer> ids = new HashMap<>();
    static {
        ids.put("csweb", 1570);
        ids.put("api",1571);
    }

}
