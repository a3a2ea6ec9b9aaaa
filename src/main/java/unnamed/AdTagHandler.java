/*
 * Handles the ad entry of the grouped data: only when its "valid" field is 1 does it ask the
 * app-wide ad manager to request ads, and a missing field reads as 0 and does nothing.
 */
package unnamed;

import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONObject;

/**
 * groupdata 接口数据处理
 *
 */
public class AdTagHandler implements GroupDataHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        int valid = jsonObject.optInt("valid");
        if (valid == 1) {
            HxAdManager.getInstance(HexinApplication.getHxApplication()).requestAds();
        }
    }
}
