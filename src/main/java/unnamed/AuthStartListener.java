package unnamed;

/**
 * A listener the auth SDK registers on its handler chain to hear each login start.
 */
public interface AuthStartListener extends AuthProgressListener {
}
