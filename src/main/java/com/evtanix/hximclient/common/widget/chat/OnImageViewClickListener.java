package com.evtanix.hximclient.common.widget.chat;

/** A click on an image message; url is the image's address. */
public interface OnImageViewClickListener {

    void onClick(String url);
}
