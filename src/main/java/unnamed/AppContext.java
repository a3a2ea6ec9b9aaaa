/*
 * Holds process-wide static references to the Application and a key provider; getCurrentKey falls
 * back to an empty string while no provider is present.
 */
package unnamed;

import android.app.Application;

public class AppContext {
    private static Application application;
    private static KeyProvider keyProvider;

    public static void setApplication(Application application) {
        AppContext.application = application;
    }

    public static String getCurrentKey() {
        if (keyProvider == null) {
            return "";
        }
        return keyProvider.getKey();
    }

    public static Application getApplication() {
        return application;
    }

    public interface KeyProvider {
        String getKey();
    }
}
