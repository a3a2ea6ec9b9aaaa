/*
 * Calls syncAccountStore when the group data's "ver" is a number greater than the account store's
 * local time and the runtime data manager is not paused. A missing runtime manager counts as not
 * paused. Example: local time 100 with ver "120" triggers a sync, while ver "100", an empty value
 * or a non-numeric value does not.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

/**
 * groupdata 营业部列表同步
 *
 */
class YYBListGroupHandler implements GroupDataHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        String version = jsonObject.optString("ver");
        if (!TextUtils.isEmpty(version) && NumberUtils.isNumeric(version)) {
            long versionLocal = WeituoAccountManager.getInstance().getAccountStoreTime();
            long syncVersion = Long.parseLong(version);
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            boolean status = false;
            if (runtimeDataManager != null) {
                status = runtimeDataManager.isPaused();
            }
            if (versionLocal < syncVersion && !status) {
                AppLog.logInfo("YYBListGroupHandler", "onReceiveGroup:versionLocal " + versionLocal + "version: " + syncVersion + " should downlowd...");
                WeituoAccountManager.getInstance().syncAccountStore();
            }
        }
    }
}
