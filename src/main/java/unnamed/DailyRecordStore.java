/*
 * Keeps one record per type, each the text "age_serverMillis", in a JSON object saved per user id
 * through AppConfigStore's Zlreduceplan store. saveRecord stamps the server time and rewrites the
 * whole object. loadTodayRecords reloads it and drops entries not stamped on the current server
 * day. A new instance starts empty, so loadTodayRecords has to run before isRecordValid can see
 * saved data.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.Iterator;

public class DailyRecordStore {
    private SafeJsonObject records = SafeJsonObject.factory.create();

    /**
     * Example: age "A1" and time 1700000000000 give "A1_1700000000000". An age containing "_"
     * splits into more than two parts, so both readers reject it.
     */
    private String makeKey(String age,long km3) {
        StringBuilder sb = new StringBuilder();
        sb.append(age);
        sb.append("_");
        sb.append(km3);
        return sb.toString();
    }

    /**
     * Empty age or type is ignored; saving the same type again overwrites its age and time.
     */
    public void saveRecord(String age,String type) {
        if (TextUtils.isEmpty(age)||TextUtils.isEmpty(type)) return;
        long serverTimeMillis = ServerTimeManager.INSTANCE.getServerTimeMillis();
        records.put(type,makeKey(age,serverTimeMillis));
        AppConfigStore.INSTANCE.getZlreduceplan().writeValue(MiddlewareProxy.getUserId(),records.toString());
    }

    /**
     * 记录中保存的值与 age 相同且条件开启时返回 true
     */
    public boolean isRecordValid(String age, String type) {
        // A missing type gives "", which splits into one part and returns false.
        String recordValue = records.optString(type);
        String[] split = recordValue.split("_");
        if (split.length != 2) {
            return false;
        }
        String xm = split[0];
        return xm.equals(age)&&YybSwitchConfig.INSTANCE.isConditionEnabled(age,type);
    }

    public void loadTodayRecords() {
        String userId = MiddlewareProxy.getUserId();
        String records = AppConfigStore.INSTANCE.getZlreduceplan().readValue(userId);
        if (TextUtils.isEmpty(records)) {
            return;
        }
        boolean dirty = false;
        this.records = SafeJsonObject.factory.create();
        SafeJsonObject recordJson = SafeJsonObject.factory.parse(records);
        Iterator<String> iterator = recordJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = recordJson.optString(key);
            String[] split = value.split("_");
            if (split.length != 2) {
                dirty = true;
                continue;
            }
            String oldTimeStr = split[1];
            // An unparsable time becomes 0, whose day differs from the current server day, so the
            // entry is dropped.
            long oldTime = CommonKt.parseLongOr(oldTimeStr, 0);
            long serverTimeMillis = ServerTimeManager.INSTANCE.getServerTimeMillis();
            String nowTime = DateUtils2.formatMillis(serverTimeMillis, "yyyyMMdd");
            String oldTimeStage = DateUtils2.formatMillis(oldTime, "yyyyMMdd");
            if (!TextUtils.equals(oldTimeStage, nowTime)) {
                dirty = true;
                continue;
            }
            this.records.put(key, value);
        }
        // Storage is rewritten only when something was dropped, which keeps it equal to the
        // in-memory object.
        if (dirty) {
            AppConfigStore.INSTANCE.getZlreduceplan().writeValue(MiddlewareProxy.getUserId(), this.records.toString());
        }
    }
}
