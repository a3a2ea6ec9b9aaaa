package com.evtanix.android.component.hidefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import start.AndroidHost;
import stubserver.HttpStandIn;
import unnamed.ResourceUrlManager;
import unnamed.StockAction;

/**
 * "Send log" of the hidden debug menu: the app zips its log folder and posts it, with the platform,
 * version and user in the query, to the log upload address (the HTTP stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogUploadJobTest {

    private HttpStandIn http;

    @After
    public void stop() {
        if (http != null) {
            http.close();
        }
    }

    @Test
    public void sendLogFromTheHiddenMenuPostsTheLogZip() throws Exception {
        BlockingQueue<HttpStandIn.Request> uploads = new ArrayBlockingQueue<>(4);
        http = new HttpStandIn(0);
        http.route("upload_log_url", r -> {
            uploads.add(r);
            return "{\"code\":0}";
        });
        // the program's URL setting points the log upload at this test's own stand-in
        ResourceUrlManager.getInstance().putStringResource("upload_log_url",
                "http://127.0.0.1:" + http.port() + "/upload_log_url?");
        // the device's storage: mounted, with room for the logs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers stats for the external cache directory: 100,000 blocks in total, with 50,000
        // free and 50,000 available.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 100_000, 50_000, 50_000);
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        MiddlewareProxy.executorAction(new StockAction(1, 2282));
        host.idle();
        assertTrue(AndroidHost.longClickable(main.getWindow().getDecorView(), R.id.title_bar_middle).performLongClick());
        host.idle();
        ((EditText) main.findViewById(R.id.function_editview)).setText("HEXIN");
        for (int i = 0; i < 12; i++) {
            host.idle();
        }
        // The menu is the dialog opened last by typing HEXIN.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = -1;
        for (int i = 0; i < items.getCount(); i++) {
            // Every row is checked, so index ends at the last match, or stays -1 if there is none.
            if ("发送日志".equals(items.getItemAtPosition(i))) {
                index = i;
            }
        }
        items.performItemClick(null, index, index);
        host.idle();

        HttpStandIn.Request upload = uploads.poll(10, TimeUnit.SECONDS);
        assertEquals("POST", upload.method);
        // The platform value travels in the query string, not in the body.
        assertEquals("gphone", upload.query.get("platform"));
        // The body is decoded as ISO-8859-1, which maps each byte to one char, so the zip's binary
        // bytes cannot break the search. The test looks for a quoted file name ending in .zip in
        // the body.
        assertTrue(new String(upload.body, StandardCharsets.ISO_8859_1).contains(".zip\""));
    }
}
