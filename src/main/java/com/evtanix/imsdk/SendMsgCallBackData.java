/*
 * Carries a message id handed to OnIpcActionListener2 before a send completes. HXIMClient builds
 * it with the same id used for the eventual send.
 */
package com.evtanix.imsdk;

/**
 * <pre>
 *      desc: 用于立即回调给应用层的数据包装类，
 *      可根据需求扩展
 *      主要应用于发送消息的时候，
 *      可以拿到mid之类的消息
 *  </pre>
 *
 */
public class SendMsgCallBackData {
    private String mMsgId;

    public SendMsgCallBackData(){

    }

    public SendMsgCallBackData(String msgId) {
        mMsgId = msgId;
    }

    public String getmMsgId() {
        return mMsgId;
    }

    public void setmMsgId(String mMsgId) {
        this.mMsgId = mMsgId;
    }
}
