/*
 * Runs the IM client inside Robolectric against a Moquette broker on a free local port and an
 * ImStandIn agent that answers on that broker. An HttpStandIn serves uploads in the first test.
 * Each test builds the HXIMService with Robolectric and registers its binder as the bind target,
 * so client calls reach it. Client callbacks go to the shared counting listener. await polls a
 * condition while draining the main looper. One test logs in, sends three kinds of message and
 * reads the history back through ClientMessageLogic. One checks a status update in
 * MessagePersistence. One drives the chat page from HXIMManager.gotoChat through its input bar.
 */
package com.evtanix.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.SuperListAdapter;
import com.evtanix.hximclient.manager.HXIMManager;

import com.evtanix.hximclient.presenter.ClientMessageLogic;
import com.evtanix.hximclient.userdef.ChatPullListView;
import com.evtanix.hximclient.userdef.HXIMChatPage;
import com.evtanix.hximclient.userdef.SimpleUserdefEmoticonsKeyBoard;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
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
import org.robolectric.annotation.Config;

import start.MainScreen;
import stubserver.HttpStandIn;
import stubserver.ImStandIn;
import stubserver.Passport;
import unnamed.HexinImConfig;

/**
 * The IM job through the SDK the chat page drives, against a Moquette broker, the agent stand-in
 * and the upload back end: log in, send text, an image and audio, receive the agent's replies,
 * and find them all in the history a reopened chat loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobTest {

    /**
     * The id the client logs in as and the id messages go to; the persistence test also uses them
     * as sid, rid and the cindex suffix.
     */
    private static final String USER = "10086", AGENT = "42";

    /**
     * Counts successful callbacks from login and the sends; JUnit makes a new test object for each
     * method, so every test starts at zero.
     */
    private final AtomicInteger done = new AtomicInteger();

    /**
     * Shared by login and every send: success adds one to done, and failure throws an
     * AssertionError that carries the IPC error.
     */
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

    /**
     * Binding to port 0 lets the system pick a free port; the socket is closed on return, so the
     * broker can bind that port next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Polls for up to 15 seconds. Each round tests the condition, fails with "timed out" once the
     * deadline has passed, runs the tasks queued on the main looper so callbacks posted there
     * arrive, and sleeps 20 ms so background threads can progress. A condition that is already
     * true returns before any idling.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Creates or overwrites a file of 64 zero bytes in the cache directory and returns it; the
     * image and audio sends are given its path.
     */
    private static File file(Context context, String name) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        return f;
    }

    /** The IM server's broker (the served Moquette) on this machine. */
    private static Server broker(int port) throws Exception {
        // Loopback only, on the given port. Anonymous clients are allowed, so the client and the
        // agent connect without credentials. With persistence off, the broker keeps its state in
        // memory only. The websocket listener is disabled, so only the given port is opened.
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p));
        return broker;
    }

    @Test
    public void aUserChatsWithTheAgentAndTheHistoryIsThereAfterReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port is chosen first because the broker, the agent and the client config must all
        // use the same one.
        int brokerPort = freePort();
        Server broker = broker(brokerPort);
        HttpStandIn http = new HttpStandIn(0);
        try (ImStandIn agent = new ImStandIn(brokerPort)) {
            HexinImConfig config = HexinImConfig.getInstance();
            config.setAppId("a1");
            config.setHost("127.0.0.1");
            config.setPort(String.valueOf(brokerPort));
            config.setSsl(false);
            config.setUploadUrl("http://127.0.0.1:" + http.port() + "/mq_uploadurl");
            // Robolectric does not connect bindService to a real service by itself, so the created
            // service's binder is registered for its component name.
            HXIMService service = Robolectric.buildService(HXIMService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HXIMService.class),
                    service.onBind(new Intent(app, HXIMService.class)));

            HXIMClient.get().login(app, USER, "pw", null, counting);
            // A count of one means the login has succeeded, and the sends start only after that.
            await(() -> done.get() == 1);

            HXIMClient.get().sendMessage(app, "p", AGENT, new TextPayload("hello", false), counting);
            HXIMClient.get().sendImgMessage(app, "p", AGENT, file(app, "a.jpg").getPath(), 320, 240, counting);
            HXIMClient.get().sendAudMessage(app, "p", AGENT, file(app, "a.aac").getPath(), 3, counting);
            // Four callbacks means login plus three sends; answered() of 3 means the agent replied
            // to each message.
            await(() -> done.get() == 4 && agent.answered() == 3);

            Conversation conversation = HXIMClient.get().getPersistence().generateConversation(AGENT, "p");
            // The uid is set before getCid is read for the history queries below.
            conversation.setUid(USER);
            // Replies arrive and are stored asynchronously, so this polls until the conversation
            // holds six messages: three sent and three received.
            await(() -> HXIMClient.get().getPersistence().getMessageList(app, conversation.getCid(), 0L, 0).size() == 6);

            List<Message> shown = new ArrayList<>();
            // The logic reports loaded pages through the view's onMessageList, which collects them
            // here; new-message pushes are ignored.
            MessageLogic logic = new ClientMessageLogic(conversation);
            logic.onAttach(new MessageLogic.ChatView() {
                @Override
                public void onNewMessage(Message message) {
                }

                @Override
                public void onMessageList(List<Message> messageList) {
                    shown.addAll(messageList);
                }
            });
            // A page size of 10 is larger than the six stored messages, so one call returns the
            // whole history; the assertion right after relies on the list being delivered before
            // nextPage returns.
            logic.nextPage(app, 10);
            assertEquals(6, shown.size());
            List<String> kinds = new ArrayList<>();
            int replies = 0;
            // Counts received messages to separate the agent's replies from the user's sends, and
            // collects each type to check that all three kinds are present.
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

    /** A sent message stored under the chat index it came with takes its later status update. */
    @Test
    public void aMessageStoredUnderItsOwnChatIndexTakesItsUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the persistence of USER directly, with no client, broker or service.
        MessagePersistence store = MessagePersistence.get(USER);
        Message m = new Message();
        m.setMid("m1");
        m.setSid(USER);
        m.setRid(AGENT);
        m.setRtype("p");
        // The message is stored under its own cindex, and the same index is used to read it back
        // after the update.
        m.setCindex("service_" + AGENT);
        store.onMessageTransmit(app, m, false);
        m.setStatus(1);
        store.onUpdateMessageTransmit(app, m, false);
        // Status 1 on the stored copy shows the update reached the row that was saved under that
        // index.
        assertEquals(1, store.getMessageList(app, "service_" + AGENT, 0L, 0).get(0).getStatus());
    }

    /** The texts of the chat's rows (a picture's row as "img"), in the page's order. */
    private static List<String> rows(ListView list) {
        // Reads each adapter item's data as a Message and maps it to a string. A picture becomes
        // "img", a message without a body becomes its type, and any other message becomes its body
        // text. The callers can then look for the greeting and the replies by their text.
        List<String> rows = new ArrayList<>();
        for (SuperItemView<?> item : ((SuperListAdapter) list.getAdapter()).getItems()) {
            Message m = (Message) item.getData();
            rows.add("img".equals(m.getMtype()) ? "img" : m.getBody() == null ? m.getMtype() : m.getBody().getContent());
        }
        return rows;
    }

    /**
     * The chat page of frame 2992, as HXIMManager.gotoChat opens it for a signed-in user: it logs in
     * to the IM, is assigned the agent (the dispatch service of the HTTP stand-in), shows its
     * greeting, and the text and the album's picture sent from its input bar are answered by the
     * agent (ImStandIn) on the broker.
     */
    @Test
    @Config(instrumentedPackages = "sandbox.imchat")
    public void gotoChatOpensTheChatWhereTheUserTalksWithTheAgent() throws Exception {
        // Starts a broker and an agent, signs in through MainScreen, and binds the service. It
        // then opens frame 2992 with gotoChat and waits for the agent's greeting. It sends a text
        // and then an album picture from the input bar, waiting for each answer.
        int brokerPort = freePort();
        Server broker = broker(brokerPort);
        try (ImStandIn agent = new ImStandIn(brokerPort)) {
            MainScreen s = MainScreen.start();
            s.signIn(Passport.TEST_USER, Passport.TEST_PASSWORD);
            // the IM service the chat binds to, created on the bind as Android does
            HXIMService service = Robolectric.buildService(HXIMService.class).create().get();
            shadowOf(s.app).setComponentNameAndServiceForBindService(new ComponentName(s.app, HXIMService.class),
                    service.onBind(new Intent(s.app, HXIMService.class)));
            // the IM server's settings point at the broker on this machine
            HexinImConfig.getInstance().setHost("127.0.0.1");
            HexinImConfig.getInstance().setPort(String.valueOf(brokerPort));
            HexinImConfig.getInstance().setSsl(false);

            HXIMManager.get().gotoChat("");
            s.await("the chat page", () -> s.pageId() == 2992);
            HXIMChatPage chat = MainScreen.all(s.main.findViewById(R.id.page_content), HXIMChatPage.class).get(0);
            ListView list = ((ChatPullListView) chat.findViewById(R.id.lv_chat)).getRefreshableView();
            s.await("the agent's greeting", () -> rows(list).contains("Hello, how can I help you?"));
            // The title bar's texts, as MainScreen.texts collects them, must read Service Service.
            assertEquals("[Service Service]", MainScreen.texts(chat.findViewById(R.id.titlebarview)));

            SimpleUserdefEmoticonsKeyBoard bar = chat.findViewById(R.id.ek_bar);
            bar.getEtChat().setText("hello");
            assertTrue(bar.getBtnSend().performClick());
            s.await("the agent's answer", () -> rows(list).contains("Received: hello"));
            // After a successful send, the input field is cleared.
            assertEquals("", bar.getEtChat().getText().toString());

            // Unlike the zero-filled files of the first test, this writes a real 300 by 200 red
            // JPEG at quality 90 for the album pick.
            File photo = new File(s.app.getCacheDir(), "chat.jpg");
            Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                red.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Storage permissions are granted up front, so choosing from the album does not stop
            // at a permission request.
            shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Clicks every image key whose content description is "+" to open the function panel
            // that holds the album entry.
            for (ImageView key : MainScreen.all(bar, ImageView.class)) {
                if ("+".contentEquals(String.valueOf(key.getContentDescription()))) {
                    assertTrue(key.performClick()); // the function panel
                }
            }
            // Idling lets the panel show before its album entry is clicked by its text.
            s.host.idle();
            assertTrue(MainScreen.click(bar, s.app.getString(R.string.picture_chooser_photoalbum)));
            // The album is opened for a result; returning RESULT_OK with the photo's file URI acts
            // as the user's choice.
            Intent pick = shadowOf(s.main).getNextStartedActivityForResult().intent;
            shadowOf(s.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            s.await("the agent's answer to the picture", () -> rows(list).contains("Received your picture."));
            List<String> rows = rows(list);
            // The picture row must come after the answer to the text, which shows the page keeps
            // the order in which messages were sent.
            assertTrue(rows.toString(), rows.indexOf("img") > rows.indexOf("Received: hello"));
            // Exactly two answers, one for the text and one for the picture.
            assertEquals(2, agent.answered());
        } finally {
            broker.stopServer();
        }
    }
}
