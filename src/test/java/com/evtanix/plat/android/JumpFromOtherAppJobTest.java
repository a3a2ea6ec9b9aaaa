package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.Market;

/**
 * Another app's jump: its broadcast to JumpFromOtherAppReceiver names a contract and no page (the
 * default, so chart page 2351), the receiver brings the app forward by its launch intent, and the
 * page shown when the app comes back takes the jump on and opens 2351.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpFromOtherAppJobTest {

    @After
    public void clear() {
        JumpFromOtherAppReceiver.jumpParam = null;
    }

    @Test
    public void broadcastFromAnotherAppLaunchesTheAppWhichTakesTheJump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        ActivityController<Hexin> main = host.startMain();
        main.pause().stop();
        host.idle();

        app.sendBroadcast(new Intent().setClass(app, JumpFromOtherAppReceiver.class)
                .putExtra("param_type", "stock_assistant")
                .putExtra("param_stock_name", Market.name("rb"))
                .putExtra("param_stock_code", Market.code("rb")));
        host.idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AndroidLogoActivity.class.getName(), launch.getComponent().getClassName());

        assertEquals(2351, JumpFromOtherAppReceiver.jumpParam.getTargetPageId());

        // the launch intent brings the running task forward; its page takes the jump on
        main.restart().start().resume();
        host.idle();
        assertNull(JumpFromOtherAppReceiver.jumpParam);
        assertEquals(2351, MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
    }
}
