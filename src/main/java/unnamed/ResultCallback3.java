package unnamed;

/**
 * Result of a passport request: the result code, the server's message and the parsed result.
 */
public interface ResultCallback3<T> {
    void onResult(int code, String message, T result);
}
