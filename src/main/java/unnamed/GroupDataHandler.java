/*
 * Contract for handling one keyed entry of the grouped data; GroupManager passes each entry's
 * parsed JSON object to handle.
 */
package unnamed;

import org.json.JSONObject;

/**
 * GroupData 数据处理接口
 *
 */
public interface GroupDataHandler {

    void handle(JSONObject jsonObject);
}
