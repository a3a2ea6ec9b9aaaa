/*
 * Applies incremental Lua script updates described by a JSON object, deferring the work until
 * WTModuleManager reports the trade server connected. It compares the remote luaversion with the
 * stored local one, then fetches an md5.txt listing to find the checksum for the local version. It
 * then downloads the matching local-to-remote tar.gz archive. The archive is buffered in memory,
 * checked against that MD5 and unpacked into the app's files directory. Only after a clean
 * extraction are the commit notes updated and LuaResourceManager told to reload.
 */
package unnamed

import android.annotation.SuppressLint
import android.text.TextUtils
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.json.JSONObject

object LuaFilesUpdater: GroupDataHandler {
    private var tag = "LuaFilesUpdate"
    private val httpClient = AsyncJsonRequester()
    private var successCode = 200
    private val defaultVersion = 0

    init {
        // Sends no-cache on every request from this client, asking caches along the way not to
        // serve a stored md5.txt.
        httpClient.headers["Cache-Control"] = "no-cache"
    }

    override fun handle(luaUpdateJsonObject: JSONObject) {
        if (!WTModuleManager.getInstance().isTradeServerConnected()) {
            AppLog.logInfo(tag, "WTModule is not init,wait...")
            WTModuleManager.getInstance().addCallback(object : WTModuleManager.ModuleCallback {
                override fun onCallback() {
                    applyUpdate(luaUpdateJsonObject)
                }
            })
            return
        }
        applyUpdate(luaUpdateJsonObject)
    }

    private fun applyUpdate(luaUpdateJsonObject: JSONObject) {
        val remoteVersion = luaUpdateJsonObject.optInt("luaversion", defaultVersion)
        val localVersion = getLocalLuaVersion()
        // 本地版本不能为空 且 远程版本高于本地版本 才开启更新
        if (localVersion == defaultVersion || localVersion >= remoteVersion) {
            AppLog.logError(tag, "lua version is no need update")
            return
        }
        // 用户当前登录的app版本要在后台配置的app版本范围内才能更新
        val gphoneVersion = luaUpdateJsonObject.optInt("gphoneversion")
        // The internal app version must be at least gphoneversion; a missing gphoneversion reads
        // as 0 and lets any non-negative version through.
        if (HexinUtils.getCurrentInternalVersion() < gphoneVersion) {
            AppLog.logError(tag, "app version is not in the update range")
            return
        }

        val baseUrl = ResourceUrlManager.getInstance().getStringById(R.string.lua_update_files)
        val md5Url = baseUrl + "md5.txt"

        // 从 MD5 信息中找到对应本地版本的 MD5（远程返回"本地版本号1:md5值|本地版本号2:md5值|..."）
        httpClient.requestJson(md5Url) { content ->
            val versionInfos = content.split("|").toTypedArray()
            var md5 = ""
            for (info in versionInfos) {
                val parts = info.trim().split(":")
                if (parts.size == 2 && parts[0] == localVersion.toString()) {
                    md5 = parts[1]
                    break
                }
            }
            if (TextUtils.isEmpty(md5)) {
                AppLog.logInfo(tag, "luafiles version ${getLocalLuaVersion()} md5 not found")
                return@requestJson false
            }
            // The archive name joins local and remote versions, e.g. the base URL plus
            // '12_15.tar.gz' for an update from 12 to 15.
            val fileName = String.format(
                ResourceUrlManager.getInstance().getStringById(R.string.lua_update_files) + "%1\$s_%2\$s.tar.gz",
                localVersion, remoteVersion)
            downloadLuaFiles(fileName, md5)
            true
        }
    }

    private fun getLocalLuaVersion(): Int {
        val versionStr = AppConfigStore.luaVersion
        // Newlines are stripped before parsing, so a stored '12\n' reads as 12; anything still not
        // an integer falls back to defaultVersion.
        val luaVersionStr = if (!TextUtils.isEmpty(versionStr) && versionStr.contains("\n")) {
            versionStr.replace("\n", "")
        } else {
            versionStr
        }
        return try {
            Integer.valueOf(luaVersionStr)
        }
        catch (e: Exception) {
            AppLog.logError(tag, "getLocalLuaFilesVersion: catch excption")
            defaultVersion
        }
    }

