package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.Market;
import unnamed.PayResultNotifier;

/**
 * Another app's jump: its broadcast to JumpFromOtherAppReceiver names a contract and no page (the
 * default, so chart page 2351), the receiver brings the app forward by its launch intent, and the
 * page shown when the app comes back takes the jump on and opens 2351. WeChat's pay result comes to
 * the app's pay entry page, which reports a paid order and closes.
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

    @Test
    public void weChatPayResultIsReportedAndClosesThePayPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        host.startMain();
        AtomicBoolean paid = new AtomicBoolean();
        PayResultNotifier.getInstance().addListener(() -> paid.set(true));

        // WeChat sends the pay result through its SDK's channel to the app's pay entry page
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        result.putExtra("wx_token_key", args.token); // WeChat marks the result as its own

        WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        assertTrue(paid.get());
        assertTrue(page.isFinishing());
    }
}
