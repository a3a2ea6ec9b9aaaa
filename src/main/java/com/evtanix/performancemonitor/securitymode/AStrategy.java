/*
 * Collects the paths a cleanup strategy must keep: beforeFix starts a fresh list, doFix adds the
 * performancemonitor directory under the app files directory, and addWhitePath appends caller
 * paths.
 */
package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AStrategy implements IStrategy{
    List<String> pathList;

    @Override
    public void beforeFix(Context context) {
        // Replaces any existing list, so paths added through addWhitePath before this call are
        // dropped.
        pathList = new ArrayList<>();
    }

    @Override
    public void doFix() {
        //添加性能监测目录
        pathList.add(SecurityMonitor.mContext.getFilesDir().getPath() + "/performancemonitor");
    }

    public void addWhitePath(List<String> whitePath){
        if(whitePath == null){
            return;
        }

        if(pathList == null){
            pathList = new ArrayList<>();
        }
        pathList.addAll(whitePath);
    }
}
