package com.evtanix.bull.plugininterface;

/**
 * Where plugins and the bundle loader record user behaviour and load errors (the app registers
 * its implementation in ObjectBridge under "action_userbehavior_save").
 */
public interface BullUserBehaviorSaveInterface {
    void saveUserBehaviorToStat(String behavior);

    void saveUserBehaviorToZZ(String behavior);

    void savePluginLoaderErrorToZZ(String pluginName, String scheme, String version, String type, String message);
}
