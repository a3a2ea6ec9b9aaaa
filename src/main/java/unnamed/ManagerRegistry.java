/*
 * Lazily creates and holds one ActionFactory and one scene, the scene always an AppState, each
 * built on its first request. release clears both and drops the holder, so the next request builds
 * new objects.
 */
package unnamed;

public class ManagerRegistry {
    private ActionFactory accountManager;
    private BaseScene scene;
    private static ManagerRegistry instance = null;

    private ManagerRegistry() {
    }

    public static ManagerRegistry getInstance() {
        if (instance == null) {
            instance = new ManagerRegistry();
        }
        return instance;
    }

    private void clearManagers() {
        accountManager = null;
        scene = null;
    }

    /**
     * Code that kept the old scene keeps using it after release, while getScene returns a new
     * AppState.
     */
    public static void release() {
        if (instance != null) {
            instance.clearManagers();
        }
        instance = null;
    }

    public static ActionFactory getAccountManager() {
        ManagerRegistry managerRegistry = getInstance();
        if (managerRegistry.accountManager == null) {
            managerRegistry.accountManager = new ActionFactory();
        }
        return managerRegistry.accountManager;
    }

    public static BaseScene getScene() {
        ManagerRegistry managerRegistry = getInstance();
        if (managerRegistry.scene == null) {
            managerRegistry.scene = new AppState();
        }
        return managerRegistry.scene;
    }
}
