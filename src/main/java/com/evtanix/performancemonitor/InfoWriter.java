/*
 * Appends a MonitorInfo record to a file under CommonInfo.ROOT_PATH plus the record's own path and
 * name, then passes the file to InfoSender unless its monitor type is 1, 2 or 6. Each record is
 * the object's flushString text followed by its Gson JSON and CRLF, with a dashed separator line
 * in front for type 2. save is synchronized on the class, so concurrent callers, including the
 * threads started by saveInfo, append whole records one after another.
 */
package com.evtanix.performancemonitor;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 把对象存为文件
 *
 */
public class InfoWriter {

    /**
     * Files of these monitor types are written but never passed to InfoSender.addList.
     */
    private static List<Integer> NO_SEND_MONITOR_TYPES = new ArrayList<Integer>();

    static {
        NO_SEND_MONITOR_TYPES.add(1);
        NO_SEND_MONITOR_TYPES.add(2);
        NO_SEND_MONITOR_TYPES.add(6);
    }

    /**
     * 开启一个新的线程去存储
     */
    public static void saveInfo(final MonitorInfo info) {
        // One new thread per call; save runs one at a time, in no guaranteed order. The
        // boolean result of save is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InfoWriter.save(info);
            }
        }).start();
    }

    /**
     * 把对象存为磁盘文件
     *
     * @param info 被存储的数据对象
     */
    public static synchronized boolean save(MonitorInfo info) {
        StringBuilder strbu = new StringBuilder();
        String filePath = info.getFilepath();
        String fileName = info.getFilename();
        Gson gson = new Gson();
        if (info.getMonitorType() == 2) {
            strbu.append("----------").append("\r\n");  //分隔线
        }
        strbu.append(info.flushString())
                .append(gson.toJson(info))
                .append("\r\n");
        // Creates the directory and any missing parents first; if mkdirs fails, the error shows up
        // as a failed open caught below.
        File file = detectedBlockDirectory(CommonInfo.ROOT_PATH + filePath);
        BufferedWriter bw = null;
        boolean writeSuc=true;
        try {
            // Opened in append mode, so repeated saves with the same path and name collect their
            // records in one file.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath() + "/" + fileName, true), StandardCharsets.UTF_8);
            bw = new BufferedWriter(writer);
            bw.write(strbu.toString());
            bw.flush();
            // Also closed again in finally; a second close of an already closed BufferedWriter has
            // no effect.
            bw.close();
            // 文件已写入，登记发送失败不影响结果
            try {
                if (!NO_SEND_MONITOR_TYPES.contains(info.getMonitorType())) {
                    InfoSender.addList(file.getAbsolutePath() + "/" + fileName);
                }
            } catch (Throwable t) {
                PMLog.e("SAVE_FILE", "InfoWriter save file error", t);
            }
        } catch (Throwable t) {
            // Any failure from opening the file through closing it lands here, and save then
            // returns false.
            writeSuc = false;
            PMLog.e("SAVE_FILE", "InfoWriter save file error", t);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return writeSuc;
    }


    /**
     * 判断目录是否存在,不存在创建
     *
     * @param filePath 目录
     */
    public static File detectedBlockDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {// 判断目录是否存在
            file.mkdirs();
        }

        return file;
    }


}
