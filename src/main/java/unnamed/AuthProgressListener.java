package unnamed;

/**
 * Told by an auth login client when its request starts, with the client's login type.
 */
public interface AuthProgressListener {
    void onAuthStart(int loginType);
}
