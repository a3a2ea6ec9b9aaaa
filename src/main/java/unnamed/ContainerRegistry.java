package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The page containers alive per tab (by the tab's page info id): a tab's page stack registers each
 * container it binds, a container unregisters itself when destroyed, and a jump to a page that a
 * live container of the tab holds reuses that container.
 */
public class ContainerRegistry {

    private static final ContainerRegistry INSTANCE = new ContainerRegistry();

    private final SparseArray<ArrayList<PageContainer>> containers = new SparseArray<>();

    public static ContainerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int tabId, PageContainer container) {
        ArrayList<PageContainer> list = containers.get(tabId);
        if (list == null) {
            list = new ArrayList<>();
            containers.put(tabId, list);
        }
        if (!list.contains(container)) {
            list.add(container);
        }
    }

    public synchronized void unregister(PageContainer container) {
        for (int i = 0; i < containers.size(); i++) {
            containers.valueAt(i).remove(container);
        }
    }

    /** the tab's live container that holds the page, or null */
    public synchronized BaseTabPage getControllerFor(int tabId, int pageId) {
        ArrayList<PageContainer> list = containers.get(tabId);
        if (list != null) {
            for (PageContainer container : list) {
                if (container.indexOfPageId(pageId) != -1) {
                    return container;
                }
            }
        }
        return null;
    }
}
