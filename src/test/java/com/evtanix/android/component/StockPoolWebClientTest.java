/*
 * Gives a page confirm to DialogWebChromeClient twice and answers each dialog it opens. The first
 * gets the positive button and the second the negative one. The test then checks how each JsResult
 * ended up. The message is the same string split by ^ both times.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsResult;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockPoolWebClientTest {

    /** A page's confirm is confirmed by the dialog's positive button and cancelled by its negative one. */
    @Test
    public void aConfirmIsAnsweredByTheButtonTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockPoolWebClient.DialogWebChromeClient chrome = new StockPoolWebClient(activity).new DialogWebChromeClient();
        List<JsResult> confirmed = new ArrayList<>();
        JsResult yes = new JsResult(confirmed::add);
        JsResult no = new JsResult(confirmed::add);

        chrome.onJsConfirm(null, "", "加入股票池?^加入^不加", yes);
        // Tapping happens before the second confirm is sent, so the latest dialog is still the one
        // the first confirm opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        chrome.onJsConfirm(null, "", "加入股票池?^加入^不加", no);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();

        // Only yes reached the shared list, and the shadow shows no as cancelled, so each tap
        // answered only its own confirm.
        assertEquals(List.of(yes), confirmed);
        assertTrue(shadowOf(no).wasCancelled());
    }
}
