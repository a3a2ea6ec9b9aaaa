package unnamed;

/**
 * Events of the native trade module (libweituo) that WtModule hands to its owner.
 */
public interface ModuleEventListener {
    /** The module has been set up and can take requests. */
    void onSetup();

    /** Tells the waiting callbacks that the module's state changed. */
    void notifyCallbacks();

    void logMessage(String msg);
}
