/*
 * Builds file URIs and paths inside an app cache folder, using the external cache directory when
 * available and the internal cache otherwise. The path is normalized before use.
 */
package com.evtanix.hximclient.photo;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import unnamed.FileUriHelper;

public class PhotoCache
{

    private static final String PATH = "/base/base_photo_provider";

    /**
     * 获取缓存目录下文件的uri
     * @param context
     * @param name  文件名
     * @return
     */
    public static Uri getCacheUri(Context context, String name)
    {
        String folder = getCacheDirectory(context);
        File dest = new File(folder, name);
        // Only the parent folder is created here, not the file itself.
        if (!dest.getParentFile().exists())
        {
            dest.getParentFile().mkdirs();
        }
        return FileUriHelper.getUriForFile(dest, null);
    }

    public static String getCacheDirectory(Context context)
    {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
        {
            cacheDir = context.getCacheDir();
        }
        return constrictFolder(cacheDir.getAbsolutePath() + PATH, "/");
    }

    // 规整路径：折叠上级目录片段与重复分隔符，最后替换为指定分隔符
    private static String constrictFolder(String cacheFolder, String delimiter)
    {
        // "://" is hidden as "#" so that collapsing duplicate slashes cannot damage a scheme
        // separator, and it is restored at the end.
        String path = cacheFolder.replaceAll("://", "#").replaceAll("\\\\", "/");
        String last = "";
        // Each rewrite loop repeats until the string stops changing.
        while (!last.equals(path))
        {
            last = path;
            path = path.replaceAll("//[^/]+/..//", "/");
        }
        last = "";
        while (!last.equals(path))
        {
            last = path;
            path = path.replaceAll("/([./]/)+/", "/");
        }
        // Example: "a\b//c" becomes "a/b//c" after backslash conversion, then "a/b/c" after this
        // collapse.
        while (path.contains("//"))
        {
            path = path.replaceAll("//", "/");
        }
        return path.replaceAll("#", "://").replaceAll(":///", "://").replaceAll("/", delimiter);
    }

}
