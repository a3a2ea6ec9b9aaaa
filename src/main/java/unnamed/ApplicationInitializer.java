package unnamed;

import android.app.Application;

import java.io.File;

/**
 * Start-up step of HexinApplication.onCreate: makes the folders of the app's own caches (the home
 * page configuration under cache/firstpage) so that the loaders can write their files there.
 */
public class ApplicationInitializer {

    private ApplicationInitializer() {
    }

    /**
     * @param listener unused when null; kept for the caller's form
     */
    public static void init(Application application, Runnable listener) {
        if (application == null) {
            return;
        }
        File firstpage = new File(application.getCacheDir(), "firstpage");
        if (!firstpage.isDirectory()) {
            firstpage.mkdirs();
        }
        if (listener != null) {
            listener.run();
        }
    }
}
