package unnamed;

/**
 * An HTTP client that keeps the cookies of its answers in a CookieStore (CookieHttpClient).
 */
public interface CookieStore2 {
}
