package com.evtanix.imsdk.protocol.message;

import org.json.JSONObject;

/**
 * The body of one chat message: its type ("txt", "img", "aud", ...), its content, whether it is
 * sensitive, and the extra fields sent with it.
 */
public interface MessagePayload {

    String getMtype();

    boolean isSensitive();

    String getContent();

    JSONObject getExt();
}
