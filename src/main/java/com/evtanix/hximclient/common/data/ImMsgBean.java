package com.evtanix.hximclient.common.data;

/** The text of a message the user types in the chat. */
public class ImMsgBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
