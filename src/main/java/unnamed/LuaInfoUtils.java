/*
 * Builds a text report on the Lua resources: the byte size of the bundled weituo/resources.zip
 * asset, then the file count, total size and a per-subdirectory size listing of the extracted
 * resources directory. collectStats picks the directory or single-file path, and countFiles
 * recurses with a fresh LuaInfoStats per subdirectory whose totals are merged upward. The report
 * is also logged at debug level.
 */
package unnamed;

import android.content.Context;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LuaInfoUtils {

    public static StringBuilder getLuaInfo() {

        Context context = HexinApplication.getHxApplication();
        StringBuilder sb = new StringBuilder();

        // Without an application context neither the assets nor the files dir can be reached, so
        // the report is only this marker.
        if (context == null) {
            sb.append("Lua error!!!!!");
            return sb;
        }

        sb.append("resources.zip size: ");
        try {
            InputStream inputStream = context.getAssets().open("weituo/resources.zip");
            // available() on the freshly opened asset is taken as the archive size; if opening
            // fails, the text exception is written instead.
            int zipSize = inputStream.available();
            sb.append(String.valueOf(zipSize));

            inputStream.close();
        } catch (IOException ex) {
            sb.append("exception");
            AppLog.logThrowable(ex);
        }

        String destDir = HexinApplication.getHxApplication().getFilesDir() + File.separator + "resources";
        // A missing directory goes down the single-file path and reports count 1 and size 0.
        LuaInfoStats stats = collectStats(destDir);

        sb.append("\r\n");
        sb.append("resources count: ").append(String.valueOf(stats.fileCount));
        sb.append("\r\n");
        sb.append("resources size: ").append(String.valueOf(stats.totalSize));
        sb.append("\r\n");

        sb.append(stats.listing);

        AppLog.logDebug("WTModuleLuaInfoUtils", "getLuaInfo:" + sb.toString());

        return sb;
    }

    private static LuaInfoStats collectStats(String destDir) {
        LuaInfoStats stats = new LuaInfoStats();

        File file = new File(destDir);
        try {
            if (file.isDirectory()) {
                countFiles(stats, file);
            } else {
                accumulateFileSize(stats, file);
                stats.fileCount = 1;
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return stats;
    }

    private static void countFiles(LuaInfoStats stats, File file) {
        if (stats == null || !file.exists()) return;

        File[] files = file.listFiles();
        // Every entry, directories included, is counted here, and each directory is later replaced
        // by its contents' count. Example: a.lua plus sub/ holding two files gives 2 + 2 - 1 = 3.
        stats.fileCount += files.length;

        for (File f : files) {
            if (f.isDirectory()) {
                LuaInfoStats sub = new LuaInfoStats();
                StringBuilder subSb = new StringBuilder();
                countFiles(sub, f);
                // The line gives the subdirectory name and the size of everything beneath it,
                // followed by its own nested subdirectory lines.
                subSb.append(f.getName()).append(":").append(sub.totalSize).append("\r\n");
                // the directory itself is not counted as a file
                stats.fileCount += sub.fileCount;
                stats.fileCount--;
                stats.totalSize += sub.totalSize;
                stats.listing.append(subSb).append(sub.listing);
            } else {
                accumulateFileSize(stats, f);
            }
        }
    }

    private static void accumulateFileSize(LuaInfoStats stats, File f) {
        if (stats == null || !f.exists()) return;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // available() on a new stream is used as the file's byte size; open or read
                // failures are logged and add nothing.
                stats.totalSize += fis.available();
            } catch (FileNotFoundException e) {
                AppLog.logThrowable(e);
            } catch (IOException e) {
                AppLog.logThrowable(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        AppLog.logThrowable(e);
                    }
                }
            }
        }
    }

    /**
     * Accumulator for one recursion level; count and size start at 0.
     */
    static class LuaInfoStats {
        long fileCount;
        long totalSize;
        StringBuilder listing = new StringBuilder();
    }
}
