package unnamed;

/**
 * A request of the session itself (the handshake and the like): its reply, routed by its
 * instance id, goes to the SessionListener it was attached to.
 */
public abstract class Request implements DataRequester {

    /** The kind of request whose replies the listener parses. */
    public static final int TYPE_SESSION = 1;

    protected int instanceId = -1;
    private SessionListener listener;

    public void attach(SessionListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return TYPE_SESSION;
    }

    public int getInstanceId() {
        return instanceId;
    }

    @Override
    public void receive(ResponseData data) {
        SessionListener l = listener;
        if (l != null) {
            l.onSessionReply(data, this);
        }
    }
}
