/*
 * Reads two user caches: a per-user file returned as raw bytes, and user_info.dat from app-private
 * storage, passed through an AesCipher and decoded as UTF-8 text. Both methods return null on a
 * null context, a missing file or an I/O error, log the failure, and close the stream in finally.
 */
package unnamed

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * 读取本地化缓存存储的用户相关信息
 */
class UserInfoCache {

    /**
     * Has no initializer; the init block below assigns it on construction, before any method can
     * run.
     */
    private var cipher: AesCipher?

    /**
     * 读取 本地化存储的用户信息
     * @param userName 用户名
     * @return 用户信息 byte数据
     */
    fun readExtraUserInfo(
            ctx: Context?,
            userName: String?
    ): ByteArray? {
        if (ctx != null && userName != null) {
            val fileInputStream = FileUtils4.openCacheFileStream(
                    ctx,
                    "${userName}_user_info_cache.xml"
            )
            if (null != fileInputStream) {
                val xOuTStream = ByteArrayOutputStream()
                val buf = ByteArray(1024)
                try {
                    // Reads in 1024-byte chunks until -1, so a file of any size is gathered whole.
                    var hasRead = fileInputStream.read(buf)
                    while (hasRead != -1) {
                        xOuTStream.write(buf, 0, hasRead)
                        hasRead = fileInputStream.read(buf)
                    }
                    xOuTStream.close()
                    return xOuTStream.toByteArray()
                } catch (e: IOException) {
                    AuthLogger.debug("DataCache.readExtraUserInfo()", e)
                } finally {
                    try {
                        fileInputStream.close()
                    } catch (e: IOException) {
                        AuthLogger.debug("DataCache.readExtraUserInfo()", e)
                    }
                }
            }
        }

        return null
    }

    /**
     * 读取服务用户信息
     *
     * @return 服务用户信息
     */
    @Suppress("NAME_SHADOWING")
    fun readServerUserInfo(context: Context?): String? {
        if (context != null) {
            var fis: InputStream? = null
            try {
                // openFileInput looks in the app's private files directory; a missing file is
                // logged and yields null.
                fis = context.openFileInput("user_info.dat")
            } catch (e: FileNotFoundException) {
                AuthLogger.warn("DataCache.readServerUserInfo(1)")
            }
            if (fis == null) {
                return null
            }
            var buf: ByteArray
            try {
                // The buffer is sized from available(); an empty file skips decoding and returns
                // null.
                val size = fis.available()
                if (size > 0) {
                    buf = ByteArray(size)
                    fis.read(buf)
                    // Decoding happens after crypt, so the text comes from the buffer as crypt
                    // leaves it.
                    cipher?.crypt(buf, buf.size, false)
                    return String(buf, Charsets.UTF_8)
                }
            } catch (e: IOException) {
                AuthLogger.warn("DataCache.readServerUserInfo(2)")
            } finally {
                try {
                    fis.close()
                } catch (e: IOException) {
                    AuthLogger.warn("DataCache.readServerUserInfo(3)")
                }
            }
        }
        return null
    }

    companion object {}

    init {
        // Every instance builds its cipher from the same constant bytes.
        cipher = AesCipher("PLACEHOLDER_KEY_".toByteArray(Charsets.UTF_8))
    }
}
