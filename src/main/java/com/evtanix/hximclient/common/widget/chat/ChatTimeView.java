/*
 * Shows a time separator row whose text is the message's stime formatted by
 * DateFormatUtils.formatChatTime. A null message leaves the text as it was.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.DateFormatUtils;
import com.evtanix.imsdk.msg.model.Message;

@BindLayout(R.layout.item_chat_middle_time_view)
public class ChatTimeView extends MessageItemView {
    public ChatTimeView(Message content) {
        super(content);
    }

    @BindView(R.id.tv_time)
    private TextView mTimeTxtView;

    @Override
    protected void onBindView(View convertView, Message content) {
        if(content != null){
            mTimeTxtView.setText(DateFormatUtils.formatChatTime(content.getStime()));
        }
    }
}
