/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.loader.shareutil.SharePatchFileUtil (hot-patch SDK,
 * not served): file helpers: the patch and temp patch directories, closing quietly, deleting a file or
 * folder tree, a file's MD5.
 */
package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SharePatchFileUtil {

    /**
     * Unlike Tinker, which puts this folder and the temp folder under the app's data directory,
     * this stub puts both under getFilesDir().
     */
    public static File getPatchDirectory(Context context) {
        return context == null ? null : new File(context.getFilesDir(), "tinker");
    }

    public static File getPatchTempDirectory(Context context) {
        return context == null ? null : new File(context.getFilesDir(), "tinker_temp");
    }

    public static void closeQuietly(Object obj) {
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (IOException ignored) {
                // closing quietly
            }
        }
    }

    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        return path != null && deleteDir(new File(path));
    }

    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
