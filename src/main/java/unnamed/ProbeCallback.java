package unnamed;

/**
 * Result of a connectivity probe: SocketChecker and UrlStatusChecker report the status they got
 * (17 or -1 for a socket, the HTTP response code or -1 for a URL) and the address probed.
 */
public interface ProbeCallback {

    void onResult(int status, String url);
}
