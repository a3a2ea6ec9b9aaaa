/*
 * Base class for chat row views. It toggles an optional retry icon, shown only for status -1 and
 * set to GONE for any other status; a subclass that overrides onBindView gets this only if it
 * calls super.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.imsdk.msg.model.Message;

public abstract class MessageItemView extends BindingSuperItemView<Message> {

    @BindView(R.id.img_retry_send)
    protected ImageView img_retry_send;

    public MessageItemView(Message message) {
        super(message);
    }

    @Override
    protected void onBindView(View convertView, Message content) {
        // The null check lets the retry view be absent from a subclass layout without failing.
        if (img_retry_send != null) {
            // status -1: sending failed
            if (content.getStatus() == -1) {
                img_retry_send.setVisibility(View.VISIBLE);
            } else {
                img_retry_send.setVisibility(View.GONE);
            }
        }
    }
}
