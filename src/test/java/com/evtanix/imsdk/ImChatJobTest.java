package com.evtanix.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evtanix.hximclient.presenter.ClientMessageLogic;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.TextPayload;
import com.evtanix.imsdk.service.HXIMService;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.HttpStandIn;
import stubserver.ImStandIn;
import unnamed.HexinImConfig;

/**
 * The IM job through the SDK the chat page drives, against a Moquette broker, the agent stand-in
 * and the upload back end: log in, send text, an image and audio, receive the agent's replies,
 * and find them all in the history a reopened chat loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobTest {

    private static final String USER = "10086", AGENT = "42";

    private final AtomicInteger done = new AtomicInteger();

    private final OnIpcActionListener counting = new OnIpcActionListener() {
        @Override
        public void onSuccess(Bundle out) {
            done.incrementAndGet();
        }

        @Override
        public void onFailure(IpcExcption err) {
            throw new AssertionError(err);
        }
    };

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static File file(Context context, String name) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        return f;
    }

    @Test
    public void aUserChatsWithTheAgentAndTheHistoryIsThereAfterReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int brokerPort = freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(brokerPort));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p));
        HttpStandIn http = new HttpStandIn(0);
        try (ImStandIn agent = new ImStandIn(brokerPort)) {
            HexinImConfig config = HexinImConfig.getInstance();
            config.setAppId("a1");
            config.setHost("127.0.0.1");
            config.setPort(String.valueOf(brokerPort));
            config.setSsl(false);
            config.setUploadUrl("http://127.0.0.1:" + http.port() + "/mq_uploadurl");
            HXIMService service = Robolectric.buildService(HXIMService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HXIMService.class),
                    service.onBind(new Intent(app, HXIMService.class)));

            HXIMClient.get().login(app, USER, "pw", null, counting);
            await(() -> done.get() == 1);

            HXIMClient.get().sendMessage(app, "p", AGENT, new TextPayload("hello", false), counting);
            HXIMClient.get().sendImgMessage(app, "p", AGENT, file(app, "a.jpg").getPath(), 320, 240, counting);
            HXIMClient.get().sendAudMessage(app, "p", AGENT, file(app, "a.aac").getPath(), 3, counting);
            await(() -> done.get() == 4 && agent.answered() == 3);

            Conversation conversation = HXIMClient.get().getPersistence().generateConversation(AGENT, "p");
            conversation.setUid(USER);
            await(() -> HXIMClient.get().getPersistence().getMessageList(app, conversation.getCid(), 0L, 0).size() == 6);

            List<Message> shown = new ArrayList<>();
            MessageLogic logic = new ClientMessageLogic(conversation);
            logic.onAttach(new MessageLogic.I() {
                @Override
                public void onNewMessage(Message message) {
                }

                @Override
                public void onMessageList(List<Message> messageList) {
                    shown.addAll(messageList);
                }
            });
            logic.nextPage(app, 10);
            assertEquals(6, shown.size());
            List<String> kinds = new ArrayList<>();
            int replies = 0;
            for (Message m : shown) {
                kinds.add(m.getMtype());
                if (m.isReceived()) {
                    replies++;
                }
            }
            assertEquals(3, replies);
            assertTrue(kinds.contains("img") && kinds.contains("aud") && kinds.contains("txt"));
        } finally {
            http.close();
            broker.stopServer();
        }
    }
}
