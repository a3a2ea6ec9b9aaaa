/*
 * Result handler that logs each authorization result's type, code, error code and value through
 * AuthLogger, keeping the socket proxy, listener chain and handler list it is constructed with.
 */
package unnamed;

import java.util.List;

/**
 * 结果统一处理者: the result handler of the default listener chain; logs each result.
 */
public class AuthHandlerSetup implements AuthResultCallback {

    private final SocketProxyWrapper socketProxy;
    private final AuthHandlerChain listenerRegistry;
    private final List<Object> handlerObjects;

    public AuthHandlerSetup(SocketProxyWrapper socketProxy, AuthHandlerChain listenerRegistry, List<Object> handlerObjects) {
        this.socketProxy = socketProxy;
        this.listenerRegistry = listenerRegistry;
        this.handlerObjects = handlerObjects;
    }

    @Override
    public void onAuthResult(int authType, int code, int errorCode, String value) {
        // The four {} placeholders are filled in order by the four arguments that follow.
        AuthLogger.info("AuthHandlerSetup.onAuthResult() authType={},code={},errorCode={},value={}",
                authType, code, errorCode, value);
    }
}
