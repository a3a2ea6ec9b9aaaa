/*
 * Base activity that pads its content below the status bar when translucent status is on, and
 * records its lifecycle stage in a StateFlags code. All three setContentView overloads apply
 * setStatusPadding before passing the view to the superclass. On each resume, MiddlewareProxy is
 * asked to make the status bar translucent and colour it by VIP state, but only while
 * mSetStatusTranslucent is true. The lifecycle callbacks write these codes: 1 created, 2
 * restarted, 3 started, 6 resumed, 5 paused, 4 stopped and 7 destroyed.
 */
package com.evtanix.plat.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.skin.SkinActivity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.OsJudgement;
import unnamed.StateFlags;
import unnamed.StatusBarHelper;

/**
 * 把状态栏设置为透明的parentactivity
 */
public class TranStatusParentActivity extends SkinActivity {

    /** 本 Activity 在哪个状态 */
    protected StateFlags mActivityState;

    /**
     * Read at every resume and every setContentView, so it must be changed before those calls to
     * take effect.
     */
    public boolean mSetStatusTranslucent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OsJudgement.isFlymeOs()) {
            // Only on Flyme OS, and it runs before the state object exists.
            StatusBarHelper.setStatusBarMode(this, false);
        }
        // Created only here; every other lifecycle method checks for null before writing the code.
        mActivityState = new StateFlags();
        // 已创建
        mActivityState.status = 1;
    }

    @Override
    public void onResume() {
        // 已恢复
        if (mActivityState != null)
            mActivityState.status = 6;
        super.onResume();
        // Status bar calls are skipped entirely when translucency is off.
        if (isSetStatusTranslucent()) {
            MiddlewareProxy.statusTranslucent(this);
            MiddlewareProxy.changeStatusBackgroud(this,HexinUtils.isUserVIP());
        }
    }

    /**
     * 设置Activity内的布局
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so the padding is set before the view is attached.
        View childView = getLayoutInflater().inflate(layoutResID, null);
        setStatusPadding(childView);
        super.setContentView(childView);
    }

    /***
     * 设置Activity内的布局
     */
    @Override
    public void setContentView(View view) {
        setStatusPadding(view);
        super.setContentView(view);
    }

    /***
     * 设置Activity内的布局
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setStatusPadding(view);
        super.setContentView(view, params);
    }

    /**
     * 根据版本情况设置padding，4.4及以上有效
     */
    protected void setStatusPadding(View parent) {
        // Does nothing when translucency is off or the view is null.
        if (isSetStatusTranslucent()) {
            if (parent == null) {
                return;
            }
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
                // Replaces all four paddings: the top becomes the status bar height and the others
                // become 0. A layout padding of 16 on the left is therefore lost.
                parent.setPadding(0,
                        HexinUtils.getStatusBarHeight(parent.getContext()), 0,
                        0);
            }
        }
    }

    /**
     * 是否可以透明
     */
    public boolean isSetStatusTranslucent() {
        return mSetStatusTranslucent;
    }

    /**
     * 设置状态栏是否透明
     * 
     * @param setStatusTranslucent
     */
    public void setSetStatusTranslucent(boolean setStatusTranslucent) {
        mSetStatusTranslucent = setStatusTranslucent;
    }

    /**
     * Drawable used as the black background of the fake status bar.
     */
    private static final int BLACK_COLOR_ID = R.drawable.titlebar_bg_normal_black;

    /**
     * 假的状态栏，显示时为黑色背景
     * 
     * @param neg
     *            是否显示黑色的假状态栏
     */
    public void setFakeStatusBar(boolean neg) {
        TextView statusbar = (TextView) findViewById(R.id.hexin_status_bar);
        // Layouts without a hexin_status_bar view are left unchanged.
        if (statusbar == null) {
            return;
        }

        if (neg) {
            statusbar.setVisibility(View.VISIBLE);
            // The bar is sized to the real status bar height so it covers the same strip.
            statusbar.getLayoutParams().height = HexinUtils
                    .getStatusBarHeight(this);
            statusbar.setBackgroundResource(BLACK_COLOR_ID);
        } else {
            statusbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // 已启动
        if (mActivityState != null)
            mActivityState.status = 3;
        super.onStart();
    }

    @Override
    public void onPause() {
        // 已暂停
        if (mActivityState != null)
            mActivityState.status = 5;
        super.onPause();
    }

    @Override
    public void onStop() {
        // 已停止
        if (mActivityState != null)
            mActivityState.status = 4;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 已销毁
        if (mActivityState != null)
            mActivityState.status = 7;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // 重新启动
        if (mActivityState != null)
            mActivityState.status = 2;
        super.onRestart();
    }

    /**
     * 当前Activity是否在后台
     */
    public boolean isOnBackground() {
        if (mActivityState == null) {
            // With no state object, the activity is treated as being in the background.
            return true;
        }
        return mActivityState.isFinished();
    }
}
