/*
 * Drives one download end to end in a Robolectric sandbox with a paused main looper. It readies
 * external storage and its permissions, starts the main screen, and opens a web page in frame
 * 2804. It then injects a bridge event into that page's WebView. Finally it waits for frame 2991,
 * checks its title, polls the main activity's started intents for the PDF activity, and waits for
 * frame 2991 to leave. Each step is a bounded host.await poll, so a step that never happens fails
 * its assertion instead of hanging.
 */
package com.evtanix.android.component.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtanix.android.component.pdf.HexinStockOpenPDFFileActivity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import start.AndroidHost;
import start.WebEngine;
import unnamed.ClientHtmlJump;

/**
 * A web page's file download (bridge call HXDownloadFile) opens the download page (frame 2991), which
 * fetches the file from the stand-in, shows its title, hands a PDF to the PDF page and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.download")
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadFileJobTest {

    @Test
    public void pagesPdfDownloadsOnTheDownloadPageAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted and both storage permissions are granted before the main
        // screen starts, so they are already in place when the download runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidHost host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page/Report", null, 2804);
        assertTrue(host.await(40, () -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2804));
        WebView browser = MiddlewareProxy.getUiManager().getCurrentPage().getContentView().findViewById(R.id.browser);
        // The idle after WebEngine.load lets the page's queued work finish before the bridge call
        // is made.
        WebEngine.load(browser);
        host.idle();

        // The JSON array is one bridge message: handlerName selects HXDownloadFile, callbackId
        // names the reply, and data carries the title, the file's address and the type pdf.
        WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"HXDownloadFile\",\"callbackId\":\"d\","
                + "\"data\":{\"title\":\"Annual report\",\"url\":\"http://127.0.0.1:18080/news_pdf/1000\",\"filetype\":\"pdf\"}}]");
        assertTrue(host.await(40, () -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2991));
        // The content view of frame 2991 must be a DownloadFileProgress; any other view fails here
        // with a ClassCastException.
        DownloadFileProgress page = (DownloadFileProgress) MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
        assertEquals("Annual report", ((TextView) page.findViewById(R.id.tvDownloadFileTitle)).getText().toString());

        // A one-element array holds the matching intent because the lambda can capture only
        // effectively final locals.
        Intent[] pdf = new Intent[1];
        assertTrue("the PDF page did not open", host.await(200, () -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while polling, and the PDF one is kept once seen.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && HexinStockOpenPDFFileActivity.class.getName().equals(next.getComponent().getClassName())) {
                pdf[0] = next;
            }
            return pdf[0] != null;
        }));
        // The title given in the bridge call must reach the PDF activity as its title extra.
        assertEquals("Annual report", pdf[0].getStringExtra("title"));
        // the download page has closed
        assertTrue(host.await(40, () -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() != 2991));
    }
}
