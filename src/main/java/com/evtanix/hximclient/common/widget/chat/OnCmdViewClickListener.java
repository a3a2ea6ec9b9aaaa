package com.evtanix.hximclient.common.widget.chat;

import android.view.View;

import com.evtanix.imsdk.msg.model.Message;

/** A click on a command (or news) message row. */
public interface OnCmdViewClickListener {

    void onClick(View view, Message message);
}
