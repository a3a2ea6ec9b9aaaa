/*
 * Requests the news tab list when the group data's "timestamp" is newer than the stored update
 * time and VersionControl.isSourceIdAllowed returns false; the request passes the current time in
 * seconds.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 资讯数据处理
 *
 */
public class ZiXunUpdateHandler implements GroupDataHandler {

    private static final String TAG = "ara";

    @Override
    public void handle(JSONObject jsonObject) {
        int timeTemp = jsonObject.optInt("timestamp");
        long localTime = SharedPrefs.getLong("sp_name_zx_update_time", "sp_key_zx_update_time");
        AppLog.logInfo(TAG, "timeTemp: " + timeTemp + "  localTime  " + localTime);
        if (timeTemp > localTime && !VersionControl.isSourceIdAllowed()) {
            //请求资讯tab列表接口
            NewsTabManager.getInstance().requestTabs(System.currentTimeMillis() / 1000);
        }
    }
}
