package unnamed;

/**
 * Sends the passport clients' requests (frame and page id, control text, the instance id the
 * answer comes back to) through the socket proxy the auth SDK was set up with, which carries them
 * over the quote server's connection.
 */
public class SocketClient {

    private static final SocketClient INSTANCE = new SocketClient();

    private static SocketServerProxy socketServerProxy;

    public static SocketClient getInstance() {
        return INSTANCE;
    }

    public static void setSocketServerProxy(SocketServerProxy proxy) {
        socketServerProxy = proxy;
    }

    public Request newRequest(int frameId, int pageId, AuthClient client, String text) {
        return new Request(frameId, pageId, client, text);
    }

    /** One request, sent once its instance id is set. */
    public static class Request implements SocketMessage {

        private final int frameId;

        private final int pageId;

        private final AuthClient client;

        private final String text;

        private int instanceId;

        Request(int frameId, int pageId, AuthClient client, String text) {
            this.frameId = frameId;
            this.pageId = pageId;
            this.client = client;
            this.text = text;
        }

        public Request setInstanceId(int instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public int getFrameId() {
            return frameId;
        }

        public int getPageId() {
            return pageId;
        }

        public int getInstanceId() {
            return instanceId;
        }

        public String getText() {
            return text;
        }

        /** Fails with IllegalStateException before the auth SDK has set its socket proxy. */
        public void send() {
            SocketServerProxy proxy = socketServerProxy;
            if (proxy == null) {
                throw new IllegalStateException("SocketClient has no socket proxy");
            }
            proxy.request(this, client);
        }
    }
}
