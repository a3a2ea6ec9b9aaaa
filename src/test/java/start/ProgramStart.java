package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.Hexin;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QuoteTradeServer;

/**
 * The program's start for a job's test, as StartTest runs it: the HTTP stand-in (shared), a quote
 * server of the test's own on a free port that address.xml in the files dir names, the launcher
 * with consent agreed, and the Hexin screen it opens.
 */
public final class ProgramStart {

    private static QuoteTradeServer quotes;

    public final AndroidHost host;
    public final Hexin main;

    private ProgramStart(AndroidHost host, Hexin main) {
        this.host = host;
        this.main = main;
    }

    public static synchronized QuoteTradeServer quoteServer() throws Exception {
        if (quotes == null) {
            quotes = new QuoteTradeServer(0, 500);
        }
        return quotes;
    }

    public static ProgramStart start() throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("address.xml", 0)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + quoteServer().port()
                    + "\" net=\"3\"/></servers>").getBytes(StandardCharsets.UTF_8));
        }
        AndroidHost host = new AndroidHost(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, AndroidLogoActivity.class);
        Activity launcher = Robolectric.buildActivity(AndroidLogoActivity.class, launch).setup().get();
        host.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(click(consent.getWindow().getDecorView(), app.getString(R.string.str_agree)));
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            host.idle();
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the launcher opened no screen", next);
        Hexin main = Robolectric.buildActivity(Hexin.class, next).setup().get();
        host.idle();
        return new ProgramStart(host, main);
    }

    /** Runs the looper until done holds, at most 15 s. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(50);
        }
    }

    /** A tap on the view of that id inside the page content. */
    public void tap(int id) {
        View view = main.findViewById(R.id.page_content).findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        host.idle();
    }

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
}
