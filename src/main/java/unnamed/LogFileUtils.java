package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files of the ELK record cache folder.
 */
public class LogFileUtils {
    private static long lastFileTime;

    /** Creates the folder if missing. */
    public static File ensureDir(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Creates the folder if missing and names the next cache file in it (by creation time). */
    public static synchronized File ensureDir(String dir) {
        File folder = ensureDir(new File(dir));
        long time = Math.max(System.currentTimeMillis(), lastFileTime + 1);
        lastFileTime = time;
        return new File(folder, time + ".log");
    }

    /** Deletes the files older than retentionMillis. */
    public static void deleteExpired(String dir, long retentionMillis) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - retentionMillis;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /** Keeps the newest maxFiles files, deleting the older ones. */
    public static void trimFiles(String dir, int maxFiles) {
        File[] files = new File(dir).listFiles();
        if (files == null || files.length <= maxFiles) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - maxFiles; i++) {
            files[i].delete();
        }
    }
}
