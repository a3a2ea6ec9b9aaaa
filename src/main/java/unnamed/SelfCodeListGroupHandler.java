/*
 * Asks SelfStockSyncManager to download when the group data's "ver" is a number greater than the
 * local sync version and the runtime data manager is not running. A missing runtime manager counts
 * as not running. Example: local version 5 with ver "7" triggers a download, while ver "5" or a
 * non-numeric value does not.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

/**
 * groupdata 自选合约同步
 *
 */
class SelfCodeListGroupHandler implements GroupDataHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        String version = jsonObject.optString("ver");
        if (!TextUtils.isEmpty(version) && NumberUtils.isNumeric(version)) {
            long versionLocal = SelfStockSyncManager.getInstance().getVersion();
            long syncVersion = Long.parseLong(version);
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            boolean status = false;
            if (runtimeDataManager != null) {
                status = runtimeDataManager.isRunning();
            }
            if (versionLocal < syncVersion && !status) {
                AppLog.logInfo("SelfCodeListGroupHandler", "onReceiveGroup:versionLocal " + versionLocal +
                        "version: " + syncVersion + " should downlowd...");
                SelfStockSyncManager.getInstance().requestDownload();
            }
        }
    }
}
