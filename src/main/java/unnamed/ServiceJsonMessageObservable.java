package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Json消息转发器：keeps the parameter observers (AuthParams2's named keys) that the socket's JSON
 * messages are handed to. AuthSdk registers it as the socket's request listener.
 */
public class ServiceJsonMessageObservable implements ServiceMessageRegistry, SocketRequestListener {

    private final List<AuthParam> observers = new CopyOnWriteArrayList<>();

    @Override
    public void addObserver(AuthParam param) {
        // A null or already registered observer is ignored.
        if (param != null && !observers.contains(param)) {
            observers.add(param);
        }
    }
}
