/*
 * Binds an outgoing voice message row: a label with the duration read from the ext JSON key
 * "length", a tap on the audio area that plays the "fileUrl" through AudioPlayer, and a timestamp
 * from the message's stime. The label and the playback each parse the ext string on their own.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.DateFormatUtils;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.utils.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天的音频
 *
 */
@BindLayout(R.layout.item_chat_right_aud_view)
public class ChatRightAudView extends MessageItemView {
    @BindView(R.id.tv_text)
    private TextView tv_text;

    @BindView(R.id.ll_audio)
    private LinearLayout ll_audio;

    @BindView(R.id.tv_time)
    private TextView tv_time;

    public ChatRightAudView(Message content) {
        super(content);
    }

    @Override
    protected void onBindView(View convertView, final Message content) {
        // mtype is read without a null check, so content and its type must be present.
        if(content.getMtype().equals("aud")){
            try {
                JSONObject jsonObject = new JSONObject(content.getBody().getExt());
                tv_text.setText("语音：" + jsonObject.getString("length") + "秒");
            } catch (JSONException e) {
                // Malformed JSON or a missing "length" key falls back to a label without a
                // duration.
                tv_text.setText("语音");
            }
        }

        ll_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked again when tapped, so a tap on a non-audio message does
                // nothing.
                if(content.getMtype().equals("aud")) {
                    //播放语音
                    try {
                        JSONObject jsonObject = new JSONObject(content.getBody().getExt());
                        new AudioPlayer();
                        // An absent fileUrl is passed as an empty string rather than null.
                        AudioPlayer.startPlay(v.getContext(), jsonObject.optString("fileUrl", ""), null);
                    } catch (JSONException e) {
                    }
                }
            }
        });

        tv_time.setText(DateFormatUtils.formatYearMonthDayTime(content.getStime()));
    }
}
