package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): starts the stand-in servers, then runs the program under
 * Robolectric as Android would - the application from the manifest, the launcher activity through its
 * lifecycle and looper, the consent dialog agreed to as on a fresh install, then the activity the
 * launcher starts - and saves what the main screen shows as a PNG. The host's part only.
 * Usage: StartScreen [png path]   (default target/main-screen.png)
 */
public class StartScreen {

    /**
     * Named as a string and loaded by class name in start, like the activity the launcher opens.
     */
    static final String LAUNCHER = "com.evtanix.plat.android.AndroidLogoActivity";
    static String output = "target/main-screen.png";
    /** Carries the path into the sandbox, whose own copy of this class keeps the default output. */
    static final String OUTPUT = "start.screen.output";

    public static void main(String[] args) {
        if (args.length > 0) {
            output = args[0];
        }
        System.setProperty(OUTPUT, output);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "main screen saved to " + output : "start failed");
        // Exit status 1 on any failure, so a script can tell that the start failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * In paused looper mode, queued work runs only when idle advances the clock, which is why
     * every step below is followed by idle. Native graphics mode makes draw paint real pixels into
     * the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @LooperMode(LooperMode.Mode.PAUSED)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void run() throws Exception {
            startServers();
            Application app = RuntimeEnvironment.getApplication();
            host = new AndroidHost(app);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, LAUNCHER);
            Activity activity = start(launch);
            Intent next = null;
            // At most 600 rounds of idle plus a 50 ms sleep, about 30 s of sleeping if nothing
            // starts. The agree text is tapped in every round in which the dialog still shows.
            for (int i = 0; i < 600 && next == null; i++) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    clickText(dialog.getWindow().getDecorView(), app.getString(com.evtanix.android.futures.R.string.str_agree));
                }
                idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            if (next == null) {
                throw new IllegalStateException("the launcher started no activity");
            }
            Activity main = start(next);
            // About 2 s of idle and sleep so the main screen can load before it is drawn.
            for (int i = 0; i < 40; i++) {
                idle();
                Thread.sleep(50);
            }
            // The property set by main takes precedence, and the field's default serves when Host
            // runs without main.
            save(main.getWindow().getDecorView(), new File(System.getProperty(OUTPUT, output)));
        }

        @SuppressWarnings("unchecked")
        private static Activity start(Intent intent) throws ClassNotFoundException {
            // The intent must name its component, since the class is loaded from that name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            idle();
            return controller.get();
        }

        /**
         * Set in run before the first idle, so the static helpers reach the host through it.
         */
        private static AndroidHost host;

        private static void idle() {
            host.idle();
        }

        /** The stand-in servers of stubs/server, when the build has them. */
        private static void startServers() throws Exception {
            try {
                // Looked up by reflection so this compiles and runs when stubserver is not on the
                // class path, in which case only a message is printed.
                Class.forName("stubserver.Main").getMethod("startIfAbsent").invoke(null);
            } catch (ClassNotFoundException e) {
                System.err.println("stand-in servers not in the build: " + e.getMessage());
            }
        }

        /**
         * Searches depth first and stops at the first clickable text view whose text matches
         * exactly, reporting true whatever performClick returns.
         */
        private static boolean clickText(View view, String text) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
                view.performClick();
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (clickText(group.getChildAt(i), text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static void save(View root, File file) throws Exception {
            // A root never laid out has width 0, so it is measured and laid out here at 1080 by
            // 1920; a root with a real width is drawn at its own size.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Made absolute first, so a bare file name still has a parent folder to create.
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
