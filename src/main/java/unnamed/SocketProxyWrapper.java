/*
 * Stands in for the socket proxy before the real one exists. Listeners added while no proxy is set
 * are queued, and setSocketServerProxy installs the proxy once and registers the queued listeners
 * on it. Requests sent without a proxy are only logged as warnings. Once a proxy is present, every
 * call passes straight through to it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器代理管理器，可在代理设置前添加监听，代理设置完毕后统一注册,需要实现{@link SocketServerProxy} 接口
 *
 */
public class SocketProxyWrapper implements SocketServerProxy {

    /**
     * Socket服务代理实例
     */
    private SocketServerProxy socketServerProxy;

    /**
     * 等待代理设置完毕后调用的请求监听器
     */
    private List<SocketRequestListener> pendingRequestListeners;

    /**
     * 等待代理设置完毕后调用的监听器
     */
    private List<SocketListener> pendingSocketListeners;


    /**
     * A proxy given here counts as already set, so a later setSocketServerProxy throws; a null one
     * leaves the wrapper queuing listeners.
     */
    public SocketProxyWrapper(SocketServerProxy socketServerProxy) {
        this.socketServerProxy = socketServerProxy;
        pendingRequestListeners = new ArrayList<>();
        pendingSocketListeners = new ArrayList<>();
    }

    /**
     * 设置代理类
     *
     * @param socketServerProxy 服务代理实例
     */
    public void setSocketServerProxy(SocketServerProxy socketServerProxy) {
        // The proxy can be set only once, and only to a non-null value.
        if (this.socketServerProxy != null) {
            throw new IllegalStateException("this.socketServerProxy is not null.");
        }
        if (socketServerProxy == null) {
            throw new IllegalArgumentException("socketServerProxy is null.");
        }
        this.socketServerProxy = socketServerProxy;
        // The queue is flushed right after assignment, so earlier listeners are registered in the
        // order they were added, request listeners first.
        flushPending();
    }

    /**
     * 执行之前待操作的监听器
     */
    private void flushPending() {
        if (pendingRequestListeners.size() > 0) {
            for (SocketRequestListener requestListener : pendingRequestListeners) {
                socketServerProxy.addRequestListener(requestListener);
            }
        }

        if (pendingSocketListeners.size() > 0) {
            for (SocketListener socketListener : pendingSocketListeners) {
                socketServerProxy.addListener(socketListener);
            }
        }

        // Cleared so nothing is registered twice; later listeners go straight to the proxy.
        pendingRequestListeners.clear();
        pendingSocketListeners.clear();
    }

    @Override
    public void request(SocketMessage socketRequest, AuthClient lifecycle) {
        // Requests are not queued: without a proxy, the request and its lifecycle are not
        // delivered.
        if (socketServerProxy != null) {
            socketServerProxy.request(socketRequest, lifecycle);
        } else {
            // 暂时不处理
            AuthLogger.warn("socketServerProxy.request() not prepared.",
                    new IllegalStateException("socketServerProxy not prepared."));
        }
    }

    @Override
    public void requestAuth(SocketRequest socketRequest, AuthClient lifecycle) {
        if (socketServerProxy != null) {
            socketServerProxy.requestAuth(socketRequest, lifecycle);
        } else {
            // 暂时不处理
            AuthLogger.warn("socketServerProxy.requestAuth() not prepared.",
                    new IllegalStateException("socketServerProxy not prepared."));
        }
    }

    @Override
    public void addListener(SocketListener socketListener) {
        if (socketServerProxy != null) {
            socketServerProxy.addListener(socketListener);
        } else {
            pendingSocketListeners.add(socketListener);
        }
    }

    @Override
    public void addRequestListener(SocketRequestListener requestListener) {
        if (socketServerProxy != null) {
            socketServerProxy.addRequestListener(requestListener);
        } else {
            pendingRequestListeners.add(requestListener);
        }
    }
}
