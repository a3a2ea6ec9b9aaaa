/*
 * Notifies the first-page node listeners only when "valid" equals 1; a missing field reads as 0
 * and does nothing.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 有效性标志
 */
public class ValidFlagHandler implements GroupDataHandler {

    @Override
    public void handle(JSONObject response) {
        int valid = response.optInt("valid");
        if (valid == 1) {
            //有效，通知更新
            FirstpageNodeManager.getInstance().notifyListener();
        }

    }
}
