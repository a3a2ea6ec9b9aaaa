/*
 * Keeps the app-wide switch config in SpAppConfig and turns it into per-account flags and global
 * settings. handleResult saves a changed reply, notifies QihuoCompanyManager and calls
 * refreshConfig. refreshConfig rereads the stored config to update the mobile-bound flag, retry
 * auto login and set IPv6. applySwitches writes five flags on a WeituoYYBInfo. The is...Enabled
 * queries read flags back from QihuoCompanyManager's company list, with debug overrides taking
 * precedence.
 */
package unnamed

import android.text.TextUtils
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpAppConfig
import com.evtanix.android.weituo.account.WeituoYYBInfo

object YybSwitchConfig : TimestampUpdateHandler() {

    init {
        // Adds a no-cache Cache-Control entry to the map that the base class returns from
        // getParams; this runs once, when the object is first used.
        getParams()["Cache-Control"] = "no-cache"
    }

    override fun getRequestUrl(): String {
        return ResourceUrlManager.getInstance()
            .getStringById(R.string.qht_appconfig_update) ?: ""
    }

    override fun doRefresh() {
        refreshConfig()
    }

    override fun getCurrentTime(): Long {
        return SpAppConfig.lastTimeStamp
    }

    override fun getBaseTime(): Long {
        return SpAppConfig.lastTime
    }

    override fun handleResult(receiveData: String, timeStamp: Long, time: Long): Boolean {
        // An identical reply only updates the two timestamps and skips refreshConfig, so flags and
        // settings are not re-applied.
        if (receiveData == SpAppConfig.rawAppConfigContent) {
            SpAppConfig.lastTime = time
            SpAppConfig.lastTimeStamp = timeStamp
        } else {
            val configObj = SafeJsonObject.factory.parse(receiveData)
            // A reply that parses to nothing leaves all stored values untouched and reports
            // failure.
            if (configObj.isEmptyOrNull) {
                return false
            }
            SpAppConfig.rawAppConfigContent = receiveData
            SpAppConfig.lastTime = time
            SpAppConfig.lastTimeStamp = timeStamp
            val cache = configObj.toString()
            SpAppConfig.cacheContent = cache
            QihuoCompanyManager.getInstance().notifyManagers()
            // cacheContent is written before this call, so refreshConfig reads the reply that was
            // just stored.
            refreshConfig()
        }
        return true
    }

    fun getLocalConfig(): SafeJsonObject {
        var cacheContent = SpAppConfig.cacheContent
        // TextUtils.isEmpty covers both null and "", so a config that was never saved falls back
        // to AppConfigStore.defaultAppConfig.
        if (TextUtils.isEmpty(cacheContent)) {
            cacheContent = AppConfigStore.defaultAppConfig
        }
        return SafeJsonObject.factory.parse(cacheContent)
    }

    fun applySwitches(manager: WeituoYYBInfo, appConfigObj: SafeJsonObject) {
        //默认全关闭
        manager.isAutoLogin = false
        manager.isNeedVerify = false
        manager.setTradeEnabled(false)
        manager.setQueryEnabled(false)
        manager.isPasswordSet = false

        // With no config, every flag stays at the false value set above.
        if (appConfigObj.isEmptyOrNull) {
            return
        }
        val trade = appConfigObj.safeGetObject("trade")
        val wtDirect = trade.safeGetObject("wtDirect")
        if (wtDirect.isEmptyOrNull) {
            return
        }
        // The path walked is trade.wtDirect.result[].wtids[].switchs, matching qsid to companyId
        // and wtid to brokerId.
        val qsidArray = wtDirect.safeGetArray("result")
        val qsidCount = qsidArray.length()
        for (i in 0 until qsidCount) {
            val qsidObj = qsidArray.safeGetObject(i)
            val qsid = qsidObj.optString("qsid") //获取qsid
            if (qsid.isNotEmpty()) {
                val wtidArray = qsidObj.safeGetArray("wtids")
                if (wtidArray.isEmptyOrNull) {
                    continue
                }
                val wtCount = wtidArray.length()
                for (j in 0 until wtCount) {
                    val wtidObj = wtidArray.safeGetObject(j)
                    val wtid = wtidObj.optString("wtid")
                    if (wtid.isNotEmpty()
                        && manager.companyId == qsid && manager.brokerId == wtid
                    ) {
                        val switches = wtidObj.safeGetObject("switchs")
                        if (switches.isEmptyOrNull) {
                            // An entry without switchs keeps the flags from the reset or from an
                            // earlier matching entry.
                            continue
                        }
                        // Mapping: directGphone to isAutoLogin, notDirectGphone to isNeedVerify,
                        // conditionDirectGphone equal to the integer 1 to trade enabled,
                        // conditionRPCGphone to query enabled, and tradeRPCGphone to
                        // isPasswordSet. A later matching entry overwrites all five.
                        manager.isAutoLogin =
                            VersionControl.isInternalVersionListed(
                                switches.optString("directGphone")
                            )
                        manager.isNeedVerify =
                            VersionControl.isInternalVersionListed(
                                switches.optString("notDirectGphone")
                            )

                        manager.setTradeEnabled(
                            switches.optInt("conditionDirectGphone") == 1
                        )
                        manager.setQueryEnabled(
                            VersionControl.isInternalVersionListed(
                                switches.optString("conditionRPCGphone")
                            )
                        )
                        manager.isPasswordSet =
                            VersionControl.isInternalVersionListed(
                                switches.optString("tradeRPCGphone")
                            )
                    }
                }
            }
        }
    }

