/*
 * Builds File paths under the device's external storage, under a public directory of a given type,
 * or under the app's external cache directory. Each method returns the base directory itself when
 * childPath is exactly the empty string, and otherwise a child File under it; no directories are
 * created.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import java.io.File

/**
 * 存储工具类
 */
object StorageUtils {


    /**
     * 返回外置的SD卡的根目录
     * childPath如果传空字符串，返回的是外置的SD卡的根目录
     * childPath如果传子目录的话，就是在外置SD卡的根目录下返回该子目录
     */
    @SuppressLint(value = ["StorageSecurity"])
    @JvmStatic
    fun getExternalStorageDir(childPath: String): File? {
        // Only an exact "" selects the root; " " or "/" is treated as a child path.
        return if (childPath == "") {
            Environment.getExternalStorageDirectory()
        } else {
            File(Environment.getExternalStorageDirectory(), childPath)
        }
    }

    /**
     * 返回Sd卡公用目录，目录名字由type决定
     * type 可以为
     * [Environment.DIRECTORY_MUSIC]
     * [Environment.DIRECTORY_PODCASTS]
     * [Environment.DIRECTORY_RINGTONES]
     * [Environment.DIRECTORY_ALARMS]
     * [Environment.DIRECTORY_NOTIFICATIONS]
     * [Environment.DIRECTORY_PICTURES]
     * [Environment.DIRECTORY_MOVIES]
     * [Environment.DIRECTORY_DOWNLOADS]
     * [Environment.DIRECTORY_DCIM]
     * [Environment.DIRECTORY_DOCUMENTS]
     *
     * @param childPath 子目录，如果传空字符串,则返回type一级目录
     * @param type 公用目录类型
     * @return File
     */
    @SuppressLint(value = ["StorageSecurity"])
    @JvmStatic
    fun getExternalStoragePublicDir(childPath: String, type: String): File? {

        return if (childPath == "") {
            Environment.getExternalStoragePublicDirectory(type)
        } else {
            File(Environment.getExternalStoragePublicDirectory(type), childPath)
        }
    }

    /**
     * 如果传子目录则返回cache目录下的该子目录
     *
     *
     * 如果传空字符串，则返回SD卡的cache目录
     *
     * @param context   context
     * @param childPath 子目录
     * @return File
     */
    @JvmStatic
    fun getExternalCacheDir(context: Context, childPath: String): File? {
        return if (childPath == "") {
            context.externalCacheDir
        } else {
            // context.externalCacheDir can be null; File(null, childPath) then gives a path from
            // childPath alone, so "logs" becomes a relative "logs".
            File(context.externalCacheDir, childPath)
        }
    }
}
