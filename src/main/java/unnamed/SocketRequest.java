package unnamed;

/**
 * The passport's auth request over the socket: the instance id its answer comes back to, the
 * token, whether it is an automatic login, and the stored passport data.
 */
public class SocketRequest {

    private int instanceId;

    private String token;

    private boolean autoMode;

    private byte[] data;

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
