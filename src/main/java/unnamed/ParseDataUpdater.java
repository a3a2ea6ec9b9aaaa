/*
 * Keeps the Lua parsing data in the app's files directory in step with the ParseData.zip asset.
 * checkUpdateAsync runs on ThreadPool. needsUpdate reports true when ParseData/CTPParseData.lua is
 * absent, or when the number in the archive's ParseData/version.txt is above the version stored in
 * AppConfigStore. extractParseData then writes every archive entry under the files directory. Each
 * reader opens the asset anew, and getLocalVersion only reads the stored version.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 处理 ParseData 的更新逻辑.
 * 如果 files 目录中没有 ParseData/CTPParseData.lua, 将 assets 中的 ParseData.zip 解压到 files 目录
 * 如果已经存在, 那么检查 ParseData.zip 中 version.txt 的版本信息, 如果高于本地记录的版本, 那么将 ParseData.zip 解压到 files 目录
 */

public class ParseDataUpdater {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ParseDataUpdater instance = new ParseDataUpdater();

    private ParseDataUpdater() {
    }

    public static ParseDataUpdater getInstance() {
        return instance;
    }

    public void checkUpdateAsync() {
        // The check and the extraction run in order inside one background task, and the caller
        // gets no result.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean needsUpdate = needsUpdate();
                if (needsUpdate) {
                    extractParseData();
                }
            }
        });
    }

    /**
     * 只有满足以下两个条件之一时, 才需要更新 ParseData:
     * 1. files 目录中缺少 ParseData/CTPParseData.lua
     * 2. asset 的 ParseData 中 version.txt 的版本高于本地记录的版本
     *
     * @return true: 需要更新; false: 不需要更新
     */
    private boolean needsUpdate() {
        boolean isParseDataExtracted = isParseDataExtracted();
        if (!isParseDataExtracted) {
            // A missing script forces extraction whatever the versions say.
            return true;
        } else {
            String assetVersion = readAssetVersion();
            if (TextUtils.isEmpty(assetVersion)) {
                // An absent or unreadable version.txt yields an empty string, which means no
                // update while the script exists.
                return false;
            } else {
                // Example: asset "3" and stored "2" give 2 < 3, so the archive is extracted; a
                // non-numeric asset version counts as 0.
                return getLocalVersion() < NumberUtils.parseIntOrDefault(assetVersion, 0);
            }
        }
    }


    private String readAssetVersion() {
        final String version_txt = "ParseData/version.txt";
        ZipInputStream zipInputStream = null;
        InputStream assetInputStream = null;

        StringBuilder builder = new StringBuilder();

        try {
            HexinApplication hxApplication = HexinApplication.getHxApplication();
            Context applicationContext = hxApplication.getApplicationContext();


            assetInputStream = applicationContext.getAssets().open("ParseData.zip");
            zipInputStream = new ZipInputStream(assetInputStream);

            ZipEntry zipEntry = null;
            // Entries are scanned in stream order until the version file is found, and the rest
            // are not read.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                //需要查找的文件
                if (TextUtils.equals(zipEntry.getName(), version_txt)) {
                    //读取内容
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = zipInputStream.read(buff)) != -1) {
                        builder.append(new String(buff, 0, len));
                    }
                    zipInputStream.closeEntry();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }

                if (assetInputStream != null) {
                    assetInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Newlines are removed, so "3\n" becomes "3" before parsing.
        return builder.toString().replaceAll("\n", "");
    }

    /**
     * 检查 lua 脚本是否已经解压到 files 目录
     */
    private boolean isParseDataExtracted() {
        HexinApplication hxApplication = HexinApplication.getHxApplication();

        final String luaPath = "ParseData/CTPParseData.lua";

        // Resolves to <filesDir>/ParseData/CTPParseData.lua, where extraction writes the script.
        String parseDataFolder = hxApplication.getFilesDir() + File.separator + luaPath;
        File parseDataFile = new File(parseDataFolder);

        return parseDataFile.exists();
    }

    /**
     * 将 assets 中的 ParseData.zip 解压到 files 目录
     */
    private void extractParseData() {
        ZipInputStream zipInputStream = null;
        InputStream assetInputStream = null;

        HexinApplication hxApplication = HexinApplication.getHxApplication();
        Context context = hxApplication.getApplicationContext();


        // Entry names are appended as they are, so entries under ParseData/ land in
        // <filesDir>/ParseData/.
        String parseDataFolderName = hxApplication.getFilesDir() + File.separator;
        try {
            assetInputStream = context.getAssets().open("ParseData.zip");
            zipInputStream = new ZipInputStream(assetInputStream);

            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    String outDirectoryPath = parseDataFolderName + zipEntry.getName();
                    File folder = new File(outDirectoryPath);
                    folder.mkdirs();
                } else {
                    File file = new File(parseDataFolderName + zipEntry.getName());
                    // Any existing file is replaced, so extraction overwrites old scripts. The
                    // parent folder must already exist, and here it comes from an earlier
                    // directory entry.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buff = new byte[1024];
                        int len = 0;
                        while ((len = zipInputStream.read(buff)) != -1) {
                            out.write(buff, 0, len);
                        }

                        zipInputStream.closeEntry();
                    } finally {
                        // Closing in finally releases the file even if the copy fails; that
                        // IOException then ends the whole extraction.
                        out.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the version recorded in AppConfigStore. This class never writes it. Newlines are removed,
     * and a missing or non-numeric value gives 0.
     */
    public int getLocalVersion() {
        String luaVersion = AppConfigStore.INSTANCE.getAaLuaVersion();

        if (!TextUtils.isEmpty(luaVersion) && luaVersion.contains("\n")) {
            luaVersion = luaVersion.replace("\n", "");
        }
        return NumberUtils.parseIntOrDefault(luaVersion, 0);
    }
}
