/*
 * Manages cached login files in internal app storage and in a "hexin/passport" folder under
 * HexinUtils' external cache directory. migrateCache reads version markers, which are empty files
 * named "appversion_" or "vc_" plus a version. It deletes stale databases, files and preferences,
 * then copies the old passport.dat into champions.dat in both places. markVersion then rewrites
 * the markers for appVersion, so migrateCache must run first, since a matching marker skips the
 * version-change branch. External operations run only when the external cache directory exists and
 * storage is mounted.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * 通行证缓存管理类.<br>
 * 负责对 sdcard 、 internal 中的对应文件做相关操作，包括 passport 读写和版本迁移.<br>
 */

public class PassportCacheManager {
    
    /**
     * Every internal-storage helper returns without acting when this is null, and
     * getInternalVersion then returns null.
     */
    private Context context;
    /**
     * 当前App版本号(含后缀)
     */
    public static final String appVersion = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;
    
    public PassportCacheManager(Context context) {
        this.context = context;
    }

    public void migrateCache() {
        String internalVersion = getInternalVersion();
        String internalVcVersion = getInternalVcVersion();
        // Stays 0 when the "vc_" suffix is not an integer, so an unparsable marker takes the full
        // cleanAll path below.
        int vcVersion = 0;
        if (internalVcVersion != null) {
            try {
                vcVersion = Integer.valueOf(internalVcVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A "vc_" marker of 35 or less, e.g. "vc_30", wipes internal files, databases, cache,
        // preferences and old passports; a higher one such as "vc_40" removes only databases,
        // internal "vc_" and "am_passport_" files, and old passport files.
        if (internalVcVersion != null) {
            if (vcVersion <= 35) {
                cleanAll();
            } else {
                deleteDatabases();
                deleteStaleFiles(new String[] { "vc_", "am_passport_" });
                deleteOldPassportFiles();
            }
        }
        // Also runs on first install, since an absent marker yields null. It clears databases and
        // old passports, removes one external folder for two specific versions, then migrates the
        // passport.
        if (!appVersion.equals(internalVersion)) {
            deleteDatabases();
            deleteOldPassportFiles();
            
            // Only these two versions remove a further external folder, "cache" or "kline", under
            // hexin/.
            if (appVersion.equals("G037.08.70.1.32")) {
                deleteSdcardDirectory ( "cache" ); //该版本删除sdcard下的cache数据
            } else if (appVersion.equals("G037.08.71.1.32")) {
                deleteSdcardDirectory ( "kline" ); //该版本删除sdcard下的kline数据
            }
            
            migratePassport();
        }
    }
    
    /**
     * 对passport的迁移.
     */
    private void migratePassport() {
        /*
         * 迁移通行证文件，兼容老的 passport.dat 文件
         */
        byte[] passport = CacheStorage.readFileBytes("passport.dat");
        // The internal copy is preferred; the external one, read through readPassportFile, is used
        // only when the internal one is null or empty.
        if (passport == null || passport.length <= 0) {
            passport = readPassportFile("passport.dat");
        }
        if (passport != null && passport.length > 0) {
            // The same data goes to champions.dat in both places, each time passed through
            // ByteCipher.transform with the true flag. writePassportFile makes its own clone, and
            // the clone below keeps passport unchanged for the internal write.
            writePassportFile ( passport , "champions.dat" );

            byte[] tmp = passport.clone();
            ByteCipher.transform(tmp, true);
            // 存入internal
            CacheStorage.writeFilesBytes(tmp, "champions.dat");

            // 迁移完毕后，删除老的通行证文件
            String status = Environment.getExternalStorageState();

            File dir = HexinUtils.getExternalCacheDir();
            if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
                // Old files are deleted only after both champions.dat copies are written: first
                // external names starting with "passport", then the internal passport.dat.
                deleteFilesWithPrefix(new File(getPassportDir()).listFiles(), "passport");//删除老的通行证
            }

            CacheStorage.deleteFileAtPath(context.getFilesDir() + File.separator + "passport.dat");
        }
    }

    /**
     * Replaces the internal "appversion_" marker with one for appVersion. In the external folder
     * it then deletes old markers and old passport files before creating the new marker.
     */
    public void markVersion(){
        // 将新的版本号写入internal
        updateInternalVersionMarker( "appversion_" + appVersion);
        // 将新版本号写入sdcard
        {
            String status = Environment.getExternalStorageState();
            File dir = HexinUtils.getExternalCacheDir();
            if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
                String folder = getPassportDir();
                // ensureDirectory returns false when it had to create the folder; there is then
                // nothing to clear, so the listing is skipped.
                boolean isExists = ensureDirectory(folder);
                if (isExists) {
                    File[] fileList = new File(folder).listFiles();
                    if (fileList != null) {
                        File file;
                        for (int i = 0; i < fileList.length; i++) {
                            file = fileList[i];
                            // champions.dat survives this sweep because only names starting with
                            // "appversion_", "am_passport_" or "passport" are removed.
                            if (file != null
                                    && (file.getName().startsWith(
                                    "appversion_") || file
                                    .getName().startsWith(
                                            "am_passport_") || file
                                    .getName().startsWith("passport"))) {
                                file.delete();
                            }
                        }
                    }
                }
                // The new marker is created even when the folder was just made; a failure to
                // create it is only printed.
                String fileName = folder + File.separator
                        + "appversion_" + appVersion;
                File saveFile = new File(fileName);
                if (!saveFile.exists()) {
                    try {
                        saveFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When external storage is unavailable only a debug dialog is shown; the internal
                // marker above has already been written.
                AppLog.showDebugDialog("checkFileInSdcard failed!!");
            }
        }
    }
    
    /**
     * 从 sdcard 中读取指定的通行证文件
     * @param fileName
     *            文件名
     * @return 文件内容的字节数组
     */
    public byte[] readPassportFile(String fileName) {
        // Returns null when external storage is unavailable, the file is absent or reading fails.
        // Otherwise it returns the bytes after ByteCipher.transform with the false flag, whereas
        // writePassportFile applies it with true.
        String status = Environment.getExternalStorageState();
        byte[] text = null;
        File dir = HexinUtils.getExternalCacheDir();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
            File descf = null;
            FileInputStream fin = null;
            try {
                String folder = getPassportDir();
                String fileName2 = folder + File.separator + fileName;
                descf = new File(fileName2);
                // An absent file returns null at once; the finally block still runs but has no
                // stream to close.
                if (!descf.exists()) {
                    return null;
                }
                fin = new FileInputStream(descf);
                int length = fin.available();
                text = new byte[length];
                fin.read(text);
                ByteCipher.transform(text, false);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                text = null;
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            AppLog.showDebugDialog("loadPassportInSdcard failed!!");
        }
        return text;
    }
    

    /**
     * 确保文件夹存在
     * @param fileName
     * @return 文件夹原本已存在时返回true
     */
    private boolean ensureDirectory(String fileName) {
        // The result reports whether the folder existed before the call, not whether mkdirs
        // succeeded.
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
            return false;
        }
        return true;
    }

    /**
     * 获得存放通行证文件的文件夹地址
     * @return
     */
    public static String getPassportDir() {
        // Returns null when there is no external cache directory; each caller in this class checks
        // that same condition before wrapping the result in a File.
        if (HexinUtils.getExternalCacheDir()==null) {
            return null;
        }
        String folder = HexinUtils.getExternalCacheDir().getAbsolutePath()
                + File.separator + "hexin" + File.separator + "passport";
        return folder;
    }
    

    /**
     * 向 sdcard 写入指定的通行证文件
     * @param data
     *            文件内容的字节数组
     * @param filename
     *            文件名
     */
    public void writePassportFile(byte[] data, String filename) {
        // Creates the folder and file as needed and overwrites the file with a transformed clone,
        // so data is left as given; IO errors are only printed.
        String status = Environment.getExternalStorageState();
        File dir = HexinUtils.getExternalCacheDir();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
            FileOutputStream fout = null;
            try {
                String folder = getPassportDir();
                ensureDirectory(folder);
                String fileName = folder + File.separator + filename;
                File descf = new File(fileName);
                if (!descf.exists()) {
                    descf.createNewFile();
                }
                fout = new FileOutputStream(descf);
                byte[] tmp = data.clone();
                ByteCipher.transform(tmp, true);
                fout.write(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null)
                        fout.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            AppLog.showDebugDialog("savePassportInSdcard failed!!");
        }
    }

    /**
     * 删除sdcard上老版本的通行证文件
     */
    private void deleteOldPassportFiles(){
        // Two folders with two prefixes: "passport" names in the external cache root and
        // "am_passport_" names in hexin/passport, so champions.dat is kept.
        String status = Environment.getExternalStorageState();
        File dir = HexinUtils.getExternalCacheDir();
        if(dir != null && Environment.MEDIA_MOUNTED.equals(status)){
            //删除外部缓存目录下的老版本通行证文件
            dir = HexinUtils.getExternalCacheDir();
            if(dir.exists()){
                File[] files = dir.listFiles();
                deleteFilesWithPrefix(files, "passport");
            }
            //删除 hexin/passport 下的老版本通行证文件
            dir = new File(getPassportDir());
            if(dir.exists()){
                File[] files = dir.listFiles();
                deleteFilesWithPrefix(files, "am_passport_");
            }
        }
    }
    
    /**
     * 删除sdcard上的通行证文件
     * 地址：外部缓存目录/hexin/passport/champions.dat
     */
    public void deleteChampions() {
        // Matches by prefix, so any external file whose name begins with "champions.dat" is
        // removed.
        deletePassportFiles("champions.dat");
    }

    /**
     * 删除sdcard通行证目录下以指定名称开头的文件
     */
    public static void deletePassportFiles(String fileName) {
        String status = Environment.getExternalStorageState();
        File dir = HexinUtils.getExternalCacheDir();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
            String folder = getPassportDir();
            File destf = new File(folder);
            if (destf.exists()) {
                File[] files = destf.listFiles();
                deleteFilesWithPrefix(files, fileName);
            }
        } else {
            AppLog.showDebugDialog("deletePassportInSdcardOldVersion failed!!");
        }
    }

    /**
     * 删除目录文件
     * @param filePathDirectory
     */
    public void deleteDirectory(String filePathDirectory) {
        // Recurses into subfolders first, because File.delete removes a directory only when it is
        // empty.
        File file = new File(filePathDirectory);
        if (file.isDirectory() && file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }else {
                        deleteDirectory(files[i].getAbsolutePath());
                    }
                }
            }
            file.delete();
        }
    }
    
    /**
     * 删除SD卡上的文件夹
     * @param dirname
     * 		文件夹名称
     */
    private void deleteSdcardDirectory ( String dirname )
    {
        // Deletes hexin/<dirname> under the external cache directory; a folder that does not exist
        // fails the isDirectory check in deleteDirectory, so nothing happens.
        String status = Environment.getExternalStorageState();
        File dir = HexinUtils.getExternalCacheDir();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
            //删除外部缓存目录 hexin/ 下的指定文件夹
            deleteDirectory( dir.getAbsolutePath() + File.separator + "hexin"
            		+ File.separator + dirname );
        } else {
            AppLog.showDebugDialog("deleteDirectoryInSdcard "+dirname+"failed!!");
        }
    }
    
    /**
     * A null array, as listFiles returns for an absent or unlistable folder, is ignored; failed
     * deletions are not reported.
     */
    public static void deleteFilesWithPrefix(File[] files,String filePrefix){

        if(files != null){
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().startsWith(filePrefix)) {
                    file.delete();
                }
            }
        }
    }
    
        /**
         * contain stays true unless a file with exactly this name exists, so the marker is created
         * only when absent, while every other "appversion_" file is deleted.
         */
        private void updateInternalVersionMarker(String key) {
            String fileName = key;
            boolean contain = true;
            if (context == null) {
                return;
            }
            File folder = context.getFilesDir();
            File saveFile = new File(folder, fileName);
            File[] fileList = folder.listFiles();
            if (fileList != null) {
                File file;
                for (int i = 0; i < fileList.length; i++) {
                    file = fileList[i];
                    if (file.getName() != null) {
                        if (file.getName().equals(fileName)) {
                            contain = false;
                        } else if (file.getName().startsWith(
                                "appversion_")) {
                            file.delete();
                        }
                    }
                }
            }
            if (contain) {
                try {
                    saveFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Full wipe for old "vc_" versions: all internal files except passport files and version
         * markers, plus databases, cache entries, shared preferences and old external passports.
         */
        private void cleanAll() {
            deleteStaleFiles(null);
            deleteDatabases();
            deleteCacheFiles();
            deleteSharedPrefs();
            deleteOldPassportFiles();
        }
        
        private void deleteStaleFiles(String[] fileprefixs) {
            if (context != null) {
                File folder = context.getFilesDir();
                Vector<File> fileList = new Vector<File>();
                File[] arr = folder.listFiles();
                // An unlistable folder gives null, and then nothing is deleted.
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        fileList.add(arr[i]);
                    }
                }
                Iterator<File> ks = fileList.iterator();
                while (ks.hasNext()) {
                    File temp = ks.next();
                    // passport.dat, champions.dat and "appversion_" markers are always kept; a
                    // null prefix list deletes everything else, otherwise only names matching a
                    // prefix are deleted.
                    if (!"passport.dat".equals(temp.getName())
                            && !"champions.dat".equals(temp.getName())
                            && !temp.getName().startsWith( "appversion_")) {
                        if (fileprefixs == null) {
                            temp.delete();
                        } else {
                            for (String s : fileprefixs) {
                                if (temp.getName().startsWith(s)) {
                                    temp.delete();
                                }
                            }
                        }

                    }
                }
            }
        }
        
        private void deleteDatabases() {
            if (context != null) {
                File folder = context.getFilesDir();
                String path = folder.getAbsolutePath();
                // Swaps the trailing "files" folder for its sibling, e.g. "/data/data/app/files"
                // becomes "/data/data/app/databases".
                path = path.substring(0, path.lastIndexOf("files"))
                        + "databases";
                folder = new File(path);
                Vector<File> fileList = new Vector<File>();
                File[] arr = folder.listFiles();
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        fileList.add(arr[i]);
                    }
                }
                Iterator<File> ks = fileList.iterator();
                while (ks.hasNext()) {
                    File temp = ks.next();
                    // Plain File.delete, so subfolders that are not empty stay.
                    temp.delete();
                }
            }
        }
        
        private void deleteCacheFiles() {
            if (context != null) {
                // Removes top-level cache entries only; non-empty subfolders stay because
                // File.delete does not recurse.
                File folder = context.getCacheDir();
                Vector<File> fileList = new Vector<File>();
                File[] arr = folder.listFiles();
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        fileList.add(arr[i]);
                    }
                }
                Iterator<File> ks = fileList.iterator();
                while (ks.hasNext()) {
                    File temp = ks.next();
                    temp.delete();
                }
            }
        }

        private void deleteSharedPrefs() {
            if (context != null) {
                File folder = context.getFilesDir();
                String path = folder.getAbsolutePath();
                path = path.substring(0, path.lastIndexOf("files"))
                        + "shared_prefs";
                folder = new File(path);
                Vector<File> fileList = new Vector<File>();
                File[] arr = folder.listFiles();
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        fileList.add(arr[i]);
                    }
                }
                Iterator<File> ks = fileList.iterator();
                while (ks.hasNext()) {
                    File temp = ks.next();
                    // Files whose names contain "_sp_shortcut" are kept; all other preference
                    // files are deleted.
                    if (temp.getName().indexOf("_sp_shortcut") < 0) {
                        temp.delete();
                    }
                }
            }
        }

    /**
     * Returns the version suffix of the single internal "appversion_" marker, or null as described
     * at readVersionSuffix.
     */
    public String getInternalVersion() {
        if (context != null) {
            return readVersionSuffix(context.getFilesDir(),
                    "appversion_");
        }
        return null;
    }

    /**
     * Reads the "vc_" marker that decides between full and partial cleanup in migrateCache.
     */
    private String getInternalVcVersion() {
        if (context != null) {
            return readVersionSuffix(context.getFilesDir(),
                    "vc_");
        }
        return null;
    }

    public String getExternalVersion(){
        File dir = HexinUtils.getExternalCacheDir();
        String status = Environment.getExternalStorageState();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(status)) {
            // Reads the same marker as in internal storage, but from hexin/passport, where
            // markVersion writes it.
            return readVersionSuffix(new File(getPassportDir()),"appversion_");
        }
        return null;

    }

    /**
     * One matching file yields its name minus the prefix, e.g. "vc_40" gives "40". No match gives
     * null, and several matches are all deleted and also give null, so migrateCache then sees no
     * marker.
     */
    private String readVersionSuffix(File folder, final String key) {
        if (folder.exists()) {
            File[] fileList = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File father, String str) {
                    if (father == folder && str.startsWith(key)) {
                        return true;
                    }
                    return false;
                }
            });
            int count = fileList == null ? 0 : fileList.length;
            if (count == 1) {
                String name = fileList[0].getName();// key + 版本号
                return name.substring(key.length());
            } else if (count > 1) {// 直接去掉
                File file;
                for (int i = 0; i < fileList.length; i++) {
                    file = fileList[i];
                    file.delete();
                }
            }
        }
        return null;
    }
}
