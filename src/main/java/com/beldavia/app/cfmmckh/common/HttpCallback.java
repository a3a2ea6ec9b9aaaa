package com.beldavia.app.cfmmckh.common;

import java.util.Map;

/** Result of ManagerUtil.getBeldaviaUrl: the parsed body on HTTP 200, else a message. */
public interface HttpCallback {

    void success(Map<String, Object> data);

    void fail(String msg);
}
