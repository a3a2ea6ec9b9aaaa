/*
 * Deletes an app's local data by category and reads text files. clearData dispatches to
 * per-category clears for the cache, shared_prefs, files and databases directories; the cache and
 * files clears also cover the external directory when storage is mounted. deleteFolderFiles walks
 * each tree and deletes regular files, skipping any file or directory whose path is in the shared
 * static mWhitePaths list, which clearDataWithWhitePath extends before clearing.
 */
package com.evtanix.performancemonitor.securitymode;

import android.content.Context;
import android.os.Environment;

import com.evtanix.performancemonitor.PMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SecurityUtil {
    /**
     * Matching compares exact getPath strings, so a listed directory keeps its whole subtree, but
     * a path spelled differently does not match.
     */
    static List<String> mWhitePaths = new ArrayList<>();

    public static void clearCache(Context context){
        PMLog.i("SECURITY_MONITOR","clearCache");
        deleteFolderFiles(context.getCacheDir());
        // External directories are cleared only when storage reports mounted; a null external
        // directory is ignored by deleteFolderFiles.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFolderFiles(context.getExternalCacheDir());
        }
    }

    /**
     * Only regular files are deleted; directories are walked but left in place, so the tree
     * remains with empty folders. Null or missing paths fail both checks and do nothing.
     */
    public static void deleteFolderFiles(File file) {
        if (isValidFile(file) && !mWhitePaths.contains(file.getPath())) {
            PMLog.i("SecurityMode", "deleting file :" + file.getAbsolutePath());
            file.delete();
        } else if (isValidDir(file) && !mWhitePaths.contains(file.getPath())) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, in which case nothing
            // below it is touched.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFiles(files[i]);
                }
            }
        }
    }

    public static boolean isValidDir(File dir) {
        return dir != null && dir.exists() && dir.isDirectory();
    }

    /**
     * True only for an existing directory with at least one entry of any kind.
     */
    public static boolean isDirContainsFile(File dir) {
        if (!isValidDir(dir)) {
            return false;
        }

        File[] files = dir.listFiles();
        return files != null && files.length > 0;
    }

    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile();
    }


    public static void clearFiles(Context context){
        PMLog.i("SECURITY_MONITOR","clearFiles");
        deleteFolderFiles(context.getFilesDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFolderFiles(context.getExternalFilesDir(null));
        }
    }

    public static void clearSharedPrefs(Context context){
        PMLog.i("SECURITY_MONITOR","clearSharedPrefs");

        // shared_prefs 与 files 同级，位于应用数据目录下
        String filePath = context.getFilesDir().getParent() + File.separator + "shared_prefs";
        deleteFolderFiles(new File(filePath));
    }

    public static void clearDataBase(Context context){
        PMLog.i("SECURITY_MONITOR","clearDataBase");

        // Databases sit beside files under the app data directory, the same way shared_prefs does.
        String filePath = context.getFilesDir().getParent() + File.separator + "databases";
        deleteFolderFiles(new File(filePath));
    }

    /**
     * Categories are cleared in the order cache, shared_prefs, files, databases; a false flag
     * skips that category.
     */
    public static void clearData(Context context, boolean clearCache, boolean clearSharedPrefs, boolean clearFiles, boolean clearDataBases){
        if(clearCache){
            clearCache(context);
        }

        if(clearSharedPrefs){
            clearSharedPrefs(context);
        }

        if(clearFiles){
            clearFiles(context);
        }

        if(clearDataBases){
            clearDataBase(context);
        }
    }
    /**
     * Whitelist entries must be added before clearing because deleteFolderFiles checks them during
     * the walk; a null list adds nothing.
     */
    public static void clearDataWithWhitePath(Context context, boolean clearCache, boolean clearSharedPrefs, boolean clearFiles, boolean clearDataBases, List<String> whitePaths){
        if(whitePaths != null){
            mWhitePaths.addAll(whitePaths);
        }

        clearData(context,clearCache,clearSharedPrefs,clearFiles,clearDataBases);
    }

    /**
     * Cache-and-files variant: shared_prefs and databases are passed false and kept.
     */
    public static void clearDataWithWhitePath(Context context, boolean clearCache, boolean clearFiles, List<String> whitePaths){

        clearDataWithWhitePath(context,clearCache,false,clearFiles,false,whitePaths);
        }

    public static String readFile(String path) {
        return readFile(path, false);
    }

    /**
     * Returns null when the file does not exist; otherwise the UTF-8 text with line breaks dropped
     * unless needLine is true, e.g. lines "a" and "b" give "ab" or "a\nb\n". On a read error the
     * text read so far is returned after logging.
     */
    public static String readFile(String path, boolean needLine) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        StringBuilder str = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                str.append(line);
                if (needLine) {
                    str.append("\n");
                }
            }
        } catch (Throwable e) {
            PMLog.e("NETWORK", "Read Monito Info File Error: ", e);
        } finally {
            // Closing in finally releases the stream on both the normal and the error path.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    PMLog.e("NETWORK", "Close Reader IOException: ", e);
                }
            }
        }
        return str.toString();
    }

}
