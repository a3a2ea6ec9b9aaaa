package com.evtanix.android.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import stubserver.PushServer;
import stubserver.QuoteTradeServer;
import unnamed.PushManager2;
import unnamed.ServerConfig;

/**
 * The push job from the program's start: with the push server setting on this machine (the test
 * server of ServerConfig), the login to the quote server starts the push client, which connects,
 * authenticates and binds the app; a message the stand-in pushes while the app is in the
 * background shows a notification, and opening it goes to the page the message names.
 * Like StartTest it runs in the native-graphics sandbox, so the static state the agreed start leaves
 * (the quiet logger, the connection) stays out of the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushFromStartTest {

    private AndroidHost host;

    @After
    public void restore() {
        ServerConfig.useTestServer = false;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", host.await(300, condition));
    }

    @Test
    public void aPushShowsANotificationThatOpensThePageItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        try (PushServer server = new PushServer(0); QuoteTradeServer quotes = new QuoteTradeServer(0, 0)) {
            // The quote server whose login starts the push client is this test's own (address.xml names it).
            start.ProgramStart.address(quotes.port());
            ServerConfig.useTestServer = true;
            ServerConfig.setPort(server.port());
            ActivityController<Hexin> main = host.startMain();
            await(() -> server.boundUid("269") != null);

            main.pause();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, server.push("269", "{\"ID\":\"7001\",\"TITLE\":\"Notice\",\"DESC\":\"Your report is ready\","
                    + "\"APPMSG\":\"{\\\"ACT\\\":\\\"70\\\",\\\"cid\\\":\\\"10\\\",\\\"webId\\\":\\\"2793\\\"}\"}"));
            await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            Notification notification = shown.get(0);
            assertEquals("Your report is ready", shadowOf(notification).getContentText().toString());

            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertNotNull(open);
            main.newIntent(open).resume();
            await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                    && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2793);

            PushManager2.unbindPush(app, "269");
            await(() -> server.boundUid("269") == null);
        }
    }

    /** A message pushed while the app is open shows the push dialog, whose view button opens the page it names. */
    @org.robolectric.annotation.Config(instrumentedPackages = "sandbox.push.aPushWhileOpenShowsTheDialog") // a sandbox of its own, as a fresh process
    @Test
    public void aPushWhileOpenShowsTheDialogWhoseViewButtonOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        try (PushServer server = new PushServer(0); QuoteTradeServer quotes = new QuoteTradeServer(0, 0)) {
            start.ProgramStart.address(quotes.port());
            ServerConfig.useTestServer = true;
            ServerConfig.setPort(server.port());
            host.startMain();
            await(() -> server.boundUid("269") != null);

            assertEquals(1, server.push("269", "{\"ID\":\"7002\",\"TITLE\":\"Notice\",\"DESC\":\"Your bill is ready\","
                    + "\"APPMSG\":\"{\\\"ACT\\\":\\\"70\\\",\\\"cid\\\":\\\"10\\\",\\\"webId\\\":\\\"2793\\\"}\"}"));
            String view = app.getString(com.evtanix.android.futures.R.string.button_lookover);
            await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && start.MainScreen.texts(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your bill is ready"));
            assertTrue(AndroidHost.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), view));
            await(() -> MiddlewareProxy.getUiManager().getCurrentPage() != null
                    && MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2793);
        }
    }
}
