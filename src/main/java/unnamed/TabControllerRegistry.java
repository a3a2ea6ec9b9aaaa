/*
 * Eagerly created singleton mapping page ids to page containers. register stores a container under
 * its getPageId value, replacing any earlier one with that id; unregister removes by that id and
 * returns what was stored; get returns null for id 0 or an unknown id. Null containers are
 * ignored.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TabControllerRegistry {

    private TabControllerRegistry() {
    }

    private static TabControllerRegistry instance = new TabControllerRegistry();

    public static TabControllerRegistry getInstance() {
        return instance;
    }

    private Map<Integer, PageContainer> controllerById = new HashMap<>();

    public PageContainer get(int id) {
        if (id == 0) {
            return null;
        }
        return controllerById.get(id);
    }

    public void register(PageContainer controller) {
        if (controller != null) {
            controllerById.put(controller.getPageId(), controller);
        }
    }

    public PageContainer unregister(PageContainer controller) {
        if (controller != null) {
            return controllerById.remove(controller.getPageId());
        }
        return null;
    }
}
