/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): no push service on this
 * host; registering and subscribing do nothing and no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
