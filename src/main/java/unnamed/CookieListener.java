/*
 * Callback reporting whether a cookie update succeeded, along with the resulting cookie string.
 */
package unnamed;

public interface CookieListener {
    void cookieUpdated(boolean success, String cookie);
}
