/*
 * List item for a command Message that shows the body content and passes taps on that text,
 * together with the message, to an optional OnCmdViewClickListener.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.imsdk.msg.model.Message;

@BindLayout(R.layout.item_chat_cmd)
public class ChatCmdView extends BindingSuperItemView<Message> {

	@BindView(R.id.cmd_content)
	private TextView cmd_content;

	private OnCmdViewClickListener listener;

	public ChatCmdView(Message m, OnCmdViewClickListener listener) {
		super(m);
		this.listener = listener;
	}

	@Override
	protected void onBindView(View view, Message content) {
		cmd_content.setText(content.getBody().getContent());
		// Without a listener the click handler is cleared, so a handler set in an earlier bind
		// does not stay on the text.
		if (listener != null) {
			cmd_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(view, content);
				}
			});
		} else {
			cmd_content.setOnClickListener(null);
		}
	}
}
