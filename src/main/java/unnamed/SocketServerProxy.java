package unnamed;

/**
 * The connection the passport SDK sends its socket requests through: plain messages, the auth
 * (auto login) request, and the listeners of the connection and of the replies.
 */
public interface SocketServerProxy {

    void request(SocketMessage message, AuthClient client);

    void requestAuth(SocketRequest request, AuthClient client);

    void addListener(SocketListener listener);

    void addRequestListener(SocketRequestListener listener);
}
