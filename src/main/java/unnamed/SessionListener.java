package unnamed;

/** Gets the replies to the session requests (handshake, user id) it attached itself to. */
public interface SessionListener {
    void onSessionReply(ResponseData struct, Request action);
}
