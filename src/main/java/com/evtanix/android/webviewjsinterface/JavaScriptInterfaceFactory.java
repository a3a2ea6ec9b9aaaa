package com.evtanix.android.webviewjsinterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the method name a page sends through the bridge to the class name of its handler;
 * the bridges create the handler from that name.
 */
public class JavaScriptInterfaceFactory {

    public static final Map<String, String> mJavaScriptInterfaces = new HashMap<String, String>();
}
