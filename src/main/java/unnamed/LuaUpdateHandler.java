/*
 * Downloads and unpacks a Lua script package when the grouped data response reports an
 * AccountAnalysisLua version newer than the local one. The version check runs on the caller's
 * thread and the rest runs on the thread pool. It fetches an encrypted digest and decrypts it,
 * downloads the archive into memory, compares the archive's MD5 with the digest, then extracts the
 * gzip tar into the app's files directory. Each step logs and stops on failure, leaving existing
 * files untouched until extraction starts.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.json.JSONObject;

/**
 * 资金分析方案lua包下载
 */
public class LuaUpdateHandler implements GroupDataHandler {

    private static final String TAG = "AccountAnalysisLuaUpdateHandler";

    @Override
    public void handle(JSONObject response) {
        handleAccountAnalysis(response);
    }

    private void handleAccountAnalysis(JSONObject response) {
        JSONObject jsonObject = response.optJSONObject("AccountAnalysisLua");
        if (jsonObject == null) {
            return;
        }
        checkLuaVersion(jsonObject);
    }

    private void checkLuaVersion(JSONObject jsonObject) {
        // A missing or non-numeric version becomes 0; with local version 5, a remote version of 5
        // or lower is skipped and 6 starts a download.
        String innerVersion = jsonObject.optString("version", String.valueOf(0));
        final int version = NumberUtils.parseIntOrDefault(innerVersion, 0);
        // 本地版本号
        if (ParseDataUpdater.getInstance().getLocalVersion() >= version) {
            AppLog.logDebug(TAG, "lua version is no need update");
            return;
        }
        downloadLua(version);
    }

    private void downloadLua(int version) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String md5 = requestLuaMd5(version);
                if (TextUtils.isEmpty(md5)) {
                    return;
                }
                InputStream inputStream = downloadLuaFiles(version, md5);
                if (null == inputStream) {
                    return;
                }
                extractLuaArchive(inputStream);
            }
        });
    }

    private String requestLuaMd5(int version) {
        // The same URL template serves both requests, formatted with the version and a resource
        // name: this one names the digest file, and downloadLuaFiles names the archive.
        String jsonString = HexinUtils.requestJsonString(String.format(ResourceUrlManager.getInstance().getStringById(R.string.account_analysis_lua_update_files), version, "futures_account_strategy_md5"));
        if (TextUtils.isEmpty(jsonString)) {
            AppLog.logDebug(TAG, "before AES md5 not found");
            return "";
        }
        String md5 = "";
        try {
            // The response text is Base64-decoded and decrypted into the expected digest string;
            // any decoding or decryption error leaves it empty, which stops the download.
            byte[] bytes = Base643.decode(jsonString, 0);
            DesCipher2 des = new DesCipher2("REPLACE_WITH_KEY");
            md5 = des.setIv("0000000000000000").decrypt(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(md5)) {
            AppLog.logDebug(TAG, "LuaFiles md5 decrypt failed");
            return "";
        }
        return md5;
    }

    private InputStream downloadLuaFiles(int version, String md5) {
        final HttpTools.StreamResponse message = HttpTools.getStreamMessage(String.format(ResourceUrlManager.getInstance().getStringById(R.string.account_analysis_lua_update_files), version, "futures_account_strategy_lua"), null, true);
        // A null response, a status other than 200 or a missing stream each return null.
        if (null == message || message.responseCode != 200 || null == message.stream) {
            AppLog.logDebug(TAG, "LuaFiles message stream null");
            return null;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            // The whole archive is buffered in memory because it must be hashed before extraction;
            // the network stream is closed in finally on both paths.
            while ((len = message.stream.read(buf)) > -1) {
                content.write(buf, 0, len);
            }
            content.flush();
        } catch (IOException e) {
            //获取请求流失败
            AppLog.logDebug(TAG, "LuaFiles IOException type = " + e.getClass());
            return null;
        } finally {
            try {
                message.stream.close();
            } catch (IOException e) {
                AppLog.logThrowable(e);
            }
        }

        //校验特征值
        if (!verifyMd5(content.toByteArray(), md5)) {
            //验证失败
            AppLog.logDebug(TAG, "invalid Md5");
            return null;
        }
        // Returns a new in-memory stream over a copy of the verified bytes.
        return new ByteArrayInputStream(content.toByteArray());
    }

    private void extractLuaArchive(InputStream inputStream) {
        TarArchiveInputStream tarArchiveInputStream = null;
        try {
            // buff 用于存放循环读取的临时数据
            byte[] buf = new byte[1024];
            BufferedInputStream dest = new BufferedInputStream(inputStream);
            GzipCompressorInputStream gzipInputStream = new GzipCompressorInputStream(dest);
            tarArchiveInputStream = new TarArchiveInputStream(gzipInputStream);
            TarArchiveEntry entry = null;
            // Entries are handled in archive order and existing files are overwritten; an
            // IOException, including one from the path check, stops the loop and keeps the files
            // already written.
            while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
                File baseDir = HexinApplication.getHxApplication().getFilesDir();
                File file = new File(baseDir.toString() + File.separator + entry.getName());
                // Entries that resolve outside the files directory, for example "../x", are
                // skipped with a log line and no file is created.
                if (!isInsideDir(baseDir, file)) {
                    AppLog.logDebug(TAG, "LuaFiles entry outside files dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    BufferedOutputStream buffer = new BufferedOutputStream(out);
                    try {
                        int len;
                        // The tar stream's read returns only the current entry's bytes and stops
                        // at its end, so this loop writes exactly one file.
                        while ((len = tarArchiveInputStream.read(buf)) > -1) {
                            buffer.write(buf, 0, len);
                        }
                        buffer.flush();
                    } finally {
                        buffer.close();
                    }
                }
            }
        } catch (IOException e) {
            AppLog.logThrowable(e);
        } finally {
            //关闭流
            if (tarArchiveInputStream != null) {
                try {
                    tarArchiveInputStream.close();
                } catch (IOException e) {
                    AppLog.logThrowable(e);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; adding the separator before
     * the prefix test keeps a sibling such as "files2" from passing for "files".
     */
    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private boolean verifyMd5(byte[] content, String md5) {
        String realMd5 = Md5SystemDigest.digest(content);
        // TextUtils.equals accepts nulls and compares case-sensitively, so the digest string must
        // match the decrypted one in letter case too.
        return TextUtils.equals(realMd5, md5);
    }
}
