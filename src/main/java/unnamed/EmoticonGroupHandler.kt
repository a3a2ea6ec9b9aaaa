/*
 * Starts an emoticon data download when a config group reports a timestamp newer than the one
 * stored locally.
 */
package unnamed

import org.json.JSONObject

class EmoticonGroupHandler : GroupDataHandler {

    override fun handle(groupJson: JSONObject) {
        AppLog.logInfo("EmoticonGroupHandler", "groupJson: $groupJson")
        val newEmotionTimeStamp = groupJson.optLong("timestamp")
        val localEmotionTimeStamp = SharedPrefs.getLong(
            "sp_name_emoticon_config",
            "sp_key_emoticon_update_time"
        )
        AppLog.logInfo(
            "EmoticonGroupHandler",
            "newEmotionTimeStamp: $newEmotionTimeStamp  localEmotionTimeStamp  $localEmotionTimeStamp "
        )
        // Equal or older timestamps do nothing. org.json's optLong yields 0 when timestamp is
        // missing.
        if (localEmotionTimeStamp < newEmotionTimeStamp) {
            EmoticonManager.getInstance().requestEmoticonData(newEmotionTimeStamp)
        }
    }

    companion object


}
