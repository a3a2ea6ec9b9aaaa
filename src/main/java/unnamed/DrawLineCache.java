/*
 * Persists and restores drawn chart lines as Kryo-serialized lists of BaseLine, each list stored
 * under a string key. Saving goes through CacheStorage with the "drawline_cache" name and the key.
 * loadCachedLines reads every file in the drawline_cache folder of the app files directory and
 * hands each list to LineDataManager, keyed by file name. writeLines and deserialize build
 * identically configured Kryo instances so that one can read what the other wrote. The key
 * builders join user id, chart kind, market, code and an extra part.
 */
package unnamed;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import android.text.TextUtils;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DrawLineCache {
    private static DrawLineCache instance;

    /**
     * Lazily created singleton; the method is synchronized, so concurrent first calls create only
     * one instance.
     */
    public static synchronized DrawLineCache getInstance() {
        if (instance == null) {
            instance = new DrawLineCache();
        }
        return instance;
    }

    /**
     * Failures are printed, not thrown. A missing directory returns early, and an unreadable file
     * still reaches setLines with a null list, because readLinesFromFile returns null on error.
     */
    public void loadCachedLines() {
        try {
            File dir = new File(HexinApplication.getHxApplication().getFilesDir(), "drawline_cache");
            AppLog.logInfo("drawline", "dir=" + dir);
            File[] listFiles = dir.listFiles();
            if (listFiles == null) {
                return;
            }
            for (int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                AppLog.logInfo("drawline", "file=" + file);
                if (file.isFile()) {
                    ArrayList<BaseLine> readLinesFromFile = readLinesFromFile(file);
                    AppLog.logInfo("drawline", "object=" + readLinesFromFile);
                    LineDataManager.getInstance().setLines(file.getName(), (List<BaseLine>) readLinesFromFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty key, a null list, or when CacheStorage gives no stream; otherwise
     * it returns the result of writeLines. The stream is closed here after writeLines has already
     * closed its Output around it.
     */
    public boolean saveLinesToCache(String cacheKey, List<BaseLine> lines) {
        if (TextUtils.isEmpty(cacheKey) || lines == null) {
            return false;
        }
        OutputStream out = CacheStorage.openFilesDirOutputStream("drawline_cache", cacheKey);
        if (out == null) {
            return false;
        }
        boolean success = writeLines(out, lines);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppLog.logInfoWithCaller("drawline", "writeCache() ,result=" + success);
        return success;
    }

    public boolean writeLines(OutputStream out, List<BaseLine> lines) {
        if (out == null || lines == null) {
            return false;
        }
        // With references on, an object reached twice is written once and restored as one shared
        // instance; with registration off, unregistered classes are written with their class
        // names.
        Kryo writer = new Kryo();
        writer.setRegistrationRequired(false);
        writer.setReferences(true);
        CollectionSerializer adapter = new CollectionSerializer();
        // Elements use Java's built-in serialization, so each line object must be Serializable.
        // deserialize repeats this exact setup; changing one side alone would make cached data
        // unreadable.
        adapter.setElementClass(BaseLine.class, new JavaSerializer());
        adapter.setElementsCanBeNull(false);
        writer.register(BaseLine.class, new JavaSerializer());
        writer.register(ArrayList.class, adapter);
        Output w = new Output(out);
        try {
            // writeObject writes no class tag: the list goes through the serializer of its runtime
            // class, while deserialize reads it back as ArrayList, so the two match when an
            // ArrayList is passed in.
            writer.writeObject(w, lines);
            try {
                // Closing the Output flushes its buffer into out; without it the written bytes
                // could stay in memory.
                w.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            AppLog.logInfoWithCaller("drawline", "e=" + e2.getMessage());
            try {
                w.close();
            } catch (Exception e22) {
                e22.printStackTrace();
            }
            return false;
        } catch (Throwable th) {
            try {
                w.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Mirror of saveLinesToCache: null for an empty key, no stream, a failed read, or a result
     * that is not an ArrayList.
     */
    public ArrayList<BaseLine> loadLines(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        InputStream input = CacheStorage.openFilesDirInputStream("drawline_cache", key);
        if (input == null) {
            return null;
        }
        Object deserialized = deserialize(input, ArrayList.class);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (deserialized instanceof ArrayList) {
            return (ArrayList<BaseLine>) deserialized;
        }
        return null;
    }

    public ArrayList<BaseLine> readLinesFromFile(File cacheFile) {
        InputStream inputStream = null;
        // Null for a missing or non-regular file, or for one that cannot be opened; the open
        // failure is only printed.
        if (cacheFile == null || !cacheFile.isFile() || !cacheFile.exists()) {
            return null;
        }
        try {
            inputStream = new FileInputStream(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return null;
        }
        Object serialized = deserialize(inputStream, ArrayList.class);
        try {
            inputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (serialized instanceof ArrayList) {
            return (ArrayList<BaseLine>) serialized;
        }
        return null;
    }

    /**
     * Any Kryo failure yields null. Closing the Input in finally also closes in, so the caller's
     * later close is a second close.
     */
    public Object deserialize(InputStream in, Class cls) {
        if (in == null || cls == null) {
            return null;
        }
        Kryo reader = new Kryo();
        reader.setRegistrationRequired(false);
        reader.setReferences(true);
        CollectionSerializer adapter = new CollectionSerializer();
        adapter.setElementClass(BaseLine.class, new JavaSerializer());
        adapter.setElementsCanBeNull(false);
        reader.register(BaseLine.class, new JavaSerializer());
        reader.register(ArrayList.class, adapter);
        Input r = new Input(in);
        try {
            // cls must be the type that was written, since the top-level object carries no class
            // tag.
            return reader.readObject(r, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                r.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Example: user id u1, market M, code C and extra x give u1_fenshi_M_C_x; the same inputs in
     * buildKlineCacheKey give u1_kline_M_C_x. stockInfo must be non-null.
     */
    public static String buildFenshiCacheKey(EQBasicStockInfo stockInfo, String extra) {
        return MiddlewareProxy.getUserId() + "_fenshi_" + stockInfo.getMarket() + "_" + stockInfo.getCode() + "_" + extra;
    }

    public static String buildKlineCacheKey(EQBasicStockInfo stockInfo, String extra) {
        return MiddlewareProxy.getUserId() + "_kline_" + stockInfo.getMarket() + "_" + stockInfo.getCode() + "_" + extra;
    }
}
