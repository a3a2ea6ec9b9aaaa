/*
 * Builds chat row views around hand-made Message objects, puts them in a SuperListAdapter and
 * checks what getView renders. It also checks that the avatar click of an incoming voice row
 * reports the message's sender id. The message helper sets only the fields these rows read: type,
 * body ext and send time.
 */
package com.evtanix.hximclient.common.widget.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.common.adapter.SuperListAdapter;
import com.evtanix.hximclient.common.utils.DateFormatUtils;
import com.evtanix.imsdk.msg.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat history rows: each message shows in the row of its kind, and a row of another kind is not reused for it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    /**
     * Only the type, the body's ext JSON and the send time are set; every other field keeps its
     * default.
     */
    private static Message message(String type, String ext, long time) {
        Message m = new Message();
        m.setMtype(type);
        Message.Body body = new Message.Body();
        body.setExt(ext);
        m.setBody(body);
        m.setStime(time);
        return m;
    }

    @Test
    public void aVoiceMessageShowsItsLengthAndATimeRowGetsItsOwnView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SuperListAdapter adapter = new SuperListAdapter();
        adapter.add(new ChatRightAudView(message("aud", "{\"length\":\"3\",\"fileUrl\":\"http://127.0.0.1/a.aac\"}", 0L)));
        adapter.add(new ChatTimeView(message("time", "", 86400000L)));

        // A null convertView makes the adapter inflate the audio row from scratch.
        View voice = adapter.getView(0, null, parent);
        // The expected label is built from the ext's length of 3.
        assertEquals("\u8bed\u97f3\uff1a3\u79d2", ((TextView) voice.findViewById(R.id.tv_text)).getText().toString());

        // The voice row is offered as convertView, and assertNotSame shows that a row of another
        // kind was not reused.
        View time = adapter.getView(1, voice, parent);
        assertNotSame(voice, time);
        // The expected text comes from the same formatter the row uses, for a time one day after
        // the epoch.
        assertEquals(DateFormatUtils.formatChatTime(86400000L), ((TextView) time.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void tappingTheAvatarOfAnIncomingVoiceMessageGivesItsSender() {
        Message m = message("aud", "{\"length\":\"3\"}", 0L);
        m.setSid("1001");
        // A one-element array lets the lambda record a value, because captured locals must be
        // effectively final.
        final String[] tapped = new String[1];
        SuperListAdapter adapter = new SuperListAdapter();
        adapter.add(new ChatLeftAudView(m, (userType, userId) -> tapped[0] = userId));
        // Clicking the inflated avatar should pass the message's sid, 1001, to the listener.
        adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.img_avatar).performClick();
        assertEquals("1001", tapped[0]);
    }
}
