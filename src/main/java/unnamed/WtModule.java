package unnamed;

/**
 * Java side of the native trade module (libweituo), which talks to the broker's front directly
 * when a trade login is downgraded. The library is loaded once; when it cannot be loaded the
 * module never becomes ready, says so to its listener, and the trade requests keep to the quote
 * server's trade frames.
 */
public class WtModule {

    private static final WtModule INSTANCE = new WtModule();

    private final boolean libraryLoaded;
    private volatile boolean ready;
    private WtModuleCallback callback;
    private ModuleEventListener listener;

    public static WtModule getInstance() {
        return INSTANCE;
    }

    private WtModule() {
        final boolean[] loaded = new boolean[1];
        LibraryLoader.load((String) null, "weituo", new LibraryLoader.LoadListener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                loaded[0] = false;
            }
        });
        libraryLoaded = loaded[0];
    }

    /**
     * Starts the module with the session key. The callback carries the module's traffic, the
     * listener its events.
     */
    public synchronized void initModule(String sessionId, WtModuleCallback callback, ModuleEventListener listener) {
        this.callback = callback;
        this.listener = listener;
        if (!libraryLoaded) {
            if (listener != null) {
                listener.logMessage("weituo library not loaded, module not started");
            }
            return;
        }
        nativeInit(sessionId);
        ready = true;
        if (listener != null) {
            listener.onSetup();
            listener.notifyCallbacks();
        }
    }

    public void sendData(byte[] data) {
        if (ready && data != null) {
            nativeSend(data);
        }
    }

    public synchronized void stopModule() {
        if (ready) {
            ready = false;
            nativeClose();
            if (listener != null) {
                listener.notifyCallbacks();
            }
        }
    }

    public boolean isModuleReady() {
        return ready;
    }

    /** Called from native code with bytes to send on. */
    void onNativeSend(byte[] data) {
        if (callback != null) {
            callback.send(data);
        }
    }

    /** Called from native code with bytes it received. */
    void onNativeReceive(byte[] data) {
        if (callback != null) {
            callback.onReceive(data);
        }
    }

    /** Called from native code for a configuration value. */
    String onNativeQuery(String type) {
        return callback != null ? callback.query(type) : null;
    }

    private native void nativeInit(String sessionId);

    private native void nativeSend(byte[] data);

    private native void nativeClose();
}
