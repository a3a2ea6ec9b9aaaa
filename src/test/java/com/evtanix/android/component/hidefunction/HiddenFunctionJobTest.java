package com.evtanix.android.component.hidefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.AndroidHost;
import stubserver.QuoteTradeServer;
import unnamed.StockAction;

/**
 * The hidden debug menu: a long press on the settings page's title opens page 10001, typing HEXIN
 * there shows the function items, and "switch server" connects the quote session to the server
 * entered in its dialog. It runs in StartTest's sandbox (native graphics), which the start's static
 * state (the quiet logger) may be left in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiddenFunctionJobTest {

    private QuoteTradeServer other;

    @After
    public void stop() throws Exception {
        if (other != null) {
            other.close();
        }
    }

    @Test
    public void switchServerFromTheHiddenMenuReconnectsTheSession() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        MiddlewareProxy.executorAction(new StockAction(1, 2282));
        host.idle();
        // the page's own title view, which the title bar shows beside its empty default one
        assertTrue(AndroidHost.longClickable(main.getWindow().getDecorView(), R.id.title_bar_middle).performLongClick());
        host.idle();
        assertEquals(10001, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());

        ((EditText) main.findViewById(R.id.function_editview)).setText("HEXIN");
        for (int i = 0; i < 12; i++) {
            host.idle();
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int index = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if ("切换服务器".equals(items.getItemAtPosition(i))) {
                index = i;
            }
        }
        items.performItemClick(null, index, index);
        host.idle();

        other = new QuoteTradeServer(0, 0);
        Dialog switchDialog = ShadowDialog.getLatestDialog();
        ((EditText) switchDialog.findViewById(R.id.ip_edit)).setText("127.0.0.1");
        ((EditText) switchDialog.findViewById(R.id.port_edit)).setText(String.valueOf(other.port()));
        assertTrue(AndroidHost.click(switchDialog.getWindow().getDecorView(),
                main.getString(com.beldavia.app.sjkh.R.string.button_ok)));
        String address = "127.0.0.1:" + other.port();
        for (int i = 0; i < 200 && !address.equals(CommunicationService.getInstance().getServerAddress()); i++) {
            Thread.sleep(50);
            host.idle();
        }
        assertEquals(address, CommunicationService.getInstance().getServerAddress());
    }
}
