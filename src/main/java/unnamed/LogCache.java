/*
 * Keeps one batch of ELK records in a single file so they can be uploaded later, one JSON record
 * per line. Records are appended by add until seal or markHandled sets the sealed flag. The record
 * count is cached in memory and read from the file only when it is not yet known. getLogs turns
 * each line back into a record through the subclass's parseEntry. markHandled deletes the file and
 * resets the count, so later reads see an empty batch.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch of ELK records kept in one file, one JSON record a line, so records survive a restart
 * until they are uploaded. seal() ends adding; markHandled() deletes the file once uploaded.
 * The key is the file's path.
 */
public abstract class LogCache {
    /**
     * The key returned by getKey is this file's path, so two caches on the same file share a key.
     */
    private final File cacheFile;
    /**
     * Set by seal and by markHandled; once true, add does nothing.
     */
    private boolean sealed;
    /**
     * -1 means the count is not known yet; getLogCount then counts the file's non-empty lines and
     * caches the result.
     */
    private int count = -1;

    protected LogCache(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * Returning null drops that line from getLogs.
     */
    protected abstract BaseLogInfo parseEntry(String json);

    public String getKey() {
        return cacheFile.getAbsolutePath();
    }

    public synchronized void add(BaseLogInfo info) {
        if (sealed || info == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(cacheFile, true)) {
            // Newlines inside the JSON become spaces, so each record stays on exactly one line for
            // readLines.
            writer.write(info.toJson().replace('\n', ' '));
            writer.write('\n');
            // When the count is not yet cached, getLogCount reads it from the file first, and then
            // one is added.
            count = getLogCount() + 1;
        } catch (IOException e) {
            Log.e("LogCache", "cache file error", e);
        }
    }

    public synchronized void seal() {
        sealed = true;
    }

    public synchronized int getLogCount() {
        if (count < 0) {
            count = readLines().size();
        }
        return count;
    }

    public synchronized List<BaseLogInfo> getLogs() {
        List<BaseLogInfo> logs = new ArrayList<>();
        for (String line : readLines()) {
            BaseLogInfo info = parseEntry(line);
            if (info != null) {
                logs.add(info);
            }
        }
        return logs;
    }

    public synchronized void markHandled() {
        // Sealing here stops add from creating a new file after the delete, and a count of 0 keeps
        // getLogCount from reading the file again.
        sealed = true;
        count = 0;
        cacheFile.delete();
    }

    private List<String> readLines() {
        List<String> lines = new ArrayList<>();
        // A missing or deleted file reads as an empty batch.
        if (!cacheFile.isFile()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped, so they count neither in getLogCount nor in getLogs.
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // On a read error, the lines read before it are still returned.
            Log.e("LogCache", "cache file error", e);
        }
        return lines;
    }
}
