package com.evtanix.performancemonitor;

import java.io.File;

/**
 * Queues the record files a monitor left in its folder (under CommonInfo.ROOT_PATH) for sending.
 */
public class SubmitHistoryInfo {

    public static void submitStackTraces(String dirPath) {
        File[] files = new File(CommonInfo.ROOT_PATH + dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                InfoSender.addList(file.getAbsolutePath());
            }
        }
    }
}
