/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): no push service on this
 * host; registering and subscribing do nothing and no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments = new ArrayList<>();

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + "}";
    }
}
