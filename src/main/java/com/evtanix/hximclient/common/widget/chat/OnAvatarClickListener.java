package com.evtanix.hximclient.common.widget.chat;

/** A click on the sender's avatar of a message row. */
public interface OnAvatarClickListener {

    void onClick(int userType, String userId);
}
