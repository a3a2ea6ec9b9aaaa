/*
 * Stores raw shortcut replies as per-user text files in the app cache directory and parses them
 * into ShortcutData. parseShortcut returns null for empty input or a failed parse. readFromLocal
 * builds on it, so callers see null for missing or bad data.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;

/**
 * 保存数据到本地
 */
public class ShortcutUtil {
    /**
     * 数据保存到本地
     */
    public static void saveToLocal(String fundAccount, String rawData) {
        // An empty account or empty data writes nothing and keeps any earlier file.
        if (TextUtils.isEmpty(fundAccount) || TextUtils.isEmpty(rawData)) {
            return;
        }
        String savePath = getSavePath(fundAccount);
        Log.i("ChargeFuncShortCutUtil", "saveDataToLocal():savePath=" + savePath);
        HexinUtils.writeStringCache(new File(savePath), rawData);
    }

    /**
     * 从本地读取数据
     */
    public static ShortcutData readFromLocal(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        Log.i("ChargeFuncShortCutUtil", "readShortCutInfoFromLocal():userName=" + userName);
        String rawData = HexinUtils.readStringCache(new File(getSavePath(userName)));
        return parseShortcut(rawData);
    }

    /**
     * 解析数据到功能数据对象
     */
    public static ShortcutData parseShortcut(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        ShortcutData shortcutData = new ShortcutData();
        boolean result = shortcutData.parse(data);
        return result ? shortcutData : null;
    }

    /**
     * 是否包含同步状态
     */
    public static boolean containsSyncState(String pushData){
        // The text is lowercased first, so the match ignores case; for example, SyncState matches.
        return pushData != null && pushData.toLowerCase().contains("syncstate");
    }

    // 本地存储文件路径
    private static String getSavePath(String userName) {
        // The path is <cache dir>/shortcut/<userName>.cfg. Saving and reading build the same path,
        // so both must be given the same user name.
        return new StringBuilder(HexinApplication.getHxApplication().getCacheDir()
                .getAbsolutePath()).append(File.separator).append("shortcut")
                .append(File.separator).append(userName).append(".cfg").toString();
    }
}
