package unnamed;

/**
 * Result of a passport request (login, check code, bind): success, or the request type with the
 * server's result code and message.
 */
public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(int requestType, int resultCode, String msg);
}
