/*
 * Keeps the push UUID and a running list of push counts in files under the app cache directory's
 * push folder and a fixed external-storage folder; external storage is used only when both storage
 * permissions are granted and the media is mounted. The UUID is written to both places on the
 * thread pool and read back preferring the cache copy. Each count is appended as "n," to one
 * place, external when reachable and otherwise the cache, while holding lock.
 * readAndClearPushCount joins what is stored into a bracketed list and deletes both files under
 * the same lock.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * push相关文件存储管理
 *
 */
public class PushFileManager {

    private static final String FILENAME_PUSHUUID = "pushuuid.txt";

    private static final String FILENAME_PUSHCOUNT_ = "pushcount.txt";

    /**
     * Fixed external folder, used only after hasStorageAccess has passed.
     */
    private static final String PATH_SDCARD = "/mnt/sdcard/hexin/push";

    /**
     * Serializes the queued append tasks and the read-and-delete of the count file so that they
     * do not interleave. The UUID tasks do not take this lock.
     */
    private static Object lock = new Object();


    /**
     * Asynchronous, so the file may not exist yet when this returns; each location is written
     * independently, so a cache failure does not stop the external write.
     */
    public static void savePushUuid(final Context context, final String uuid) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String pathCache = context.getCacheDir() + File.separator + "push";
                File filedirCache = new File(pathCache);
                if (ensureDirectory(filedirCache)) {
                    writeTextFile(pathCache, FILENAME_PUSHUUID, uuid);
                }
                File filedirSdCard = new File(PATH_SDCARD);
                if (hasStorageAccess(context, filedirSdCard)) {
                    writeTextFile(PATH_SDCARD, FILENAME_PUSHUUID, uuid);
                }
            }
        });
    }


    /**
     * Synchronous; the external copy is read only when the cache copy is missing or unreadable,
     * while an empty cache file gives "" and no fallback.
     */
    public static String loadPushUuid(Context context) {
        String uuid = null;

        String pathCache = context.getCacheDir() + File.separator + "push";
        File filedirCache = new File(pathCache);
        if (ensureDirectory(filedirCache)) {
            uuid = readTextFile(pathCache, FILENAME_PUSHUUID);
        }

        if (uuid == null) {
            File filedirSdCard = new File(PATH_SDCARD);
            if (hasStorageAccess(context, filedirSdCard)) {
                uuid = readTextFile(PATH_SDCARD, FILENAME_PUSHUUID);
            }
        }

        return uuid;
    }


    /**
     * Returns null when the file is missing or on IOException; otherwise decodes the bytes
     * reported by available() as UTF-8.
     */
    private static String readTextFile(String directory, String fileName) {
        String text = null;

        FileInputStream fs = null;
        try {
            String filePath = directory + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                fs = new FileInputStream(file);
                int len = fs.available();
                byte[] buffer = new byte[len];
                fs.read(buffer);
                text = new String(buffer, "utf-8");
                fs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }


    /**
     * Deleting first and then opening in append mode leaves exactly the new content; null writes
     * an empty file, bytes use the platform default charset and errors are only printed.
     */
    private static void writeTextFile(String directory, String fileName, String content) {
        try {
            String filePath = directory + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
            if (content == null) {
                content = "";
            }

            byte[] buffer = content.getBytes();
            fileOutputStream.write(buffer);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if the directory already existed or was created; a null directory gives false.
     */
    private static boolean ensureDirectory(File dir) {
        boolean hasDir = false;
        try {
            if (dir != null) {
                if (!dir.exists()) {
                    hasDir = dir.mkdirs();
                }
                else {
                    hasDir = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasDir;
    }

    /**
     * Needs both storage permissions and mounted media; creates the directory when missing, so a
     * true result means it exists.
     */
    private static boolean hasStorageAccess(Context context, File dir) {
        boolean exist = false;

        int result1 = ColorUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        int result2 = ColorUtils.checkPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
        boolean permit = result1 == PackageManager.PERMISSION_GRANTED
            && result2 == PackageManager.PERMISSION_GRANTED;
        if (!permit) {
            return false;
        }

        try {
            if (dir != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!dir.exists()) {
                    exist = dir.mkdirs();
                }
                else {
                    exist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exist;
    }

    /**
     * A null count is ignored; after calls with 3 and 5 the file holds "3,5,".
     */
    public static void appendPushCount(final Context context, final String count) {
        if (count == null) {
            return;
        }


        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    FileWriter fileWriter = null;
                    try {

                        // External is preferred, so counts can be split across both locations when
                        // access changes between calls.
                        if (hasStorageAccess(context, new File(PATH_SDCARD))) {
                            fileWriter = new FileWriter(PATH_SDCARD + File.separator + FILENAME_PUSHCOUNT_, true);

                        }
                        else {
                            String pathCache = context.getCacheDir() + File.separator + "push";
                            File filedirCache = new File(pathCache);
                            if (ensureDirectory(filedirCache)) {
                                fileWriter = new FileWriter(context.getCacheDir() + File.separator + "push" + File.separator + FILENAME_PUSHCOUNT_, true);
                            }
                        }
                    } catch (IOException e) {
                        LogUtil.log("PushFileManager", "写入统计文件失败IOException  A");
                    }

                    // If no writer was opened the count is dropped.
                    if (fileWriter != null) {
                        try {
                            fileWriter.append(count);
                            fileWriter.append(",");
                        } catch (IOException e) {
                            LogUtil.log("PushFileManager", "写入统计文件失败IOException  B");
                            e.printStackTrace();
                        } finally {
                            // Flushes and closes even after a failed append.
                            try {
                                fileWriter.flush();
                                fileWriter.close();
                                LogUtil.log("PushFileManager", "写入统计文件");
                            } catch (IOException e) {
                                LogUtil.log("PushFileManager", "写入统计文件失败IOException  C");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads on the caller's thread while holding the lock, only the first line of each file, and
     * then deletes both locations before releasing the lock.
     */
    public static String readAndClearPushCount(final Context context) {
        String content = null;

        synchronized (lock) {

            FileReader fileReader = null;
            String pending = null;
            try {

                // With external access the external file is read, and any cache file's first line,
                // written while external was unreachable, becomes a prefix; without an external
                // file the cache file is read alone.
                if (hasStorageAccess(context, new File(PATH_SDCARD))) {
                    File file = new File(PATH_SDCARD + File.separator + FILENAME_PUSHCOUNT_);
                    File cacheFile = new File(context.getCacheDir() + File.separator + "push" + File.separator + FILENAME_PUSHCOUNT_);
                    if (file.exists()) {
                        fileReader = new FileReader(file);
                        if (cacheFile.exists()) {
                            BufferedReader cacheReader = new BufferedReader(new FileReader(cacheFile));
                            try {
                                pending = cacheReader.readLine();
                            } finally {
                                cacheReader.close();
                            }
                        }
                    }
                    else if (cacheFile.exists()) {
                        fileReader = new FileReader(cacheFile);
                    }

                }
                else {
                    // Without external access only the cache file is read.
                    String pathCache = context.getCacheDir() + File.separator + "push";
                    File filedirCache = new File(pathCache);
                    if (ensureDirectory(filedirCache)) {
                        File file = new File(pathCache + File.separator + FILENAME_PUSHCOUNT_);
                        if (file.exists()) {
                            fileReader = new FileReader(file);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BufferedReader bufferedReader = null;
            if (fileReader != null) {
                bufferedReader = new BufferedReader(fileReader);
            }

            if (bufferedReader != null) {
                try {
                    String line = bufferedReader.readLine();
                    if (pending != null) {
                        // A pending "1," and line "3,5," give "1,3,5,".
                        line = line == null ? pending : pending + line;
                    }
                    // Drops the trailing comma and wraps the rest: "3,5," becomes "[3,5]". A line of 1
                    // char or fewer gives null, yet the file is still deleted below.
                    if (line != null && line.length() > 1) {
                        content = line.substring(0, line.length() - 1);
                        content = "[" + content + "]";
                        LogUtil.log("PushFileManager", "读取统计文件" + content);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
            }

            // Runs right after the read under the same lock, so no count can be appended between
            // the read and the deletion.
            File file = new File(context.getCacheDir() + File.separator + "push" + File.separator + FILENAME_PUSHCOUNT_);
            if (file.exists()) {
                LogUtil.log("PushFileManager", "读取统计文件后删除统计文件 系统缓存");
                file.delete();
            }

            // Deleted whenever it exists, without the access check used for reading.
            File file1 = new File(PATH_SDCARD + File.separator + FILENAME_PUSHCOUNT_);
            if (file1.exists()) {
                LogUtil.log("PushFileManager", "读取统计文件后删除统计文件 SDCard缓存");
                file1.delete();
            }
        }


        return content;
    }

}
