/*
 * Keeps the process's current shortcut data in a lazily created singleton and stores the raw reply
 * per user. A reply is parsed, kept in memory under a lock and written to a file named after the
 * logged-in user. updateData reloads that file later, and getShortcutJson reads under the same
 * lock.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

public class ShortcutManager {
    private static ShortcutManager instance;
    /** 通用功能当前所用的数据 **/
    private ShortcutData shortcutData;
    private byte[] lock = new byte[0];

    public static ShortcutManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutManager.class) {
                if (instance == null) {
                    instance = new ShortcutManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析并保存数据
     */
    public void parseAndSaveData(String resp) {
        ShortcutData data = ShortcutUtil.parseShortcut(resp);
        Log.i("ChargeFuncShortCutMng", "parseAndSaveData():" + data);
        // An unparsable reply leaves both the in-memory data and the stored file unchanged.
        if (data == null) {
            return;
        }

        synchronized (lock) {
            shortcutData = data;
        }

        // 存储到本地
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null && userInfo.getUserName() != null) {
            ShortcutUtil.saveToLocal(userInfo.getUserName(), resp);
        }
    }

    /**
     * 从本地读取数据并更新
     */
    public void updateData(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        // A missing or unparsable file yields null, which clears the current data.
        ShortcutData data = ShortcutUtil.readFromLocal(userName);
        synchronized (lock) {
            shortcutData = data;
        }
    }

    /**获取快捷功能的json数据**/
    public JSONObject getShortcutJson() {
        synchronized (lock) {
            // Returns null unless the held data is valid.
            if (shortcutData != null && shortcutData.isValid()) {
                return shortcutData.toJson();
            }
        }
        return null;
    }
    
    /**
     * 判断数据是否包含syncstate
     */
    public boolean isSyncStateData(String resp){
        return ShortcutUtil.containsSyncState(resp);
    }
}
