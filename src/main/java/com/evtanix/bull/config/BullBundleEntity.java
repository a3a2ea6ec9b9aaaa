package com.evtanix.bull.config;

import org.json.JSONObject;

/**
 * One plugin bundle of the config: package name, the scheme it answers, version, file path under
 * the app's files folder, launch mode (1: loaded at app start) and the tip shown before launching
 * it off Wi-Fi.
 */
public class BullBundleEntity {
    private final String pName;
    private final String scheme;
    private final String version;
    private final String bundlePath;
    private final int launchMode;
    private final String tipMessageOnLaunch;

    BullBundleEntity(JSONObject json) {
        pName = json.optString("pName");
        scheme = json.optString("scheme");
        version = json.optString("version");
        bundlePath = json.optString("bundlePath");
        launchMode = json.optInt("launchMode");
        tipMessageOnLaunch = json.optString("tipMessageOnLaunch");
    }

    public String getPName() {
        return pName;
    }

    public String getScheme() {
        return scheme;
    }

    public String getVersion() {
        return version;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public String getTipMessageOnLaunch() {
        return tipMessageOnLaunch;
    }
}
