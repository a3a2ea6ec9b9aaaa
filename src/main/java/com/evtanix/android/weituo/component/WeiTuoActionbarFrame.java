/*
 * A container frame for trade pages that checks the account each time it comes to the foreground.
 * It sends temporary users, and users with no last-login account, to the unopened-account page
 * through MiddlewareProxy. Its header has a right-side view, labelled from a string resource,
 * whose click dispatches a PriorityStockAction. isAccountReady repeats the same check for
 * subclasses and returns the result, redirecting as a side effect.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.PriorityStockAction;
import unnamed.StockAction;
import unnamed.TitleBarLayouts;
import unnamed.WeituoAccountManager;

/**
 * 交易页面ActionBar Frame布局
 * 
 */

public class WeiTuoActionbarFrame extends RelativeLayout implements ComponentContainer {

    public WeiTuoActionbarFrame(Context context) {
        super(context);
    }

    public WeiTuoActionbarFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiTuoActionbarFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onComponentContainerForeground() {
        checkAccountAndRedirect();
    }
    
    /**
     * Both conditions lead to the same redirect. The early return keeps a temporary user from
     * being redirected twice.
     */
    private void checkAccountAndRedirect(){
        //如果是临时用户，直接跳转
        if(MiddlewareProxy.isUserInfoTemp()){
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
        
        //非临时用户，如果没有登录过的模型账户，跳转到开户页面
        if(WeituoAccountManager.getInstance().getLastLoginAccount() == null){
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        }
        
    }
    
    /**
     * Unlike checkAccountAndRedirect, a temporary user gets false here without any redirect. Only
     * a non-temporary user who lacks a last-login account is redirected.
     */
    protected boolean isAccountReady()
    {
        boolean isReady = false;
        //临时用户未就绪
        if (MiddlewareProxy.isUserInfoTemp())
        {
            isReady = false;
        }
        else
        {
            //非临时用户，如果模型账户登录了则就绪，否则跳转到开户页面
            if (WeituoAccountManager.getInstance().getLastLoginAccount() == null)
            {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                isReady = false;
            }
            else
            {
                isReady = true;
            }
        }
        return isReady;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig pageHeaderConfig = new PageHeaderConfig();
        String rightTitle = getResources().getString(R.string.bank2stock);
        // The view built by createLeftTitle is installed as the header's right view.
        View leftTitle = TitleBarLayouts.createLeftTitle(getContext(), rightTitle,
                3, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoBankTransfer();
                    }

                });
        pageHeaderConfig.setRightView(leftTitle);
        return pageHeaderConfig;
    }
    
    protected void sendQueryRequest(){
        StockAction action = new StockAction(
                1, 10002);
        MiddlewareProxy.executorAction(action);
    }

    protected void gotoBankTransfer() {
        PriorityStockAction action = new PriorityStockAction(1, 12020,
                12021);
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }
}
