/*
 * Application whose constructor passes the TinkerApplication base the class names
 * HexinTinkerApplication and TinkerLoader as strings.
 */
package com.evtanix.plat.android;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * <pre>
 * 自定义Application类
 * </pre>
 */
public class HXApplication extends TinkerApplication {

    public HXApplication() {
        super(0,
                "com.evtanix.plat.android.HexinTinkerApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