    @SuppressLint("CheckResult")
    private fun downloadLuaFiles(url: String, md5: String) {
        val message = HttpTools.getStreamMessage(url, null, true)
        val inputStream = message?.stream
        // Only an HTTP 200 with a body stream proceeds; any other outcome logs and abandons this
        // update.
        if (message == null || message.responseCode != successCode || inputStream == null) {
            AppLog.logInfo(tag, "luafiles request fail")
            return
        }
        processDownload(inputStream, md5)
    }

    private fun processDownload(inputStream: InputStream, md5: String) {
        AppLog.logInfo(tag, "luafiles request success")
        // The whole archive is held in memory so the same bytes can be hashed and then unpacked; a
        // read failure ends the update.
        val stream = readStream(inputStream) ?: return
        if (!validateMd5(stream.toByteArray(), md5)) {
            return
        }
        // Read before extraction, so the note records the version string present before this
        // update.
        val luaOldVersion = AppConfigStore.luaVersion
        // An extraction failure returns before the notes and reload, though files written before
        // the failure stay in filesDir.
        if (!decompressTar(ByteArrayInputStream(stream.toByteArray()))) return // 解压异常，不更新版本号
        try {
            val oldVersion = "old LuaVersion: $luaOldVersion\n"
            var commitInfo = AppConfigStore.luaCommitInfo
            // Prepends a line such as 'old LuaVersion: 12' to the existing notes; errors here are
            // caught so the reload still runs.
            commitInfo = oldVersion + commitInfo
            AppConfigStore.luaCommitInfo = commitInfo
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        LuaResourceManager.getInstance().setReloadLua()
    }

    private fun readStream(stream: InputStream): ByteArrayOutputStream? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        return try {
            var count = stream.read(buffer)
            // Copies in 1 KB chunks until read returns -1, then flushes and returns the buffer for
            // hashing.
            while (count > -1) {
                out.write(buffer, 0, count)
                count = stream.read(buffer)
            }
            out.flush()
            out
        }
        catch (e: IOException) {
            AppLog.logThrowable(e)
            null
        }
    }

    private fun validateMd5(bytes: ByteArray, md5: String): Boolean {
        val receiveMd5 = Md5SystemDigest.digest(bytes)
        // Exact, case-sensitive comparison of the computed digest with the listed value.
        val match = TextUtils.equals(receiveMd5, md5)
        AppLog.logInfo(
            tag,
            if (match) {
                "validateMd5: success"
            }
            else {
                "validateMd5: fail receiveMd5: $receiveMd5 md5: $md5"
            })
        return match
    }

    private fun decompressTar(inputStream: InputStream): Boolean {
        var tarInputStream: TarArchiveInputStream? = null
        try {
            // The download is read as gzip wrapping a tar archive.
            tarInputStream = TarArchiveInputStream(
                GzipCompressorInputStream(BufferedInputStream(inputStream))
            )
            val buf = ByteArray(1024)
            var entry = tarInputStream.getNextTarEntry()
            while (entry != null) {
                val app = HexinApplication.getHxApplication()
                val destPath = "${app.filesDir}/${entry.name}"
                val destFile = File(destPath)
                // 拒绝解压到 filesDir 之外的条目
                val basePath = app.filesDir.canonicalPath
                val targetPath = destFile.canonicalPath
                if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
                    throw IOException("illegal tar entry: ${entry.name}")
                }
                // 处理目录和文件
                if (entry.isDirectory) {
                    destFile.mkdirs()
                }
                else {
                    val parentDir = destFile.parentFile
                    if (!parentDir.exists()) {
                        parentDir.mkdirs()
                    }
                    // Each file entry's bytes are streamed until read returns -1 at the end of
                    // that entry, overwriting any existing file.
                    val bufferedOutputStream = BufferedOutputStream(FileOutputStream(destFile))
                    var count: Int = tarInputStream.read(buf)
                    while (count != -1) {
                        bufferedOutputStream.write(buf, 0, count)
                        count = tarInputStream.read(buf)
                    }
                    bufferedOutputStream.flush()
                    bufferedOutputStream.close()
                }
                entry = tarInputStream.getNextTarEntry()
            }
            AppLog.logInfo(tag, "luafiles decompress success")
        }
        catch (e: IOException) {
            AppLog.logInfo(tag, "luafiles decompress fail")
            AppLog.logThrowable(e)
            return false
        }
        finally {
            try {
                tarInputStream?.close()
            }
            catch (e: IOException) {
                AppLog.logThrowable(e)
            }
        }
        return true
    }
}
