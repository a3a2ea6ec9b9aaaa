/*
 * Records user-behavior text for the plugin interface in three ways. It hands the text to
 * MiddlewareProxy with code 41, or sends it asynchronously as the query string of a statistics
 * request. For plugin load errors, it rebuilds the text as a caret-delimited error record before
 * saving it the same way.
 */
package com.evtanix.plugininterface.impl;

import android.text.TextUtils;

import com.evtanix.bull.plugininterface.BullUserBehaviorSaveInterface;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.CbasJumpPageModel;
import unnamed.HttpStatManager;
import unnamed.BehaviorTracker;
import unnamed.HardwareConfigManager;

public class BullUserBehaviorSaveInterfaceImpl implements
        BullUserBehaviorSaveInterface {

    @Override
    public void saveUserBehaviorToZZ(String behaviorRecord) {
        if (!TextUtils.isEmpty(behaviorRecord)) {
            MiddlewareProxy.saveBehaviorStr(behaviorRecord, 41);
        }
    }

    @Override
    public void saveUserBehaviorToStat(String behaviorRecord) {
        if (!TextUtils.isEmpty(behaviorRecord)) {
            HttpStatManager.sendUrlAsync("https://stat.statservice.example/q?" + behaviorRecord);
        }
    }

    @Override
    public void savePluginLoaderErrorToZZ(String userBehaviorStr, String pluginName, String pluginVersion,
                                          String errorType, String errorMsg) {
        // Both the record and errorType must be non-empty. When pluginName is present, the
        // record's own text is replaced, so only its non-emptiness matters. A null pluginVersion
        // or errorMsg appears as "null" through string concatenation.
        if (TextUtils.isEmpty(userBehaviorStr)) {
            return;
        }
        if (TextUtils.isEmpty(errorType)){
            return;
        }
        CbasJumpPageModel jumpModel = BehaviorTracker.getLastRecord();
        // Fallback entry tid, used when BehaviorTracker has no last record.
        String parentTid = "2804";
        if (jumpModel != null) {
            parentTid = jumpModel.getCbasObj();
        }

        String appletVersion = HardwareConfigManager.appletVersion
                + HardwareConfigManager.appletVersionSuffix;
        final long runtime = System.currentTimeMillis();
        // Without a plugin name the original record is saved unchanged
        if (pluginName != null) {
            userBehaviorStr = "t=sdkerror^appver=" + appletVersion + "^sdktype=" + pluginName + "^sdkver=" + pluginVersion
                    + "^error_type=" + errorType + "^error_msg=" + errorMsg
                    + "^entrytid=" + parentTid + "^entryts=" + runtime;
        }
        MiddlewareProxy.saveBehaviorStr(userBehaviorStr, 41);
    }
}
