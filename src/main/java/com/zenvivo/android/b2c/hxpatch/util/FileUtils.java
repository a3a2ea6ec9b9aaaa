/*
 * Static file helpers for the patch module: reading assets and files into strings, reading and
 * writing the currentPatchInfo.json config as Gson JSON inside a given folder, writing bytes,
 * streams or text to files, and building patch file names from an id. The config methods go
 * through readFileAsString and saveFile, so they share those methods' behaviour on missing files
 * and errors. Most I/O failures are logged through HexinLog and reported as null, false or a
 * silent return rather than thrown.
 */
package com.zenvivo.android.b2c.hxpatch.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static final String TAG = "hxpatch.FileUtils";

    public static final String FILE_NAME_LOADING_OVER = "crash_loading_over.txt";

    /**
     * 删除所有补丁文件
     */
    public static void deleteAllPatch(String folder) {
        // Delegates removal of the whole folder to Tinker's SharePatchFileUtil.deleteDir.
        SharePatchFileUtil.deleteDir(folder);
    }

    /**
     * 从assets目录下读取字符串
     *
     * @param fileName     assets目录下文件的相对路径
     * @return 文件内容
     */
    public static String readStringFromAssets(AssetManager assetManager,
                                              String fileName) {
        if (assetManager == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            // The buffer is sized by available() and filled by a single read, so the string covers
            // only the bytes that read returned; an empty asset gives null, as do a null manager,
            // an empty name or an IOException.
            int size = inputStream.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                int lengthofRead = inputStream.read(buffer);
                return new String(buffer, 0, lengthofRead, "UTF-8");
            }
        } catch (IOException e) {
            HexinLog.printStackTrace(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HexinLog.printStackTrace(e);
                }
            }
        }
        return null;
    }

    /**
     * 读取文件内容为字符串
     *
     * @param file 文件对象
     * @return 文件内容
     */
    public static String readFileAsString(File file) {
        String content = null;
        InputStream in = null;
        if (file != null && file.exists()) {
            try {
                in = new FileInputStream(file);
                // Same available()-sized single read as readStringFromAssets, but decoded with the
                // platform default charset instead of UTF-8; a null or missing file returns null
                // without opening anything.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                content = new String(buffer);
            } catch (Exception e) {
                HexinLog.e(TAG, "readFileAsString: ", e);
            } finally {
                SharePatchFileUtil.closeQuietly(in);
            }
        }
        return content;
    }

    /**
     * 读取当前补丁的配置文件
     */
    public static PatchConfig getCurrentPatchConfig(String folder) {

        File currentPatchInfoFile = new File(folder + File.separator
                + "currentPatchInfo.json");
        String fileContent = readFileAsString(currentPatchInfoFile);
        // A missing or empty file gives null; Gson parse errors are not caught here and reach the
        // caller.
        if (!TextUtils.isEmpty(fileContent)) {
            return new Gson().fromJson(fileContent, PatchConfig.class);
        }
        return null;
    }

    /**
     * 返回json编码的currentPatchInfo文档内容
     */
    public static String getCurrentPatchConfigStr(String folder) {
        // Returns the raw JSON text of the same file getCurrentPatchConfig parses, or null when it
        // is missing.
        File currentPatchInfoFile = new File(folder + File.separator
                + "currentPatchInfo.json");
        return readFileAsString(currentPatchInfoFile);
    }

    /**
     * 保存配置Json数据信息到currentPatchInfo文件
     *
     * @param patchConfig 补丁配置
     */
    public static void saveCurrentPatchConfig(String folder, PatchConfig patchConfig) {
        Gson gson = new Gson();
        // Serialized with Gson and encoded with the platform default charset; readFileAsString
        // decodes with the same default, so the pair round-trips.
        String content = gson.toJson(patchConfig);
        File PatchInfoFile = new File(folder + File.separator
                + "currentPatchInfo.json");
        FileUtils.saveFile(content.getBytes(), PatchInfoFile);
    }

    /**
     * 保存文件的工具
     */
    public static void saveFile(byte[] bytes, File file) {
        // Null or zero-length bytes return before touching the file, so an existing file stays as
        // it was; otherwise the file is overwritten, not appended.
        if (bytes == null || bytes.length <= 0 || file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file, false);
            stream.write(bytes);
            stream.flush();
        } catch (Exception e) {
            HexinLog.e(TAG, "saveFile: ", e);
        } finally {
            SharePatchFileUtil.closeQuietly(stream);
        }
    }

    public static void saveFile(InputStream is, File file) {
        if (is == null || file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[PatchConstants.BUFFER_SIZE];
            int length = 0;
            // Copies in chunks of PatchConstants.BUFFER_SIZE (4096 bytes) until read returns 0 or
            // -1; a 10000-byte stream arrives in reads of 4096, 4096 and 1808.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            HexinLog.e(TAG, "saveFile: ", e);
        } finally {
            SharePatchFileUtil.closeQuietly(os);
            // The caller's input stream is closed here as well, so it must not be used after this
            // call.
            SharePatchFileUtil.closeQuietly(is);
        }
    }

    /**
     * 缓存String到指定路径，默认覆写文件
     */
    public static boolean writeStringCache(File file, String text) {
        return writeStringCache(file, text, false);
    }

    /**
     * 缓存String到指定路径
     */
    public static boolean writeStringCache(File file, String text,
                                           boolean append) {
        // Returns true only after write and flush finish without IOException; a null file or text
        // returns false with nothing created.
        boolean ret = false;
        if (file == null || text == null) {
            return ret;
        }
        BufferedWriter mFileDataStream = null;
        try {
            if ((file.getParentFile() != null)
                    && (!file.getParentFile().exists())) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            mFileDataStream = new BufferedWriter(new FileWriter(file, append));
            mFileDataStream.write(text);
            mFileDataStream.flush();
            ret = true;
        } catch (IOException e) {
            HexinLog.printStackTrace(e);
        } finally {
            if (mFileDataStream != null) {
                try {
                    mFileDataStream.close();
                } catch (IOException e) {
                    HexinLog.printStackTrace(e);
                }
            }
        }
        return ret;
    }

    public static String getPatchFileName(String id) {
        // For id "12" this gives "patch-12.apk", and getPatchConfigFileName gives "patch-12.txt"
        // for the same id, so the two names pair by id.
        return "patch-" + id + ".apk";
    }

    public static String getPatchConfigFileName(String id) {
        return "patch-" + id + ".txt";
    }
}
