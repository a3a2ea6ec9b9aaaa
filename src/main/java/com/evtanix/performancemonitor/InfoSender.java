package com.evtanix.performancemonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of record files waiting to be sent; a file is queued once.
 */
public class InfoSender {
    private static final List<String> PENDING = new ArrayList<>();

    public static synchronized void addList(String filePath) {
        if (filePath != null && !PENDING.contains(filePath)) {
            PENDING.add(filePath);
        }
    }

    public static synchronized List<String> getList() {
        return new ArrayList<>(PENDING);
    }
}
