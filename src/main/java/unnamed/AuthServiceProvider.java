/*
 * Returns the logger LoggerProvider supplies under the name "AUTH".
 */
package unnamed;

public class AuthServiceProvider {

    public static NamedLogger getAuthService() {
        return LoggerProvider.getLogger("AUTH");
    }
}
