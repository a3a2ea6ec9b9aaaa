package com.evtanix.android.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.view.HXSwitchCompat;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import start.AndroidHost;
import unnamed.FloatWindowManager;
import unnamed.StockAction;
import unnamed.UserInfoManager2;
import stubserver.Market;

/**
 * The floating quote window from the start: the settings page's "watch window" entry opens page
 * 2285; switching it on (overlay permission granted) shows the window with the first self-selected
 * contract; ticking a second contract in the page's list asks their quotes, which the window shows
 * and follows as the market ticks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.floatwindow")
public class FloatWindowJobTest {

    private AndroidHost host;

    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(host.await(300, done));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownPrice(String name) {
        View item = withText(FloatWindowManager.getSmallWindow(), name);
        return item == null ? null
                : String.valueOf(((TextView) ((View) item.getParent()).findViewById(R.id.stock_price_tv)).getText());
    }

    @Test
    public void switchedOnWindowShowsTheChosenContractsPrices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user signed in on an earlier run (no sign-in stand-in), who allows the overlay
        new UserInfoManager2("uname=user9&userid=10009&sid=s9", app);
        ShadowSettings.setCanDrawOverlays(true);
        host = new AndroidHost(app);
        Hexin main = host.startToMainScreen();
        // the user's self-selected list, once the start has loaded it, holds two contracts of the market
        await(() -> !MiddlewareProxy.getSelfStockInfoList().isEmpty());
        MiddlewareProxy.getSelfStockManager().replaceStocks(new ArrayList<>(Arrays.asList(
                new EQBasicStockInfo(Market.name("cu"), Market.code("cu"), "65"), new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65"))));

        MiddlewareProxy.executorAction(new StockAction(1, 2282));
        host.idle();
        assertTrue(main.findViewById(R.id.system_config_dingpan).performClick());
        host.idle();
        assertEquals(2285, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        HXSwitchCompat onOff = main.findViewById(R.id.dingpan_open_close);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        host.idle();
        assertNotNull(FloatWindowManager.getSmallWindow());
        await(() -> withText(FloatWindowManager.getSmallWindow(), Market.name("cu")) != null);

        View row = withText(main.getWindow().getDecorView(), Market.name("rb"));
        ((View) row.getParent().getParent()).performClick();
        await(() -> String.valueOf(shownPrice(Market.name("rb"))).matches("\\d+(\\.\\d+)?"));
        String first = shownPrice(Market.name("rb"));
        await(() -> !first.equals(shownPrice(Market.name("rb"))));

        // the home key: the window is laid out again (taken off and put back) and stays shown
        View window = FloatWindowManager.getSmallWindow();
        int[] attached = {0};
        window.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached[0]++;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> attached[0] == 1);
        assertTrue(window.isAttachedToWindow());
    }
}
