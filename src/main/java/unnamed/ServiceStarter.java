package unnamed;

import android.content.Context;
import android.content.Intent;

/** Starts the app's services (the communication service first of all). */
public class ServiceStarter {

    public static void startService(Context context, Intent intent) {
        if (context != null && intent != null) {
            context.startService(intent);
        }
    }

    public static void start(Context context, Intent intent) {
        startService(context, intent);
    }
}
