package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.plat.android.CommunicationService;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.PushServer;

/** The push job against the push server stand-in: connect, authenticate, bind, receive a push, add a tag, unbind. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static Intent awaitCallback(Application app, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(20);
            } else if (action.equals(started.getStringExtra("callbackaction"))) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void theServiceBindsReceivesAPushForItsAppAndUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (PushServer server = new PushServer(0)) {
            ServerConfig.setHost("127.0.0.1");
            ServerConfig.setPort(server.port());
            ClientInfo info = new ClientInfo();
            info.setAccessToken("app-push-cert");
            info.setAppId("194");
            info.setUid("u1");
            info.setTags("quotes");
            info.setMessageReceiverAction("push.action");
            info.setMessageReceiverName("com.evtanix.android.push.test.TestMessageReceiver");

            PushManager2.bindPush(app, info);
            Intent bind = shadowOf(app).getNextStartedService();
            ServiceController<PushService> service = Robolectric.buildService(PushService.class, bind).create();
            await(() -> CommunicationManager.getInstance().isConnected() && !server.devices().isEmpty());
            assertNotNull(awaitCallback(app, "callbackaction_auth"));

            service.withIntent(bind).startCommand(0, 1);
            await(() -> "u1".equals(server.boundUid("194")));
            assertEquals(Collections.singleton("quotes"), server.tags("194"));

            assertEquals(1, server.push("194", "{\"title\":\"Order filled\"}"));
            Intent pushed = awaitCallback(app, "callbackaction_pushmsg");
            assertNotNull(pushed);
            PushMessage message = pushed.getParcelableExtra("callbackmsg");
            assertTrue(message.getRawJson().contains("Order filled"));
            assertEquals("com.evtanix.android.push.test.TestMessageReceiver", pushed.getComponent().getClassName());

            // A tag added later goes to the same app.
            PushManager2.addTags(app, "194", "orders");
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            assertNotNull(awaitCallback(app, "callbackaction_addtags"));
            assertTrue(server.tags("194").contains("orders"));

            PushManager2.unbindPush(app, "194");
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            await(() -> server.boundUid("194") == null);
            service.destroy();
        }
    }

    /** New push server info while the CBAS session is up drops it and connects to the new address. */
    @Test
    public void aNewPushServerReconnectsTheSession() throws Exception {
        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
        try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
            second.setSoTimeout(10000);
            PushConnectManager.getInstance().updatePushServerAndStartPush("127.0.0.1", first.getLocalPort(), "s1");
            assertNotNull(service.get().getConnectionManager().getSession(1));
            PushConnectManager.getInstance().updatePushServerAndStartPush("127.0.0.1", second.getLocalPort(), "s1");
            second.accept().close();
        } finally {
            service.destroy();
        }
    }
}
