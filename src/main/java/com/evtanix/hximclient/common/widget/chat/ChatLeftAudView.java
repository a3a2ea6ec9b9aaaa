/*
 * Incoming audio message item that shows a duration label read from the body's ext JSON, plays the
 * file at its fileUrl when the bubble is tapped, and reports avatar taps with the sender id.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.utils.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

@BindLayout(R.layout.item_chat_left_aud_view)
public class ChatLeftAudView extends MessageItemView {
	@BindView(R.id.username)
	private TextView username;

	@BindView(R.id.tv_text)
	private TextView tv_text;

	@BindView(R.id.ll_audio)
	private LinearLayout ll_audio;

	@BindView(R.id.img_avatar)
	private ImageView img_avatar;

	private OnAvatarClickListener clickListener = null;

	/**
	 * userType is assigned only here, so avatar taps always report 0.
	 */
	private String userId = "";
	private int userType = 0;

	public ChatLeftAudView(Message m, OnAvatarClickListener listener) {
		super(m);

		this.clickListener = listener;
	}

	@Override
	protected void onBindView(View view, final Message content) {
		userId = content.getSid();
		// Messages whose type is not "aud" keep their previous label; ext {"length":"5"} gives
		// 语音：5秒, and bad JSON or a missing key gives just 语音.
		if (content.getMtype().equals("aud")) {
			try {
				JSONObject jsonObject = new JSONObject(content.getBody().getExt());
				tv_text.setText("语音：" + jsonObject.getString("length") + "秒");
			} catch (JSONException ex) {
				tv_text.setText("语音");
			}
		}
		ll_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The ext JSON is parsed again on each tap and a new AudioPlayer is created each
				// time; a missing fileUrl makes the tap do nothing.
				if (content.getMtype().equals("aud")) {
					try {
						JSONObject jsonObject = new JSONObject(content.getBody().getExt());
						AudioPlayer audioplayer = new AudioPlayer();
						String audioUrl = jsonObject.getString("fileUrl");
						audioplayer.startPlay(view.getContext(), audioUrl, null);
					} catch (JSONException e) {
					}

				}
			}
		});
		if (clickListener != null) {
			img_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickListener.onClick(userType, userId);
				}
			});
		} else {
			img_avatar.setOnClickListener(null);
		}
	}
}
