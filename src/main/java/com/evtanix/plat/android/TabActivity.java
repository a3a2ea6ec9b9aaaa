/*
 * Builds the common page frame: onCreate turns on hardware acceleration where allowed, inflates
 * one frame layout as the root view, sets it as the content, then looks up the title bar, tab
 * widget, content area and splash view inside it. Tab clicks come back through onClick and are
 * handed to the abstract onTabClick that subclasses implement. The splash view's animation flag is
 * read and set through helpers that do nothing once the view is gone. clearKaiping detaches that
 * view and drops the reference, after which isKaipingAnimation always reports false.
 */
package com.evtanix.plat.android;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtanix.android.component.firstpage.FirstpageKaiping;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.android.view.TabWidget;
import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;

/**
 * 基础页面框架,如有总体框架定制需求,请继承此类
 */
public abstract class TabActivity extends ParentActivity implements
        TabWidget.OnTabClickListener {

    protected TitleBar mTitleBar = null;

    private TabWidget tabWidget;

    protected ViewGroup pageContent;

    // 根view
    protected HexinBaseLayout rootView;
    // 开屏界面
    protected FirstpageKaiping mKaiping;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any content is set, so the window flag is already in place when the frame is
        // attached.
        enableHardwareAcceleration();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the root element's layout_* attributes from the XML are
        // not applied.
        rootView = (HexinBaseLayout) inflater.inflate(
                R.layout.hexin_layout_frame, null);
        setContentView(rootView);
        // Must follow setContentView: every lookup inside searches the frame just set, and without
        // it findViewById returns null and the tabWidget calls throw.
        setTransparentBackground();
    }

    /**
     * 初始化标题栏、tab栏、内容区域和开屏界面
     */
    private void setTransparentBackground() {
        mTitleBar = (TitleBar) findViewById(R.id.page_title_bar);
        tabWidget = (TabWidget) findViewById(R.id.tab_widget);
        tabWidget.setFocusable(true);
        tabWidget.setClickable(true);
        // Registers this activity, so clicks on any tab reach onClick below.
        tabWidget.setHXTabClickListener(this);
        pageContent = (ViewGroup) findViewById(R.id.page_content);
        mKaiping = (FirstpageKaiping) findViewById(R.id.kaiping);
    }

    /**
     * 添加二级tab
     * 
     * @param page_id
     *            二级tab的page_id
     */
    public void addSubtab(String btext, int page_id, String hxStatCode) {
        tabWidget.addSubtab(btext, page_id, hxStatCode);
    }

    public void requestTabFocus(int position) {
        tabWidget.requestTabFocus(position);
        // Records the same index in MiddlewareProxy so that the shared selection matches the
        // widget's focused tab.
        MiddlewareProxy.setSelectTabIndex(position);
    }

    @Override
    public boolean onClick(int index, int page_id) {
        // The subclass result is returned to the widget unchanged.
        return onTabClick(index, page_id);
    }

    public abstract boolean onTabClick(int position, int page_id);

    /**
     * 获取标题栏
     */
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 获取tab栏
     */
    public TabWidget getTabWidget() {
        return tabWidget;
    }

    public HexinBaseLayout getRootView() {
        return rootView;
    }

    /**
     * 打开硬件加速
     */
    private void enableHardwareAcceleration() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // && binds tighter than ||, so the flag is set for API 16 and up, or for API 11 to 13; for
        // API 14 or 15 both branches are false and nothing is set.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN || currentapiVersion >= Build.VERSION_CODES.HONEYCOMB
                && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /***
     * 判断开屏广告是否在动画状态
     */
    public boolean isKaipingAnimation() {
        return mKaiping != null ? mKaiping.isInAnimation() : false;
    }

    /**
     * 设置是否是动画状态
     * 
     * @param isAnimation
     */
    public void setKaipingAnimation(boolean isAnimation) {
        if (mKaiping != null) {
            mKaiping.setIsInAnimation(isAnimation);
        }
    }

    public void setStatusPaddingAfterAnimation() {
        setStatusPadding(rootView);
    }

    public void setHexinBaseLayoutBg() {
        if (rootView != null) {
            rootView.setBackgroundResource(R.drawable.titlebar_bg_normal_black);
        }
    }

    public void setHexinBaseLayoutBgGone() {
        if (rootView != null) {
            // Below API 16 only setBackgroundDrawable exists; setBackground was added in API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.setBackgroundDrawable(null);
            } else {
                rootView.setBackground(null);
            }
        }
    }

    /**
     * 动画结束之后，需要完成的删除操作
     */
    public void clearKaiping() {
        if (mKaiping != null && rootView != null) {
            rootView.removeView(mKaiping);
        }
        // Cleared even when rootView is null, so later helpers treat the splash view as absent.
        mKaiping = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
