package com.evtanix.hximclient.common.data;

/** One entry of the chat's function panel (album, camera): its icon and its name. */
public class AppBean {

    private final int icon;
    private final String funcName;

    public AppBean(int icon, String funcName) {
        this.icon = icon;
        this.funcName = funcName;
    }

    public int getIcon() {
        return icon;
    }

    public String getFuncName() {
        return funcName;
    }
}
