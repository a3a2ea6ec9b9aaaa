package unnamed;

/**
 * Sees each passport request before it is sent; the app installs one to send bind requests
 * through its own connection. This base does nothing of its own.
 */
public class AuthRequestInterceptor {

    public void intercept(AuthNetRequest request, AuthClient client) {
    }
}
