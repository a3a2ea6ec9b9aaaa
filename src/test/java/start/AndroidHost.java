package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.Hexin;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SharedPrefs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: what Android does and Robolectric leaves to the test. Each service
 * the program starts (by name, or by an action the manifest declares) is created and given its start
 * command, and later binds to it get the binder its onBind returns; the main looper runs as the (paused)
 * clock moves on; the device's keystore provider is installed (stubs/java/androidkeystore).
 * startToMainScreen is the start as the program runs it on a fresh install: launcher,
 * consent agreed, then the screen it opens.
 */
public class AndroidHost {

    private final Application app;
    /**
     * The services of the program that runs in this sandbox (one process, one instance a service):
     * a new start ends them first, as a new process would, so the connections of a program started
     * earlier do not feed their pushes to the new program's receivers of the same instance ids.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public AndroidHost(Application app) {
        this.app = app;
        // the device's keystore, as a phone has it (Robolectric installs none)
        androidkeystore.AndroidKeyStoreStandIn.install();
    }

    /** Runs the main looper over the next 50 ms, then the services started meanwhile. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        runStartedServices();
    }

    /** Runs the looper (idle, then 20 ms) until done holds, at most rounds times; whether it holds. */
    public boolean await(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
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

    /** Starts the stand-in servers unless they run, then the launcher; agrees to the consent; returns Hexin. */
    public Hexin startToMainScreen() throws Exception {
        return startMain().get();
    }

    /** startToMainScreen, returning the main screen's controller (to pause or stop it as Android would). */
    public ActivityController<Hexin> startMain() throws Exception {
        services.values().forEach(ServiceController::destroy);
        services.clear();
        stubserver.Main.startIfAbsent();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, AndroidLogoActivity.class);
        Activity launcher = Robolectric.buildActivity(AndroidLogoActivity.class, launch).setup().get();
        idle();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(click(consent.getWindow().getDecorView(), app.getString(R.string.str_agree)));
        assertTrue(SharedPrefs.getBoolean("sp_name_app_start", "sp_key_status_privacy", false));

        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            idle();
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the launcher opened no screen", next);
        assertEquals(Hexin.class.getName(), next.getComponent().getClassName());

        ActivityController<Hexin> main = Robolectric.buildActivity(Hexin.class, next).setup();
        idle();
        return main;
    }

    /** The first view of a type in a view's tree (depth first), or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the first clickable text view under view showing text, as a tap does. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The long-clickable view with this id under view (of several with one id, the one a press reaches). */
    public static View longClickable(View view, int id) {
        if (view.getId() == id && view.isLongClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
