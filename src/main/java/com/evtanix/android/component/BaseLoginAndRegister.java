/*
 * A LinearLayout base for login and registration screens that receives third-party SDK results
 * through the callback interface. Each of the four callbacks only writes one info line under the
 * tag "AM_LOGIN" and keeps no state. The success and cancel lines append the action type.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AppLog;
import unnamed.SinaWeiboOperationManager;

// 登录与注册界面的基类，第三方SDK回调只记录日志
public class BaseLoginAndRegister extends LinearLayout implements SinaWeiboOperationManager.ThirdSdkCallback {
    
    public BaseLoginAndRegister(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
    }
    
    public BaseLoginAndRegister(Context context) {
        
        super(context);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        AppLog.logInfo("AM_LOGIN", "BaseLoginAndRegister onActivityResult ");
        
    }
    
    /**
     * resultCode and reason are not included in the log line.
     */
    @Override
    public void onThirdSDKRequestFail(int resultCode, String reason) {
        
        AppLog.logInfo("AM_LOGIN", "BaseLoginAndRegister onThirdSDKRequestFail ");
        
    }
    
    @Override
    public void onThirdSDKRequestSuccess(int actionType, Object data) {
        
        // The value labelled responseCode is the actionType argument.
        AppLog.logInfo("AM_LOGIN", "BaseLoginAndRegister onThirdSDKRequestSuccess responseCode="
                + actionType);
        
    }
    
    @Override
    public void onThirdSDKRequestCancel(int actionType) {
        
        AppLog.logInfo("AM_LOGIN", "BaseLoginAndRegister onThirdSDKRequestCancel responseCode="
                + actionType);
        
    }
}
