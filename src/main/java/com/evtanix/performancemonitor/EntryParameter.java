/*
 * Carries the settings given to the performance monitor: an on/off switch for each kind of
 * capture, a Context and PerformanceMonitorContext, an optional PendingIntent and class name that
 * trigger capture, a security mode config, and limits for block and ANR counts. It is a plain
 * mutable bean with a getter and setter for each field and no validation, so every value is
 * whatever the caller last set. Every switch starts false except the native exception switch,
 * which starts true; the block limit starts at 10 and the ANR limit at 5.
 */
package com.evtanix.performancemonitor;

import android.app.PendingIntent;
import android.content.Context;

import com.evtanix.performancemonitor.securitymode.SecurityModeConfig;

public class EntryParameter {
    private boolean mExceptionSwitch;//异常开关
    private boolean mLeakSwitch;//泄漏开关
    private boolean mBlockSwitch;//卡顿开关
    private boolean mAnrSwitch;//anr开关
    private boolean mThsNativeSwitch;
    private boolean mThsAnrSwitch;
    private boolean mDataSwitch;//数据收集开关
    private boolean mBatterySwitch;//功耗开关
    private boolean mSecurityModeSwitch;//安全模式注册开关
    /**
     * The only switch that starts on; its accessors are named ismNativeExceptionSwitch and
     * setmNativeExceptionSwitch, unlike the pattern of the others.
     */
    private boolean mNativeExceptionSwitch = true;//native异常采集

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public PerformanceMonitorContext getMpmContext() {
        return mpmContext;
    }

    public void setMpmContext(PerformanceMonitorContext mpmContext) {
        this.mpmContext = mpmContext;
    }

    /**
     * Held as given, so passing an Activity keeps that Activity referenced for as long as this
     * object is reachable.
     */
    private Context mContext;
    private PerformanceMonitorContext mpmContext;
    /**
     * Null until setTriggerIntent is called; the getter returns whatever was set, including null.
     */
    private PendingIntent mTriggerIntent;//触发捕捉的 intent
    private String mTriggerIntentClassName;
    /**
     * Stays null until set and is not tied to mSecurityModeSwitch; either can be set without the
     * other.
     */
    private SecurityModeConfig mSecurityModeConfig;

    /**
     * Default of 10 holds until setBlockLimitTimes is called; any int is accepted, including zero
     * or a negative value.
     */
    private int mBlockLimitTimes = 10;
    /**
     * Default of 5 holds until setAnrLimitTimes is called, with the same lack of range checks as
     * the block limit.
     */
    private int mAnrLimitTimes = 5;
    /**
     * Starts false until setLogSwitch(true) is called.
     */
    private boolean mLogSwitch;


    public boolean isExceptionSwitch() {
        return mExceptionSwitch;
    }

    public void setExceptionSwitch(boolean exceptionSwitch) {
        mExceptionSwitch = exceptionSwitch;
    }

    public boolean isLeakSwitch() {
        return mLeakSwitch;
    }

    public void setLeakSwitch(boolean leakSwitch) {
        mLeakSwitch = leakSwitch;
    }

    public boolean isBlockSwitch() {
        return mBlockSwitch;
    }

    public void setBlockSwitch(boolean blockSwitch) {
        mBlockSwitch = blockSwitch;
    }

    public boolean isDataSwitch() {
        return mDataSwitch;
    }

    public void setDataSwitch(boolean dataSwitch) {
        mDataSwitch = dataSwitch;
    }

    public boolean isBatterySwitch() {
        return mBatterySwitch;
    }

    public void setBatterySwitch(boolean batterySwitch) {
        mBatterySwitch = batterySwitch;
    }

    public void setTriggerIntent(PendingIntent pendingIntent) {
        mTriggerIntent = pendingIntent;
    }

    public PendingIntent getTriggerIntent() {
        return mTriggerIntent;
    }

    public void setTriggerIntentClassName(String className) {
        mTriggerIntentClassName = className;
    }

    public String getTriggerIntentClassName() {
        return mTriggerIntentClassName;
    }

    public boolean isSecurityModeSwitch() {
        return mSecurityModeSwitch;
    }

    public void setSecurityModeSwitch(boolean securityModeSwitch) {
        mSecurityModeSwitch = securityModeSwitch;
    }

    public SecurityModeConfig getSecurityModeConfig() {
        return mSecurityModeConfig;
    }

    public void setSecurityModeConfig(SecurityModeConfig mSecurityModeConfig) {
        this.mSecurityModeConfig = mSecurityModeConfig;
    }

    public boolean isAnrSwitch() {
        return mAnrSwitch;
    }

    public void setAnrSwitch(boolean mAnrSwitch) {
        this.mAnrSwitch = mAnrSwitch;
    }

    public boolean isThsAnrSwitch() {
        return mThsAnrSwitch;
    }

    public void setThsAnrSwitch(boolean mThsAnrSwitch) {
        this.mThsAnrSwitch = mThsAnrSwitch;
    }

    public boolean isThsNativeSwitch() {
        return mThsNativeSwitch;
    }

    public void setThsNativeSwitch(boolean mThsNativeSwitch) {
        this.mThsNativeSwitch = mThsNativeSwitch;
    }

    public void setBlockLimitTimes(int mBlockLimitTimes) {
        this.mBlockLimitTimes = mBlockLimitTimes;
    }

    public int getBlockLimitTimes() {
        return mBlockLimitTimes;
    }

    public void setAnrLimitTimes(int mAnrLimitTimes) {
        this.mAnrLimitTimes = mAnrLimitTimes;
    }

    public int getAnrLimitTimes() {
        return mAnrLimitTimes;
    }

    public void setLogSwitch(boolean logSwitch) {
        mLogSwitch = logSwitch;
    }

    public boolean getLogSwitch() {
        return mLogSwitch;
    }

    public boolean ismNativeExceptionSwitch() {
        return mNativeExceptionSwitch;
    }

    public void setmNativeExceptionSwitch(boolean mNativeExceptionSwitch) {
        this.mNativeExceptionSwitch = mNativeExceptionSwitch;
    }
}
