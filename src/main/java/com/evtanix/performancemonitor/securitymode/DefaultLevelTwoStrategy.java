/*
 * Clears the app's cache, shared_prefs, files and databases data except the whitelisted paths,
 * then opens DialogActivity; beforeFix must run first because it creates pathList and stores the
 * context doFix uses.
 */
package com.evtanix.performancemonitor.securitymode;

import android.content.Context;
import android.content.Intent;

import com.evtanix.performancemonitor.PMLog;

public class DefaultLevelTwoStrategy extends AStrategy{
    private Context mContext;

    @Override
    public void beforeFix(Context context) {
        super.beforeFix(context);
        this.mContext = context;
    }

    @Override
    public void doFix() {
        super.doFix();
        //删除白名单外有关本APP的cache,shared_prefs,files,database目录下的所有文件
        PMLog.i("SecurityMode", "doFix: level two strategy");
        SecurityUtil.clearDataWithWhitePath(mContext, true, true, true, true, pathList);

        Intent dialogIntent = new Intent(mContext, DialogActivity.class);
        // NEW_TASK is required because the stored context need not be an Activity.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(dialogIntent);
    }

}
