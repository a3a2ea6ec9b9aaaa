/*
 * Stand-in for the PLDroid player SDK (com.pili.pldroid.player, not served; its native decoder is not
 * available on this host): the player plays nothing and reports that to its error listener.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = integers.get(key);
        return value == null ? defaultValue : value;
    }
}
