/*
 * Single-method callback that hands a JSONObject to its implementer.
 */
package unnamed;

import org.json.JSONObject;

public interface WebControlListener {
    public void onWebControlListener(JSONObject jsonObject);
}
