package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.Hexin;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.QuoteTradeServer;

/**
 * The program's start for a job's test (AndroidHost.startToMainScreen) against a quote server of
 * the test's own on a free port, which address.xml in the files dir names.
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
        address(quoteServer().port());
        AndroidHost host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        return new ProgramStart(host, main);
    }

    /** Points the program at the quote server on port: address.xml in the files dir names it. */
    public static void address(int port) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("address.xml", 0)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + port
                    + "\" net=\"3\"/></servers>").getBytes(StandardCharsets.UTF_8));
        }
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
}