    private fun refreshConfig() {
        val localAppConfig = getLocalConfig()
        applyZhfxConfig(localAppConfig)
        refreshAccountInfo()
        applyIpvSixConfig(localAppConfig)
    }

    private fun applyIpvSixConfig(localAppConfig: SafeJsonObject) {
        val commonObj = localAppConfig.safeGetObject("common")
        val ipv6Switch = commonObj.safeGetObject("supportIpvSix")
        // Without common.supportIpvSix, IpAddressUtils.setIpv6Enabled is not called.
        if (ipv6Switch.isEmptyOrNull) {
            return
        }
        val switchText = ipv6Switch.optString("android")
        IpAddressUtils.setIpv6Enabled(switchText)
    }

    private fun applyZhfxConfig(localAppConfig: SafeJsonObject) {
        val commonObj = localAppConfig.safeGetObject("common")
        val zhfxSwitch = commonObj.safeGetObject("useZHFX")
        // Without common.useZHFX, updateMobileBound is not called.
        if (zhfxSwitch.isEmptyOrNull) {
            return
        }
        val mobileBoundFlag = zhfxSwitch.optString("android")
        UserSession.getInstance().updateMobileBound(mobileBoundFlag)
    }

    private fun refreshAccountInfo() {
        val manager = WeituoAccountManager.getInstance()
        val lastLoginAccount = manager.getLastLoginAccount()
        if (lastLoginAccount != null) {
            val branchCode = lastLoginAccount.getBranchCode()
            val clientID = lastLoginAccount.getClientId()
            // Auto login is tried only for a last-login account whose isStatusFour is false and
            // whose branch code and client id are not downgraded.
            if (!lastLoginAccount.isStatusFour() && !WTModuleManager.getInstance().isDowngraded(branchCode, clientID)) {
                val loginHelper = WeituoLoginHelper.getInstance()
                loginHelper.tryAutoLogin(false, false)
            }
        }
    }

    fun isRecordEnabled(qsid: String, wtid: String): Boolean {
        val accountInfos = QihuoCompanyManager.getInstance().companyList
        accountInfos.forEach {
            // Returns isAutoLogin of the first entry matching both ids; no match gives false.
            if (it.companyId == qsid && it.brokerId == wtid) {
                return it.isAutoLogin
            }
        }
        return false
    }

    fun isConditionEnabled(qsid: String, wtid: String): Boolean {
        val accountInfos = QihuoCompanyManager.getInstance().companyList
        accountInfos.forEach {
            // Same lookup as isRecordEnabled, but returns isNeedVerify.
            if (it.companyId == qsid && it.brokerId == wtid) {
                return it.isNeedVerify
            }
        }
        return false
    }

    fun isRpcEnabled(qsid: String, wtid: String): Boolean {
        //强制走原生
        if (DebugOptionsDialog.isConditionNative()) {
            return true
        }
        //强制走RPC
        if (DebugOptionsDialog.isConditionRpc()) {
            return false
        }
        // With neither of the first two overrides set, the unnative override forces false.
        if (DebugOptionsDialog.isConditionUnnative()) {
            return false
        }
        val accountInfos = QihuoCompanyManager.getInstance().companyList
        accountInfos.forEach {
            if (it.companyId == qsid && it.brokerId == wtid) {
                return it.isTradeEnabled
            }
        }
        return false
    }

    fun isRpcTradeEnabled(qsid: String, wtid: String): Boolean {
        //强制走RPC
        if (DebugOptionsDialog.isConditionRpc()) {
            return true
        }
        //强制走原生
        if (DebugOptionsDialog.isConditionNative()) {
            return false
        }
        if (DebugOptionsDialog.isConditionUnnative()) {
            return false
        }
        val accountInfos = QihuoCompanyManager.getInstance().companyList
        accountInfos.forEach {
            if (it.companyId == qsid && it.brokerId == wtid) {
                // Returns isQueryEnabled of the first matching entry, after the same three
                // overrides checked in RPC-first order.
                return it.isQueryEnabled
            }
        }
        return false
    }

    fun isFuturesTradeEnabled(qsid: String?, wtid: String?): Boolean {
        //强制走RPC
        if (DebugOptionsDialog.isLoginRpc()) {
            return true
        }
        //强制走原生
        if (DebugOptionsDialog.isLoginNative()) {
            return false
        }
        if (DebugOptionsDialog.isLoginUnnative()) {
            return false
        }
        // Null ids give false only after the login overrides are checked, so a debug override
        // still applies when the ids are null.
        if (qsid == null || wtid == null) return false

        val accountInfos = QihuoCompanyManager.getInstance().companyList
        accountInfos.forEach {
            if (it.companyId == qsid && it.brokerId == wtid) {
                // Returns isPasswordSet of the first entry matching both ids.
                return it.isPasswordSet
            }
        }
        return false
    }
}
