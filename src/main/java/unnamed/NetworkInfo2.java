package unnamed;

/**
 * The session information that NetworkService hands out; UserSession2 is its implementation.
 */
public interface NetworkInfo2 {
}
