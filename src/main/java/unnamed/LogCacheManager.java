/*
 * Writes app log text and logcat dumps into rolling files in a log folder under the external cache
 * directory, and zips and uploads that folder, or a kline cache folder, by multipart POST.
 * appendLog collects lines in a shared StringBuffer and flushes it through writeLogBytes.
 * writeLogBytes asks ensureLogFile whether storage and currentLogFile have room; ensureLogFile
 * calls createLogFile to reuse or roll the file. All size limits derive from maxLogSize, fixed
 * once at class load. Zipping, uploading and net-log writes run as ThreadPool tasks, while logcat
 * collection and buffer flushes run on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogCacheManager {

    /**
     * Caps the bytes one log file may hold. collectLogcat also uses it as the chunk size, and
     * uploadLogZip uses it to set the zip size limit.
     */
    private static final long maxLogSize;
    /**
     * Free bytes the external volume must report before any log write is allowed.
     */
    private static final long minFreeSpace;
    private static LogCacheManager instance;
    /**
     * File that writeLogBytes appends to. ensureLogFile replaces it when it is missing or too
     * full.
     */
    private File currentLogFile;
    /**
     * Static, but created only by the private constructor, so getInstance must have run before
     * appendLog or uploadLogZip touch it.
     */
    private static StringBuffer logBuffer;

    static {
        // With logging enabled this is 10 × 1024 × 1024 = 10,485,760 bytes, otherwise 10 × 4 ×
        // 1024 = 40,960 bytes. minFreeSpace is then 52,428,800 or 204,800 bytes.
        maxLogSize = AppLog.isLogEnabled() ? 10 * 1024 * 1024 : 10 * 4 * 1024;
        minFreeSpace = 5 * maxLogSize;
    }

    private LogCacheManager() {
        logBuffer = new StringBuffer();
    }

    /**
     * Synchronized, so threads racing on the first call see a single instance and a single
     * logBuffer.
     */
    public static synchronized LogCacheManager getInstance() {
        if (instance == null) {
            instance = new LogCacheManager();
        }
        return instance;
    }

    /**
     * 清除系统的日志快照
     */
    public void clearLogcatBuffer() {
        try {
            // "logcat -c" empties the device log buffer. waitFor blocks until the command ends,
            // and destroy then releases the process. Any failure is only printed.
            Process process = Runtime.getRuntime().exec("logcat -c");
            process.waitFor();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Path of the log folder with a trailing slash, or null when the external cache directory is
     * unavailable.
     */
    private String getLogDir() {
        final File f = HexinUtils.getExternalCacheDir();
        if (f == null) {
            return null;
        }
        return f.getAbsolutePath() + "/hexin/log/";
    }

    /**
     * Same as getLogDir but for the kline4 folder; uploadKlineZip searches this path for
     * "/kline4".
     */
    private String getKlineDir() {
        final File f = HexinUtils.getExternalCacheDir();
        if (f == null) {
            return null;
        }
        return f.getAbsolutePath() + "/hexin/kline4/";
    }

    /**
     * 判断文件磁盘空间是否足够
     */
    private boolean ensureLogFile(String appName, long length) {
        // 扩展卡已经挂载并且目标磁盘空间够
        try {
            // Returns true only when currentLogFile can take length more bytes without passing
            // maxLogSize, with storage mounted and free space at least minFreeSpace. Otherwise it
            // asks createLogFile for a file and checks the room again. Example with maxLogSize
            // 40,960: a current file of 40,000 bytes and a length of 1,200 leave 960 < 1,200, so
            // the file is rolled.
            String exStorage = Environment.getExternalStorageState();
            // getAvailableSpace returns -1 without a cache directory, which always fails this
            // test.
            if (exStorage.equals(Environment.MEDIA_MOUNTED) && getAvailableSpace() >= minFreeSpace) {
                if (currentLogFile == null || !currentLogFile.exists() || maxLogSize - currentLogFile.length() < length) {
                    // The prefix gains "_", so file names take the form prefix_millis.
                    currentLogFile = createLogFile(appName + "_", length);
                    if (currentLogFile == null || !currentLogFile.exists()) {
                        return false;
                    } else {
                        // createLogFile may return an existing file that is still too full, or a
                        // length may be larger than maxLogSize even for an empty file; in both
                        // cases nothing is written.
                        if (maxLogSize - currentLogFile.length() < length) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including one from getAvailableSpace, is printed and counts as no room.
        return false;
    }

    /**
     * 创建日志文件
     */
    private File createLogFile(String appName, long length) {
        // Returns the file to append to. This is the newest existing file for the prefix if it
        // still has room for length bytes, otherwise a newly created empty file. Before returning
        // it prunes older files with the same prefix, so at most three remain.
        File file = HexinUtils.getExternalCacheDir();
        if (file == null) return null;
        long now = System.currentTimeMillis();
        // Chunks of one dump may roll over within a millisecond, so a taken name is skipped.
        while (new File(getLogDir() + appName + now).exists()) {
            now++;
        }
        // The name is fixed before pruning, so the loop above has already made it unique.
        String logFileName = getLogDir() + appName + now;
        File logDir = new File(getLogDir());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File[] logFiles = logDir.listFiles();
        // Stays true when the folder is empty or holds no file for this prefix, so a new file is
        // created.
        boolean isDeleteSpaceengLogFile = true;
        if (logFiles != null && logFiles.length != 0) {
            int len = logFiles.length;
            List<String> fileList = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                String fileName = logFiles[i].getName();
                // Directories are deleted. Files written under other prefixes and the net_log_
                // files are kept.
                if (logFiles[i].isFile() && fileName.indexOf(appName) >= 0 && appName.length() <= fileName.length()) {
                    fileList.add(fileName.substring(appName.length()));// 加入list时去掉文件名前缀
                } else if (!logFiles[i].isFile()) {
                    logFiles[i].delete();
                }
            }

            int listSize = fileList.size();
            if (listSize != 0) {
                // String sort matches time order only while the millisecond suffixes have the same
                // number of digits.
                Collections.sort(fileList);
                // Largest suffix, i.e. the newest file for this prefix.
                file = new File(getLogDir() + appName + fileList.get(listSize - 1).toString());// 取最新logFile（按文件名时间排序）
                // True when the newest file cannot take length more bytes, so a fresh file is
                // needed.
                isDeleteSpaceengLogFile = maxLogSize - file.length() < length;
                // Example: with four files and room in the newest, 4 − 3 + 0 deletes the oldest
                // one and keeps three. With the newest full, 4 − 3 + 1 deletes two, and the new
                // file makes three again. One or two files give 0 or less, so nothing is deleted.
                int iDeleteNum = listSize - 3 + (isDeleteSpaceengLogFile ? 1 : 0);
                if (1 <= iDeleteNum) /* 剩余两个的时候就删除 */
                {
                    for (int i = 0; i < iDeleteNum; i++)// 删除最老logFile（按文件名时间排序）
                    {
                        // Deletes from the oldest end of the sorted list, so the newest file is
                        // never among those removed.
                        File oldFile = new File(getLogDir() + appName + fileList.get(i).toString());
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                }
            }
        }

        // If createNewFile fails, the returned file does not exist, and ensureLogFile then reports
        // no room.
        if (isDeleteSpaceengLogFile) {
            file = new File(logFileName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 导出当前logcat日志（可按tag过滤）并写入日志文件
     */
    public void collectLogcat(String flag) {
        try {
            // Builds "logcat -d -v time": -d dumps the current buffer and exits, and -v time adds
            // timestamps. With a flag, "-s flag:V" keeps only that tag, at every level.
            List<String> progs = new ArrayList<String>();
            progs.add("logcat");
            progs.add("-d");
            progs.add("-v");
            progs.add("time");
            if (flag != null && flag.length() > 0) {
                progs.add("-s");
                progs.add(flag + ":V");
            }
            Process process = Runtime.getRuntime().exec(progs.toArray(new String[progs.size()]));

            byte[] b = new byte[1024];
            int byteRead = 0;
            int totalRead = 0;
            InputStream is = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole dump is held in memory until the process output reaches end of stream.
            while ((byteRead = is.read(b)) != -1) {
                totalRead += byteRead;
                out.write(b, 0, byteRead);
            }
            Log.e("LogcatTools", "********" + "byteRead=" + totalRead + "," + Arrays.toString(progs.toArray()));
            if (is != null) {
                is.close();
            }
            if (process != null) {
                process.destroy();
            }
            // The dump is written in chunks of at most maxLogSize under prefix flag. A null flag
            // gives prefix "null_". The system buffer is cleared even when a write was refused.
            byte[] data = out.toByteArray();
            // Example with logging enabled: a 25,000,000-byte dump gives chunks of 10,485,760,
            // 10,485,760 and 4,028,480 bytes. Each chunk fits an empty file, so ensureLogFile can
            // roll to a new file for each one.
            int chunk = (int) maxLogSize;
            for (int off = 0; off < data.length; off += chunk) {
                int n = Math.min(chunk, data.length - off);
                writeLogBytes(flag, n, Arrays.copyOfRange(data, off, off + n));
            }
            clearLogcatBuffer();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * byteRead is the room requested from ensureLogFile. When it refuses, b is dropped without
     * notice. Otherwise b is appended to currentLogFile, and the stream is closed even if the
     * write throws.
     */
    private void writeLogBytes(String flag, int byteRead, byte[] b) {
        try {
            if (ensureLogFile(flag, byteRead)) {
                OutputStream os = new FileOutputStream(currentLogFile, true);
                try {
                    os.write(b);
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearLogBuffer() {
        // The buffer exists only after the constructor has run, hence the null check.
        if (logBuffer != null) {
            logBuffer.setLength(0);
        }
    }

    /**
     * 获得sd卡剩余容量，即可用大小
     */
    public long getAvailableSpace() {
        // Free space is available blocks times block size of the cache directory's volume; for
        // example, 1,000 blocks of 4,096 bytes give 4,096,000. Returns -1 when there is no cache
        // directory.
        if (HexinUtils.getExternalCacheDir() == null) return -1;
        File sdcardDir = HexinUtils.getExternalCacheDir();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    public void clearKlineCache(final Context context) {
        try {
            // Only direct entries of the folder are deleted; a non-empty subfolder stays, because
            // File.delete cannot remove it. Any exception shows a failure toast instead.
            File klineDir = new File(getKlineDir());
            if (klineDir.isDirectory()) {
                File[] klineFiles = klineDir.listFiles();
                for (File file : klineFiles) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ToastUtils.showWithContextDurationGravity(context, "出现异常，缓存删除失败！", 4000, 4);
        }
    }

    public void uploadKlineZip(final Context appContext, final String url, final String fileName) {
        if (HexinUtils.getExternalCacheDir() == null) return;
        try {
            // Both the log and kline paths start with the same cache-directory prefix, so this
            // index also cuts getLogDir down to their shared parent folder.
            final int index = getKlineDir().indexOf("/kline4");
            if (index >= 0) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The zip goes in that parent folder, outside the folder being zipped. Any
                        // old zip of the same name is deleted first so the new zip starts empty.
                        String zipFileName = getLogDir().substring(0, index) + "/" + fileName + "_kline4.zip";
                        File kilneZip = new File(zipFileName);
                        if (kilneZip.exists()) {
                            kilneZip.delete();
                        }
                        HexinUtils.zip(getKlineDir(), zipFileName);
                        // 1.5 × 1024 × 1000 = 1,536,000 bytes. A missing or larger zip is not
                        // uploaded, and the no-file message is shown.
                        if (kilneZip.exists() && kilneZip.length() <= 1.5 * 1024 * 1000) {
                            if (uploadFile(url, zipFileName)) {
                                // The zip is deleted only after a successful upload; on failure it
                                // is kept on disk.
                                kilneZip.delete();
                                ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.post_file_success), 4000, 2);
                            } else {
                                ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.post_file_fail), 4000, 4);
                            }
                        } else {
                            ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.sdcard_no_file), 4000, 4);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Catches only failures while scheduling; errors inside the task are not caught here.
            ToastUtils.showWithContextDurationGravity(appContext, "出现异常，" + appContext.getResources().getString(R.string.post_file_fail), 4000, 4);
        }
    }

    public void uploadLogZip(final Context appContext, final String url, final String fileName) {
        if (HexinUtils.getExternalCacheDir() == null) return;
        final int index = getLogDir().indexOf("/log");
        if (index >= 0) {
            if (LogCacheManager.logBuffer.length() >= 0) {
                // Pending appendLog text is written under the prefix "sendlog" on the caller's
                // thread before the zip task is queued, so the zip includes it.
                byte[] bytes = LogCacheManager.logBuffer.toString().getBytes();
                writeLogBytes("sendlog", bytes.length, bytes);
                clearLogBuffer();
            }
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // As with the kline zip, the zip is placed in the parent of the log folder and
                    // any old copy is removed first.
                    String zipFileName = getLogDir().substring(0, index) + "/" + fileName + ".zip";
                    File logZip = new File(zipFileName);
                    if (logZip.exists()) {
                        logZip.delete();
                    }
                    HexinUtils.zip(getLogDir(), zipFileName);
                    // The limit is 90% of maxLogSize: 9,437,184 bytes with logging enabled, or
                    // 36,864 otherwise.
                    if (logZip.exists() && logZip.length() <= 3 * 30 * maxLogSize / 100) {
                        if (uploadFile(url, zipFileName)) {
                            logZip.delete();
                            ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.post_file_success), 4000, 2);
                        } else {
                            ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.post_file_fail), 4000, 4);
                        }
                    } else {
                        ToastUtils.showWithContextDurationGravity(appContext, appContext.getResources().getString(R.string.sdcard_no_file), 4000, 4);
                    }
                }
            });
        }
    }

    /**
     * Sends the file as one multipart/form-data part named "file" and returns true only for HTTP
     * 200. Any exception gives false. The output stream is closed in every case.
     */
    private boolean uploadFile(String url, String filePath) {
        boolean result = false;
        int res = 0;
        String twoHyphens = "--";
        String end = "\r\n";
        String boundary = "******";
        DataOutputStream ds = null;
        try {
            HttpURLConnection connection;

            connection = (HttpURLConnection) HexinUtils.openConnection(url);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match the delimiter lines written into the body
            // below.
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            ds = new DataOutputStream(connection.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // The part header gives only the text after the last '/' as the file name; a blank
            // line then ends the headers.
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + filePath.substring(filePath.lastIndexOf("/") + 1) + "\"" + end);
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(filePath);
            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
            } finally {
                fStream.close();
            }
            ds.writeBytes(end);
            // The closing delimiter is the boundary with "--" on both sides.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            // getResponseCode sends the request and blocks until the server answers.
            res = connection.getResponseCode();
            if (res == 200) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();// 释放资源
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 写网络数据日志
     */
    public void writeNetLog(String url, int netType, int responseCode, int time, String params) {

        // Goes on when the cache directory exists and storage is mounted, or on API 11 and later
        // when external storage is emulated. Otherwise the entry is dropped.
        String exStorage = Environment.getExternalStorageState();
        if ((HexinUtils.getExternalCacheDir() == null || !exStorage.equals(Environment.MEDIA_MOUNTED))
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated())) {
            return;
        }

        // 获取文件名
        final File file = HexinUtils.getExternalCacheDir();
        if (file == null) return;
        // Same folder as getLogDir. These files are never pruned by createLogFile, because their
        // prefix is net_log_.
        final String fullFileName = file.getAbsolutePath() + "/hexin/log/";

        File dir = new File(fullFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuffer buffer = new StringBuffer();
        // 拼日志数据
        SimpleDateFormat addZero = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
        String logTime = timeformat.format(new Date());
        // One file per calendar day, net_log_yyyy-MM-dd.txt, to which each call appends a line.
        String tag = "net_log_" + addZero.format(new Date()) + ".txt";
        final File netLogFile = new File(fullFileName, tag);

        // One line per request, with fields joined by '^' in this order: url, local time, netType,
        // responseCode, time, params.
        final String sb = buffer.append(url).append("^")// URL
                .append(logTime).append("^")// 访问时间
                .append(netType).append("^")// 网络类别
                .append(responseCode).append("^")// 返回码
                .append(time).append("^")// 请求时长
                .append(params)// 参数
                .append("\n").toString();

        // The disk write runs on a pool thread so the caller does not wait for it; FileWriter
        // opens in append mode, and close errors are ignored.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileWriter fr = null;
                try {
                    fr = new FileWriter(netLogFile, true);
                    fr.append(sb);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    public void appendLog(char type, String tag, String msg) {
        // Each line reads "MM-dd HH:mm:ss T:msg". The tag is not in the line; it only picks the
        // file prefix on flush.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        StringBuffer sb = new StringBuffer().append(time).append(" ").append(type).append(":").append(msg).append("\n");
        LogCacheManager.logBuffer.append(sb.toString());
        // The buffer is shared by all tags, so a flush writes every pending line under the tag of
        // the call that reached 1,024 characters. The byte count comes from the default charset
        // and can be larger than the character count.
        if (LogCacheManager.logBuffer.length() >= 1024) {
            byte[] bytes = LogCacheManager.logBuffer.toString().getBytes();
            writeLogBytes(tag, bytes.length, bytes);
            clearLogBuffer();
        }
    }
}
