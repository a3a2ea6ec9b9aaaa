/*
 * Hosts the first page and its inner navigation bar, forwarding user-info loads to FirstPage and
 * push notices to the bar. Title-bar work runs through LayoutHandler: attaching or a user-info
 * load refreshes the bar's user info, and detaching recycles the head bitmap after 1000 ms. Each
 * direction removes the other's pending message, so a quick detach and reattach keeps the bitmap.
 * FirstPage removes the user-info listener added here when its container is removed.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.component.FirstPageNaviBar;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PushManager3;
import unnamed.UserInfoManager2;
import unnamed.SkinManager;

public class FirstPageLayout extends RelativeLayout
        implements PushManager3.PushReceiveListener, UserInfoManager2.UserInfoListener,
        AdsYunYing.AdsYunYingListener, FirstpageVerticalScroller.OnScrollChangedListener {

    private FirstPage firstPage = null;

    private AdsYunYing adsYunYing = null;

    private FirstPageNaviBar naviBar;

    private boolean userInfoLoaded = false;

    private LayoutHandler handler;

    public FirstPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstPageLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstPage = findViewById(R.id.first_page_content);
        if (null != firstPage) {
            ((FirstpageVerticalScroller) firstPage.getRefreshableView()).setScrollViewListener(this);
        }
        naviBar = findViewById(R.id.first_page_inner_title_bar);
        SkinManager.getInstance().setSkinAttr(naviBar, SkinAttrType.color_background, R.color.theme_fg_ffffff_27272c);
        handler = new LayoutHandler();
        UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
        if (manager != null) {
            manager.addListener(this);
        }
    }

    public void addAdsYunYingListener(AdsYunYing adsYunYing) {
        // A null argument leaves the current instance and its listener in place.
        if (adsYunYing != null) {
            this.adsYunYing = adsYunYing;
            this.adsYunYing.setAdsYunYingShowListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancels a recycle that is still pending from a detach less than 1000 ms ago.
        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
        PushManager3.getInstance().setPushListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(1);
        // The 1000 ms delay lets a reattach within that time cancel the recycle.
        handler.sendEmptyMessageDelayed(2,1000);
        PushManager3.getInstance().setPushListener(null);
    }

    @Override
    public void onLoadUserInfoFinish(boolean isLocal) {
        handler.sendEmptyMessage(1);
        if (firstPage != null) {
            // isLocal becomes FirstPage's fromCache flag, so cached loads never trigger the
            // bind-phone prompt.
            firstPage.onLoadUserInfoFinish(isLocal);
        }
    }


    @Override
    public void onAdsYunYingShow(boolean isShow) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onReceivePush() {
        if (naviBar != null) {
            naviBar.updateMessageView();
        }
    }

    class LayoutHandler extends Handler {
        private LayoutHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (naviBar != null) {
                        naviBar.updateTitleBarUserInfo();
                    }
                    break;
                case 2:
                    naviBar.recycleHeadBitmap();
                    break;
                default:
                    break;
            }
        }
    }

}
