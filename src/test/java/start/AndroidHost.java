package start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: what Android does and Robolectric leaves to the test. Each service
 * the program starts (by name, or by an action the manifest declares) is created and given its start command, and later binds to it get the binder its
 * onBind returns; the main looper runs as the (paused) clock moves on.
 */
public class AndroidHost {

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public AndroidHost(Application app) {
        this.app = app;
    }

    /** Runs the main looper over the next 50 ms, then the services started meanwhile. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        runStartedServices();
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent (action and package) goes to the service the manifest declares for it.
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                intent = new Intent(intent).setComponent(component);
            }
            String name = component.getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service " + name, e);
                }
                services.put(name, controller);
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(app, controller.get().getClass()), new ComponentName(app, name), binder);
                }
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }
}
