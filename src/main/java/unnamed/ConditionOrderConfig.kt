/*
 * Keeps the condition-order company config in SpAppConfig and applies it to account entries.
 * handleResult stores a new reply along with its timestamps, and getLocalConfig reads the stored
 * copy back. applyConditionConfig uses that copy to set an account's locked and hidden flags. The
 * two time getters override TimestampUpdateHandler's hooks with the stored timestamps.
 */
package unnamed

import android.text.TextUtils
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpAppConfig
import com.evtanix.android.weituo.account.WeituoYYBInfo
import org.json.JSONObject

object ConditionOrderConfig : TimestampUpdateHandler() {

    override fun getCurrentTime(): Long {
        return SpAppConfig.lastTimeStampSupportCondition
    }

    override fun getBaseTime(): Long {
        return SpAppConfig.lastTimeSupportCondition
    }

    override fun getRequestUrl(): String {
        return ResourceUrlManager.getStringByIdStatic(R.string.condition_order_company)
    }

    override fun doRefresh() {
        //do nothing
    }

    override fun handleResult(
        receiveData: String,
        timeStamp: Long,
        currentTimeMillis: Long
    ): Boolean {
        // An unchanged reply only refreshes the timestamps and skips both the parse and the
        // manager notification; this path still returns true.
        if (SpAppConfig.rawContentSupportCondition == receiveData) {
            SpAppConfig.lastTimeStampSupportCondition = timeStamp
            SpAppConfig.lastTimeSupportCondition = currentTimeMillis
        } else {
            // Malformed JSON makes the JSONObject constructor throw JSONException, which
            // propagates out of this method.
            val localAppConfig = JSONObject(receiveData)
            val resultCode = localAppConfig.optString("errorcode")
            // optString turns a numeric 0 into "0", so errorcode 0 or "0" passes. Anything else,
            // including a missing field, returns false and stores nothing.
            if ("0" != resultCode) {
                return false
            }
            SpAppConfig.rawContentSupportCondition = receiveData
            val cacheContent = localAppConfig.toString()
            SpAppConfig.cacheContentSupportCondition = cacheContent
            SpAppConfig.lastTimeStampSupportCondition = timeStamp
            SpAppConfig.lastTimeSupportCondition = currentTimeMillis
            // Managers are notified only after the new content and timestamps are saved, so they
            // read the new config.
            QihuoCompanyManager.getInstance().notifyManagers()
        }
        return true
    }

    fun getLocalConfig(): SafeJsonObject {
        val cacheContent = SpAppConfig.cacheContentSupportCondition
        return SafeJsonObject.factory.parse(cacheContent)
    }

    fun applyConditionConfig(manager: WeituoYYBInfo, appConfigObj: SafeJsonObject) {
        //默认全关闭
        manager.setLocked(false)
        manager.setHidden(false)

        if (appConfigObj.isEmptyOrNull) {
            return
        }
        val conditionOrderArray = appConfigObj.optJSONArray("result")
        val qsidCount = conditionOrderArray.length()
        // Example: the entry {qsid: A, condition_android: "", profitloss_android: v, wtid: [1, 2]}
        // with companyId A and brokerId 2 sets locked from isInternalVersionListed("") and hidden
        // from isInternalVersionListed(v). A later matching entry would overwrite both flags.
        for (i in 0 until qsidCount) {
            val qsidObj = conditionOrderArray.optJSONObject(i)
            val qsid = qsidObj.optString("qsid") //获取qsid
            //只获取安卓对应开关
            if (manager.companyId == qsid) {
                val lockedVersions = qsidObj.optString("condition_android")
                val hideVersions = qsidObj.optString("profitloss_android")
                // An entry with neither version list is skipped and leaves the flags as they are.
                if (TextUtils.isEmpty(lockedVersions) && TextUtils.isEmpty(hideVersions)) {
                    continue
                }
                val wtids = qsidObj.optJSONArray("wtid")
                val wtCount = wtids.length()
                for (j in 0 until wtCount) {
                    val wtid = wtids.optString(j)
                    if (wtid.isNotEmpty() && manager.companyId == qsid && manager.brokerId == wtid) {
                        manager.setLocked(VersionControl.isInternalVersionListed(lockedVersions))
                        manager.setHidden(VersionControl.isInternalVersionListed(hideVersions))
                    }
                }
            }
        }
    }

}
