/*
 * Handles a broadcast from another app: it resets the static jumpParam, fills it from the extras
 * for the stock_assistant type, then launches this package's main activity so the pending jump can
 * be picked up. Broadcasts without a param_type extra are ignored entirely.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BundleUtils;
import unnamed.IntentUtils;
import unnamed.JumpParam;

/**
 * 接收从其它应用唤起指定页面需要传的数据，并存入临时static的jumpParam，便于跳转使用
 */
public class JumpFromOtherAppReceiver extends BroadcastReceiver {

    public static JumpParam jumpParam;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = IntentUtils.getExtras(intent);
        if (bundle != null && BundleUtils.getObject(bundle, "param_type") != null) {
            // Cleared first, so an unrecognised type still launches the app but leaves no earlier
            // jump pending.
            jumpParam = null;
            if ("stock_assistant".equals(BundleUtils.getObject(bundle, "param_type").toString())) {
                parseStockAssistantBundle(bundle);
            }
            Intent intentStart = context.getPackageManager().getLaunchIntentForPackage("com.evtanix.android.futures");
            context.startActivity(intentStart);
        }
    }

    /**
     * 解析股票助手传来的参数
     *
     * @param bundle
     */
    private void parseStockAssistantBundle(Bundle bundle) {
        String stockName = "";
        String stockCode = "";
        int targetPageId = -1;
        int[] effectivePageList = null;
        boolean hasEffectivePageList = false;
        String className = "";
        String packageName = "";
        boolean hasClick = true;
        if (BundleUtils.getObject(bundle, "param_stock_name") != null) {
            stockName = BundleUtils.getObject(bundle, "param_stock_name").toString();
        }
        if (BundleUtils.getObject(bundle, "param_stock_code") != null) {
            stockCode = BundleUtils.getObject(bundle, "param_stock_code").toString();
        }
        // A missing page id falls back to 2205, which the check below turns into 2351, so an
        // explicit 2205 is remapped too.
        targetPageId = BundleUtils.getInt(bundle, "param_target_pageid", 2205);
        effectivePageList = BundleUtils.getIntArray(bundle, "param_effective_pagelist");
        // True exactly when the effective page list extra was present.
        hasEffectivePageList = (effectivePageList == null ? false : true);
        if (BundleUtils.getObject(bundle, "param_class_name") != null) {
            className = BundleUtils.getObject(bundle, "param_class_name").toString();
        }
        if (BundleUtils.getObject(bundle, "param_package_name") != null) {
            packageName = BundleUtils.getObject(bundle, "param_package_name").toString();
        }
        // 未指定页面或为默认页面时，改跳2351页面
        if (targetPageId == 2205) {
            targetPageId = 2351;
        }
        // Example: extras holding only param_stock_code "ABC" give name "", code "ABC", page 2351,
        // a null page list with its flag false, empty class and package names, and hasClick true.
        jumpParam = new JumpParam(stockName, stockCode, targetPageId,
                effectivePageList, className, packageName, hasEffectivePageList,
                "stock_assistant", hasClick
        );
    }


}
