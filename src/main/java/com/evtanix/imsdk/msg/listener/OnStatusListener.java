package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Status;

/** The IM connection's status changed. */
public interface OnStatusListener {

    void onStatusChange(Status status);
}
