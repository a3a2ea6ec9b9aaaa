/*
 * Stand-in for the Umeng analytics SDK (com.umeng, not served): analytics are off; nothing is
 * collected or sent.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
